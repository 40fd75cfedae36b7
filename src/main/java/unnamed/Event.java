package unnamed;

/**
 * The canvas as the game sees it: a synchronous repaint, and stopLoop, which ends the game loop.
 */
public interface Event {

	public abstract void repaint();

	/**
	 * Waits until pending repaints are painted; called after repaint it makes the frame
	 * synchronous.
	 */
	public abstract void serviceRepaints();

	public abstract void stopLoop();
}
