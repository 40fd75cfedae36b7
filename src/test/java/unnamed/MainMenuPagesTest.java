/*
 * Runs against one game started once per test JVM, so JUnit runs the tests in name order and each
 * one leaves the main menu's list up for the next. d must come last because it ends the game loop.
 * menu() reuses the list when it is already showing, and otherwise walks there with sound off.
 * Each test opens an entry by id, presses soft keys and reads private fields by reflection to
 * check subState, the sound flag, the music player and the pause flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cat.platform.j2me.MainLet;

/**
 * The main menu's pages, in one game: sound, help, about, pausing, and exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuPagesTest {

	/**
	 * Skips the start sequence when the menu is at state 3 and ready. Otherwise toMainMenu(false)
	 * answers any sound prompt with the right soft key, so sound stays off.
	 */
	private static MainMenuScreen menu() {
		MainMenuScreen menu = GameHarness.start().mainMenuState;
		return menu.state == 3 && menu.ready ? menu : GameHarness.toMainMenu(false);
	}

	/**
	 * Joins the lines with no separator so a phrase split by wrapping still matches; lines must be
	 * a String[], or the cast throws.
	 */
	private static String joined(Object lines) {
		StringBuffer b = new StringBuffer();
		String[] a = (String[]) lines;
		for (int i = 0; i < a.length; i++) {
			b.append(a[i]);
		}
		return b.toString();
	}

	@Test
	public void a_theSoundPageTurnsTheMenuMusicOnAndOff() {
		MainMenuScreen menu = menu();
		// Relies on sound being off after menu(), so no music player exists yet.
		assertNull(GameHarness.field(MainGame.instance, "musicPlayer"));
		GameHarness.openMainMenuEntry(menu, 5);
		// On the sound page the left soft key turns sound on and returns to the list, which
		// creates a player on track "1".
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, menu.subState);
		assertTrue(Game.soundOn);
		assertNotNull(GameHarness.field(MainGame.instance, "musicPlayer"));
		assertEquals("1", MusicPlayer.currentTrack);
		GameHarness.openMainMenuEntry(menu, 5);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(Game.soundOn);
		assertNull(GameHarness.field(MainGame.instance, "musicPlayer"));
	}

	@Test
	public void b_helpAndAboutShowTheirTextAndASoftKeyGoesBack() {
		MainMenuScreen menu = menu();
		GameHarness.openMainMenuEntry(menu, 6);
		assertTrue(joined(GameHarness.field(menu, "helpTextLines")).indexOf("5键：确定，对话和释放普通攻击") >= 0);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals(0, menu.subState);
		GameHarness.openMainMenuEntry(menu, 7);
		assertTrue(joined(GameHarness.field(menu, "textBlocks")).indexOf("游戏版本") >= 0);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, menu.subState);
	}

	@Test
	public void c_hidingTheCanvasPausesAndAKeyResumesAndDoesNothingElse() {
		MainMenuScreen menu = menu();
		// Called directly, as the platform does when the canvas is hidden.
		MainLet.instance.canvas.hideNotify();
		assertTrue(((Boolean) GameHarness.field(MainGame.instance, "isPause")).booleanValue());
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertFalse(((Boolean) GameHarness.field(MainGame.instance, "isPause")).booleanValue());
		assertEquals("the key that resumes opens no entry", 0, menu.subState);
	}

	@Test
	public void d_exitAsksFirstThenEndsTheMidlet() {
		MainMenuScreen menu = menu();
		GameHarness.openMainMenuEntry(menu, 8);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals(0, menu.subState);
		GameHarness.openMainMenuEntry(menu, 8);
		// Uses keyPressed rather than press: press waits for frames, and once the loop stops the
		// tick no longer advances, so press would time out.
		MainLet.instance.canvas.keyPressed(GameHarness.LEFT_SOFT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return ((Boolean) GameHarness.field(GameCanvas.class, "stopped")).booleanValue();
			}
		}, 5000);
		// If the tick has not moved after half a second, the loop has ended.
		long frame = GameHarness.frame();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		assertEquals("the loop has ended", frame, GameHarness.frame());
	}
}
