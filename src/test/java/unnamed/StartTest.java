/*
 * Checks start-up: the loop keeps counting frames and the main menu is the current scene. The menu
 * passes from state 0, with its two splash images, to the list in state 3 once the intro is done,
 * and the list's cursor wraps at both ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_theLoopRunsAndTheMainMenuIsTheCurrentScene() {
		MainGame game = GameHarness.start();
		long first = GameHarness.frame();
		GameHarness.frames(3);
		// At least three frames have passed since first was read.
		assertTrue(GameHarness.frame() >= first + 3);
		assertEquals(game.mainMenuState, game.currentState);
	}

	@Test
	public void b_logosThenSoundPromptThenIntroThenTheMenuListWhoseCursorWraps() {
		MainMenuScreen menu = GameHarness.start().mainMenuState;
		assertEquals(0, menu.state);
		assertEquals(2, ((Image[]) GameHarness.field(menu, "splashImages")).length);
		GameHarness.toMainMenu(false);
		assertEquals(3, menu.state);
		assertEquals(0, menu.subState);
		assertTrue(MainMenuScreen.introDone);
		int[] cursors = (int[]) GameHarness.field(menu, "cursors");
		assertEquals(0, cursors[2]);
		GameHarness.press(GameHarness.UP);
		// Entry 8 is exit, so the list has nine entries, 0 to 8.
		assertEquals("up from the first entry wraps to the last, exit", 8, cursors[0]);
		// The 8 key moves down, and down from the last entry wraps back to 0.
		GameHarness.press('8');
		assertEquals(0, cursors[0]);
		GameHarness.press(GameHarness.DOWN);
		assertEquals("continue", 1, cursors[0]);
		// Every press is released, so no key is left held.
		assertFalse(Game.isAnyKeyPressed());
	}
}
