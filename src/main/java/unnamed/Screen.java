package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas calls on the game: its canvas, pausing, drawing, the frame step, keys and the
 * pointer.
 */
public interface Screen {

	public abstract void setGameCanvas(Event canvas);

	public abstract void pauseGame();


	public abstract void renderFrame(Graphics g);
	
	public abstract void update();
	

	public abstract void onKeyDown(int keyCode);
	

	public abstract void onKeyUp(int keyCode);
	

	public abstract void onPointerPressed(int x, int y);
	

	public abstract void onPointerReleased(int x, int y);
	

	public abstract void onPointerDragged(int x, int y);
}
