package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Renderable{ //只画一次的东西

	public Animation drawable; 
	private  int x2;
	private  int y2;
	
	public Effect(Animation drawable, int cellX, int cellY, int animX,
			int animY) {
		super(cellX, cellY);
		this.drawable = drawable;
		this.x2 = animX;
		this.y2 =animY;
		// Advanced once here, so the first frame is not the initial state.
		this.drawable.advance(animX, animY);
	}

	public final void draw(Graphics g, int cameraX, int cameraY) {
		this.drawable.advance(this.x2,this.y2);

		if (!this.drawable.isFinished()) {
			this.drawable.draw(g, this.x , this.y );
		} else {
			// Releases the animation and removes this effect from the list once it finishes, so it
			// plays once.
			release();
			Game.renderables.removeElement(this);
		} 
	}
	
	public final void release(){
		this.drawable.release();
		this.drawable = null;
	}
}
