package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One state of the game as MainGame drives it: resources are loaded on entry and released on
 * leaving, update runs once a frame and render draws it; load and save read and write its part of
 * a save.
 */
public interface Scene extends Persistable {

	/**
	 * Undoes loadResources; called when the game leaves this scene.
	 */
	public abstract void release();

	public abstract void loadResources();

	public abstract void update();

	public abstract void render(Graphics g);
}
