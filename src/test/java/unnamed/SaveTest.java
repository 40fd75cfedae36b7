/*
 * Drives one game through saving, in four tests that must run in name order because they share the
 * static game and each one starts where the last one stopped. The first checks both refusals and
 * that slot 0 stays unused. The second saves at the tutorial's end, changes gold, inventory, a
 * meridian level, the hero's level and position, then saves over the used slot. The third clears
 * those values and loads the slot from the main menu. The fourth starts a new game over it. savedX
 * and savedY carry the position from the second test to the third.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving, in one game: the refusals, the save that the tutorial's end offers (script command 28),
 * the in-game menu's save with its overwrite question, then the main menu's slot list and loading.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	private static final MainGame game = GameHarness.start();
	/**
	 * Tile position taken just before the menu save in the second test and compared after the load
	 * in the third.
	 */
	private static int savedX, savedY;

	/** From the field: the menu, its system page (the last row), its second entry, the first slot. */
	private static String saveFromTheMenu() {
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.currentState == game.saveSystem;
			}
		}, 5000);
		// UP from the menu's first row wraps to the last row, the system page.
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		// Null when the chosen slot is already used, because the save system asks before
		// overwriting instead of showing a message.
		return GameHarness.message();
	}

	/**
	 * One right soft press per level that saveFromTheMenu opened, then the field is let settle
	 * before walking.
	 */
	private static void backToTheField() {
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.RIGHT_SOFT);
		}
		GameHarness.settle();
	}

	@Test
	public void a_savingIsRefusedOnASpecialMapAndBeforeTheTutorial() {
		GameHarness.newGame();
		// Skips the opening narration so the menu can be opened on the start map.
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.settle();
		assertEquals("特殊场景不能保存", saveFromTheMenu());
		// Taking the message clears it, so the next refusal can be compared on its own.
		GameHarness.takeMessage();
		backToTheField();
		// One step up from the start position is the exit to map01.
		GameHarness.walk(GameHarness.UP, 1);
		GameHarness.waitForMap("map01");
		GameHarness.settle();
		assertEquals("教学关卡不能保存", saveFromTheMenu());
		GameHarness.takeMessage();
		backToTheField();
		// Neither refusal wrote the first slot.
		assertFalse(Game.slotUsed[0]);
	}

	@Test
	public void b_theTutorialsEndOffersASaveAndTheMenuAsksBeforeOverwriting() {
		GameHarness.walk(GameHarness.UP, 25);
		GameHarness.talk(GameHarness.UP);
		GameHarness.readDialog(GameHarness.FIRE);
		// Tutorial pages wait for the 1 and 3 keys in turn before FIRE goes on.
		GameHarness.readDialog('1');
		GameHarness.readDialog('3');
		GameHarness.readDialog(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		// Keeps reading dialog until the save screen offered at the tutorial's end shows its slot
		// list, screen mode 3.
		GameHarness.readUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.currentState == game.saveSystem && Game.screenMode == 3;
			}
		});
		GameHarness.press(GameHarness.FIRE);
		assertEquals("存档成功", GameHarness.takeMessage());
		assertTrue(Game.slotUsed[0]);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.settle();

		// Non-default values set directly so that the third test can tell they came back from the
		// save and not from a new start.
		Game.gold = 4321;
		Inventory.counts[1] = 3;
		Inventory.equipped[0] = 7;
		MainMenuScreen2.meridianLevels[0] = 2;
		Game.hero.level = 5;
		GameHarness.walk(GameHarness.RIGHT, 11);
		savedX = GameHarness.tileX();
		savedY = GameHarness.tileY();
		// The first slot is used now, so no message comes and confirmStorage is set instead; FIRE
		// then confirms.
		assertEquals(null, saveFromTheMenu());
		assertTrue("an used slot asks first", (Boolean) GameHarness.field(game.saveSystem, "confirmStorage"));
		GameHarness.press(GameHarness.FIRE);
		assertEquals("存档成功", GameHarness.takeMessage());
		// The slot's name is built from the hero's level, 5 here.
		assertEquals("5级", Game.slotNames[0]);
	}

	@Test
	public void c_theMainMenuListsTheSlotsAndLoadsTheSavedGame() {
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		// Zeroing these values and clearing tutorialDone means the later asserts pass only if the
		// load restores them.
		Game.gold = 0;
		Inventory.counts[1] = 0;
		Inventory.equipped[0] = -1;
		MainMenuScreen2.meridianLevels[0] = 0;
		Game.tutorialDone = false;

		MainMenuScreen menu = GameHarness.toMainMenu(false);
		// Entry 1 of the main menu list is continue.
		GameHarness.openMainMenuEntry(menu, 1);
		// DOWN moves to the second slot, which was never written, so loading it gives the
		// no-record message.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals("无记录", GameHarness.takeMessage());
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitForMap("map01");
		GameHarness.settle();
		assertEquals(savedX, GameHarness.tileX());
		assertEquals(savedY, GameHarness.tileY());
		assertEquals(4321, Game.gold);
		assertEquals(3, Inventory.counts[1]);
		assertEquals(7, Inventory.equipped[0]);
		assertEquals(2, MainMenuScreen2.meridianLevels[0]);
		assertTrue(Game.tutorialDone);
		// Entering map01 from a new game sets the level to 1, as the story tests show; after a
		// load the saved 5 must stay.
		assertEquals("the map's script does not take the level back again", 5, Game.hero.level);
	}

	@Test
	public void d_aNewGameAsksFirstWhenASaveWouldBeOverwrittenAndStartsBeforeTheTutorial() {
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		for (int i = 0; i < 4; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		MainMenuScreen menu = GameHarness.toMainMenu(false);
		// Entry 0 is new game; with the first slot used it sets restartConfirm instead of
		// starting.
		GameHarness.openMainMenuEntry(menu, 0);
		assertTrue((Boolean) GameHarness.field(menu, "restartConfirm"));
		// The right soft key declines: the main menu stays current and the question is cleared.
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals(game.mainMenuState, game.currentState);
		assertFalse((Boolean) GameHarness.field(menu, "restartConfirm"));
		// Two left soft presses go on to a new game, which is known to have started once the
		// opening narration shows, within 30 seconds.
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.narrating();
			}
		}, 30000);
		assertFalse("the loaded game's tutorial is not carried over", Game.tutorialDone);
	}
}
