package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen element: takes input, updates, draws, and can be placed, sized, offset and given a
 * speed.
 */
public interface Screen {

	public abstract void handle(Event event);

	public abstract void update();


	public abstract void render(Graphics g);
	
	public abstract void finish();
	

	public abstract void setState(int state);
	

	public abstract void setSpeed(int speed);
	

	public abstract void setPosition(int x, int y);
	

	public abstract void setSize(int width, int height);
	

	public abstract void setOffset(int offsetX, int offsetY);
}
