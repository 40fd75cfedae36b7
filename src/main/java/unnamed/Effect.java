/*
 * A one-shot animation on the map: each draw advances it, and once it finishes it releases itself
 * and removes itself from Game.renderables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Renderable{ //只画一次的东西

	public Animation drawable; 
	private  int sequence;
	private  int loopCount;
	
	public Effect(Animation drawable, int cellX, int cellY, int sequence,
			int loopCount) {
		super(cellX, cellY);
		this.drawable = drawable;
		this.sequence = sequence;
		this.loopCount =loopCount;
		// Steps the animation once here, so the first draw shows it after its second advance.
		this.drawable.advance(sequence, loopCount);
	}

	public final void draw(Graphics g, int cameraX, int cameraY) {
		this.drawable.advance(this.sequence,this.loopCount);

		if (!this.drawable.isFinished()) {
			this.drawable.draw(g, this.x , this.y );
		} else {
			// Nulls drawable, so this effect must not be drawn again after removal.
			release();
			Game.renderables.removeElement(this);
		} 
	}
	
	public final void release(){
		this.drawable.release();
		this.drawable = null;
	}
}
