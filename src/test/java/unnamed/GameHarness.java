package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import cat.platform.j2me.MainLet;

/**
 * Starts the real game once per test JVM in headless MicroEmulator and drives it through the
 * canvas's key handlers.
 */
final class GameHarness {

	interface Condition {
		boolean holds();
	}

	/**
	 * Set under the class lock, so callers on several threads start only one emulator.
	 */
	private static boolean started;

	static MainGame start() {
		return start("240", "320");
	}

	/** Starts the game, once per test JVM, on a screen of the given size. */
	static synchronized MainGame start(final String width, final String height) {
		if (!started) {
			started = true;
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", width, height,
							"cat.platform.j2me.MainLet" });
				}
			});
			// A daemon thread, so the emulator does not keep the JVM alive after the tests end.
			t.setDaemon(true);
			t.start();
			// The game is up once the canvas has its private game field set.
			waitUntil(new Condition() {
				public boolean holds() {
					return MainLet.instance != null && MainLet.instance.canvas != null
							&& field(MainLet.instance.canvas, "game") != null;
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
			// The division by 1000 turns the tick count into loop iterations.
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
		press(keyCode, 2, 1);
	}

	private static void press(int keyCode, int held, int after) {
		GameCanvas canvas = MainLet.instance.canvas;
		// The handlers are called directly on the test thread, not through the emulator's event
		// queue.
		canvas.keyPressed(keyCode);
		frames(held);
		canvas.keyReleased(keyCode);
		frames(after);
	}

	static void waitUntil(Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		// c is polled every 10 ms and may act on each poll, as the condition in die sets HP.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + describe());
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
		// Walks up the superclasses, since getDeclaredField sees only a class's own fields.
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A null receiver reads a static field.
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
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
				// Only state 2 needs the sound answer; state 3 with the menu current goes straight
				// on.
				return menu.state == 2 || menu.state == 3 && game.currentState == menu;
			}
		}, 20000);
		if (menu.state == 2) {
			press(sound ? LEFT_SOFT : RIGHT_SOFT);
		}
		waitUntil(new Condition() {
			public boolean holds() {
				return menu.ready;
			}
		}, 20000);
		frames(2);
		press('5');
		waitUntil(new Condition() {
			public boolean holds() {
				return !((Boolean) field(menu, "waitingKey")).booleanValue();
			}
		}, 5000);
		return menu;
	}

	/** Moves the main menu's cursor to entry id and opens it with the left soft key. */
	static void openMainMenuEntry(MainMenuScreen menu, int id) {
		int[] cursors = (int[]) field(menu, "cursors");
		// Only DOWN is pressed and there is no time limit, so id must be reachable going down.
		while (cursors[0] != id) {
			press(DOWN);
		}
		press(LEFT_SOFT);
		assertEquals(id, menu.subState);
	}

	/** What the game shows, for a failure's message. */
	static String describe() {
		MainGame game = MainGame.instance;
		if (game == null || Game.hero == null) {
			return "not started";
		}
		return "scene " + game.currentState.getClass().getName() + " map " + mapName() + " hero " + tileX() + ","
				+ tileY() + " title " + Game.showDialogBox + " list " + Game.showChoices + " options " + Game.showOptions
				+ " credits " + Game.showCredits + " narration " + narrating() + " message " + message() + " load "
				+ MainGame.loadPercent + "/" + MainGame.loadTarget + " pause " + field(game, "isPause") + " fade "
				+ game.battleState.fadeCount + " action " + field(game, "startAction") + " zoom " + field(game, "isZooming")
				+ " keys " + Game.keyState + " level " + Game.hero.level + " exp " + Game.exp + " gold " + Game.gold
				+ " hp " + Game.hero.health[0] + " state " + BattleScene.state + enemies();
	}

	private static String enemies() {
		StringBuffer b = new StringBuffer();
		GameMap map = MainGame.instance.battleState.map;
		// A null map gives no enemies rather than a NullPointerException.
		for (Actor a = map == null ? null : map.actorList.head; a != null; a = a.next) {
			if (a instanceof Boss) {
				b.append(" [" + a.name + " " + ((Boss) a).health[0] + " " + a.visible + " " + a.posX / 16 + ","
						+ a.posY / 16 + " s" + ((Boss) a).state + " loot "
						+ (((Boss) a).targets == null ? "none" : "" + ((Boss) a).targets[0]) + "]");
			}
		}
		return b.toString();
	}

	/** The texts the current scene draws in one frame, each followed by '|'. */
	static String screenText() {
		StringBuffer b = new StringBuffer();
		MainGame.instance.currentState.render(recorder(b, false));
		return b.toString();
	}

	/** The black rectangles a whole frame fills, each as "x,y,width,height|". */
	static String blackFills() {
		StringBuffer b = new StringBuffer();
		MainGame.instance.renderFrame(recorder(b, true));
		return b.toString();
	}

	/** A 240x320 graphics that records in b the texts drawn, or with fills the black rectangles filled. */
	private static J2SEDisplayGraphics recorder(final StringBuffer b, final boolean fills) {
		java.awt.Graphics2D awt = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB)
				.createGraphics();
		awt.setClip(0, 0, 240, 320);
		return new J2SEDisplayGraphics(awt, (MutableImage) Image.createImage(240, 320)) {
			public void drawString(String s, int x, int y, int anchor) {
				if (!fills) {
					b.append(s).append('|');
				}
			}

			public void fillRect(int x, int y, int width, int height) {
				// Alpha is masked off, so only fills of pure black are recorded.
				if (fills && (getColor() & 0xffffff) == 0) {
					b.append(x + "," + y + "," + width + "," + height + "|");
				}
			}
		};
	}

	/** Runs a script of one command, opcode with the int arguments ints, for the hero. */
	static void runScript(int opcode, int[] ints) {
		ScriptScope script = new ScriptScope();
		script.path = "/test";
		script.opcodes = new int[] { opcode };
		script.ints = new int[][] { ints };
		// One empty row, because readString also indexes strings[pc].
		script.strings = new String[][] { {} };
		ControlState.run(new ScriptScope(script, Game.hero, false));
	}

	static String mapName() {
		GameMap map = MainGame.instance.battleState.map;
		return map == null ? null : map.mapName;
	}

	static int tileX() {
		return Game.hero.posX / GameMap.tileSize;
	}

	static int tileY() {
		return Game.hero.posY / GameMap.tileSize;
	}

	static boolean narrating() {
		return ((Boolean) field(MainGame.instance, "narrating")).booleanValue();
	}

	/** The field is shown, loaded, and no box or narration is up. */
	static boolean onField() {
		return MainGame.instance.currentState == MainGame.instance.battleState
				&& MainGame.loadPercent >= MainGame.loadTarget && !Game.showDialogBox && !Game.showChoices
				&& !Game.showOptions && !Game.showCredits && !narrating() && !Game.messageActive
				&& Game.messageQueue.size() == 0 && !((Boolean) field(MainGame.instance, "isZooming")).booleanValue();
	}

	/** Dismisses messages and reads dialogs (with 5) until the field is free. */
	static void settle() {
		long end = System.currentTimeMillis() + 30000;
		// free counts free checks in a row; five end the loop, and any busy one starts the count
		// again.
		for (int free = 0; free < 5;) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + describe());
			}
			free = onField() ? free + 1 : 0;
			if (Game.showDialogBox) {
				readDialog(FIRE);
			} else if (message() != null) {
				takeMessage();
			} else {
				frames(1);
			}
		}
	}

	/** Walks up to the nearest enemy and lets it kill the hero: the death screen shows. */
	static void die() {
		// Stops once the hero's row is two tiles below the enemy's.
		walk(UP, nearestEnemy().posY / GameMap.tileSize + 2);
		waitUntil(new Condition() {
			public boolean holds() {
				// HP is held at 1 on every poll, so the next hit kills.
				if (Game.hero.health[0] > 1) {
					Game.hero.health[0] = 1;
				}
				return BattleScene.state == 1;
			}
		}, 60000);
	}

	/** Reads dialogs (with 5) and dismisses messages until c holds. */
	static void readUntil(final Condition c) {
		waitUntil(new Condition() {
			public boolean holds() {
				if (Game.showDialogBox) {
					readDialog(FIRE);
				} else if (message() != null) {
					takeMessage();
				}
				return c.holds();
			}
		}, 30000);
	}

	/** The text of the message box on screen, or null. */
	static String message() {
		MessageBox box = Game.currentMessage;
		if (!Game.messageActive || box == null || !box.active) {
			return null;
		}
		// The lines are joined with no separator, so tests compare the whole text.
		String[] lines = (String[]) field(box, "lines");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			b.append(lines[i]);
		}
		return b.toString();
	}

	/** Reads the message box on screen and dismisses it with the left soft key. */
	static String takeMessage() {
		// Waits up to 5 s for a box, so it fails rather than pressing into nothing.
		waitUntil(new Condition() {
			public boolean holds() {
				return message() != null;
			}
		}, 5000);
		String text = message();
		press(LEFT_SOFT);
		return text;
	}

	/** Turns the dialog box's pages with key until it closes or the next speaker's box opens. */
	static void readDialog(int key) {
		int speaker = Game.speakerIndex;
		// At most 30 pages; the assert below fails if the same speaker's box is still up.
		for (int i = 0; i < 30 && Game.showDialogBox && Game.speakerIndex == speaker; i++) {
			press(key);
		}
		assertFalse("the dialog turns", Game.showDialogBox && Game.speakerIndex == speaker);
	}

	/** Holds the arrow key until the hero's tile row or column reaches target. */
	static void walk(int key, final int target) {
		GameCanvas canvas = MainLet.instance.canvas;
		canvas.keyPressed(key);
		// At most 400 frames; the walk also stops when the field is no longer free, as for a map
		// load or a dialog.
		for (int i = 0; i < 400; i++) {
			if (key == UP && tileY() <= target || key == DOWN && tileY() >= target || key == LEFT && tileX() <= target
					|| key == RIGHT && tileX() >= target || !onField()) {
				break;
			}
			frames(1);
		}
		canvas.keyReleased(key);
		frames(2);
	}

	/** Turns to face the way key points without a step, then talks with 5. */
	static void talk(int key) {
		press(key, 1, 2);
		press(FIRE);
	}

	/** From the main menu's list, a new game up to the prologue's field. */
	static void newGame() {
		final MainMenuScreen menu = toMainMenu(false);
		press(LEFT_SOFT);
		waitUntil(new Condition() {
			public boolean holds() {
				return narrating();
			}
		}, 30000);
	}

	static void waitForMap(final String name) {
		waitUntil(new Condition() {
			public boolean holds() {
				// Map names carry a .map suffix.
				return (name + ".map").equals(mapName()) && MainGame.instance.currentState == MainGame.instance.battleState;
			}
		}, 60000);
		settle();
	}

	/** A new game played the shortest way to the world map's open city, the battle map. */
	static void toBattle() {
		toMap02();
		walk(UP, 24);
		talk(LEFT);
		readDialog(FIRE);
		waitUntil(new Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == MainGame.instance.worldMap;
			}
		}, 10000);
		frames(30);
		press(LEFT_SOFT);
		waitForMap("chengneizhandou");
	}

	/** A new game, played past the tutorial's map and its cut-scene up to the camp, map02. */
	static void toMap02() {
		newGame();
		press(RIGHT_SOFT);
		settle();
		walk(UP, 1);
		waitForMap("map01");
		walk(UP, 25);
		walk(RIGHT, 11);
		walk(UP, 6);
		waitUntil(new Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == MainGame.instance.cutscene && Game.showDialogBox;
			}
		}, 10000);
		readDialog(FIRE);
		waitForMap("map01");
		walk(UP, 1);
		waitForMap("map02");
	}

	/** Answers the billing stand-in's offer, which is not bought, and waits for the game's canvas. */
	static void declineBilling() {
		waitUntil(new Condition() {
			public boolean holds() {
				Object billing = field(MainGame.instance, "actionScreen");
				return billing != null && MainLet.instance.display.getCurrent() == billing;
			}
		}, 5000);
		ActionScreen billing = (ActionScreen) field(MainGame.instance, "actionScreen");
		// -1 is no answer yet; after ok, 1 is not bought.
		assertEquals(-1, ActionScreen.result);
		billing.commandAction((Command) field(billing, "ok"), billing);
		assertEquals("not bought", 1, ActionScreen.result);
		waitUntil(new Condition() {
			public boolean holds() {
				return MainLet.instance.display.getCurrent() == MainLet.instance.canvas
						&& field(MainGame.instance, "actionScreen") == null;
			}
		}, 5000);
		frames(2);
	}

	/** The nearest live enemy on the map, or null. */
	static Boss nearestEnemy() {
		Boss best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (Actor a = MainGame.instance.battleState.map.actorList.head; a != null; a = a.next) {
			if (a instanceof Boss && a.visible && ((Boss) a).health[0] > 0) {
				// Manhattan distance in pixels; on a tie the first actor in the list is kept.
				int d = Math.abs(a.posX - Game.hero.posX) + Math.abs(a.posY - Game.hero.posY);
				if (d < bestDistance) {
					bestDistance = d;
					best = (Boss) a;
				}
			}
		}
		return best;
	}

	/**
	 * Unlike press, holds for n frames, so a walk can go one frame at a time.
	 */
	private static void hold(int key, int n) {
		GameCanvas canvas = MainLet.instance.canvas;
		canvas.keyPressed(key);
		frames(n);
		canvas.keyReleased(key);
		frames(1);
	}

	/**
	 * Walks to the nearest enemy and attacks it with 5 until done holds; with keepAlive the
	 * hero's HP is kept above half, so a long fight cannot end in death.
	 */
	static void fight(Condition done, boolean keepAlive, long ms) {
		fight(null, done, keepAlive, ms);
	}

	/** As fight(done, keepAlive, ms), against target, or the nearest enemy when it is null. */
	static void fight(Boss target, Condition done, boolean keepAlive, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + describe());
			}
			if (keepAlive && Game.hero.health[0] < Game.hero.health[1] / 2) {
				Game.hero.health[0] = Game.hero.health[1];
			}
			// Waits while a box, the death screen or the exit has the keys, so no attack is
			// pressed into them.
			if (Game.showDialogBox || message() != null || BattleScene.state != 0 || Boss.exitReached) {
				frames(1);
				continue;
			}
			Boss enemy = target != null ? target : nearestEnemy();
			if (enemy == null) {
				frames(2);
				continue;
			}
			int dx = enemy.posX - Game.hero.posX;
			int dy = enemy.posY - Game.hero.posY;
			// A dead enemy is walked onto until the hero is within 4 pixels of it on each axis.
			if (enemy.health[0] <= 0) {
				// walk onto the fallen enemy, where its loot lies
				if (Math.abs(dx) > 4) {
					hold(dx < 0 ? LEFT : RIGHT, 1);
				} else if (Math.abs(dy) > 4) {
					hold(dy < 0 ? UP : DOWN, 1);
				} else {
					frames(2);
				}
			} else if (Math.abs(dx) > 14) {
				hold(dx < 0 ? LEFT : RIGHT, 1);
			} else if (Math.abs(dy) > 30) {
				hold(dy < 0 ? UP : DOWN, 1);
			} else {
				// Faces up or down toward the enemy first, so the strike goes its way.
				hold(dy < 0 ? UP : DOWN, 1);
				press(FIRE);
			}
		}
	}

	/**
	 * Key codes of the emulated device; the soft keys and arrows are negative.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
}
