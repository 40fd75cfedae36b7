package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Starts the real game once per test JVM in headless MicroEmulator and drives it through the
 * canvas's key handlers.
 */
final class GameHarness {

	interface Condition {
		boolean holds();
	}

	private static boolean started;

	static synchronized MainGame start() {
		if (!started) {
			started = true;
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
							"cat.platform.j2me.MainLet" });
				}
			});
			t.setDaemon(true);
			t.start();
			waitUntil(new Condition() {
				public boolean holds() {
					return MainLet.instance != null && MainLet.instance.canvas != null && MainGame.instance != null;
				}
			}, 20000);
		}
		return MainGame.instance;
	}

	/** Loop iterations so far, read from the canvas's tick counter. */
	static long frame() {
		try {
			Field f = GameCanvas.class.getDeclaredField("tick");
			f.setAccessible(true);
			return f.getLong(null) / 1000L;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void frames(int n) {
		final long until = frame() + n;
		waitUntil(new Condition() {
			public boolean holds() {
				return frame() >= until;
			}
		}, 20000 + n * 200L);
	}

	/** Holds the key for two frames, then releases it and lets one frame pass. */
	static void press(int keyCode) {
		GameCanvas canvas = MainLet.instance.canvas;
		canvas.keyPressed(keyCode);
		frames(2);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	static void waitUntil(Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A private or package field of an object (or of a class, when o is a Class). */
	static Object field(Object o, String name) {
		try {
			Class c = o instanceof Class ? (Class) o : o.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * From the start to the main menu's list: the splash, the sound prompt (answered with the
	 * left soft key for sound on, the right one for off), the intro and the key prompt.
	 */
	static MainMenuScreen toMainMenu(boolean sound) {
		final MainGame game = start();
		final MainMenuScreen menu = game.mainMenuState;
		waitUntil(new Condition() {
			public boolean holds() {
				return menu.state == 2;
			}
		}, 20000);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitUntil(new Condition() {
			public boolean holds() {
				return menu.ready;
			}
		}, 20000);
		press('5');
		waitUntil(new Condition() {
			public boolean holds() {
				return !((Boolean) field(menu, "waitingKey")).booleanValue();
			}
		}, 5000);
		return menu;
	}

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
}
