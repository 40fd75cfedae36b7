package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.MainGame;

/**
 * The MIDlet: makes the full-screen canvas and the game, joins them both ways, shows the canvas
 * and starts its game loop.
 */
public class MainLet extends MIDlet {

	/**
	 * Set on the first startApp only; quitApp reaches the running MIDlet through it.
	 */
	public static MainLet instance;
	public Display display;
	public GameCanvas canvas;

	protected void startApp() {
		// A later startApp, after a pause, only shows the canvas again, so the game and its loop
		// thread are made once.
		if (instance != null) {
			display.setCurrent(canvas);
			return;
		}
		instance = this;
		display = Display.getDisplay(this);
		GameConfig.loadSettings();
		canvas = new GameCanvas();
		MainGame game = new MainGame();
		game.setGameCanvas(canvas);
		canvas.setGame(game);
		display.setCurrent(canvas);
		// The loop runs on its own thread so startApp can return to the platform.
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
		// Throws NullPointerException if called before the first startApp has set instance.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
