/*
 * Plays the story from a new game through eight tests that must run in name order, because each
 * continues on the map and at the tile where the last one stopped. The tests check the prologue,
 * map exits and the camera, a scripted viewport wipe, dialogs with choices, a cut-scene, a chest
 * and the world map, the credits, and the ending's way back to the main menu. The last test starts
 * again from map02 and declines the guard's activation offer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The story from a new game, in one game: the prologue, walking and the exits, talking, a
 * cut-scene and the world map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	@Test
	public void a_newGameLoadsTheStartMapWithTheOpeningScript() {
		GameHarness.newGame();
		assertEquals("kaichangditu.map", GameHarness.mapName());
		assertTrue("the narration shows", GameHarness.narrating());
		// The right soft key ends the narration at once, and the opening dialog follows within 5
		// seconds.
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse("the right soft key skips the narration", GameHarness.narrating());
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Game.showDialogBox;
			}
		}, 5000);
		assertEquals("吕布", MainGame.labelText);
		GameHarness.readDialog(GameHarness.FIRE);
		GameHarness.settle();
		// The prologue puts the hero at tile 7,17 with level 99.
		assertEquals(7, GameHarness.tileX());
		assertEquals(17, GameHarness.tileY());
		assertEquals(99, Game.hero.level);
	}

	@Test
	public void b_walkingMovesTheCameraAndAnExitLoadsTheNextMap() {
		// The 2 key moves up, and one step from the start tile reaches the exit.
		GameHarness.walk('2', 1);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return "map01.map".equals(GameHarness.mapName()) && Game.showDialogBox;
			}
		}, 30000);
		assertEquals(10, GameHarness.tileX());
		// Arrival on map01 puts the hero at column 10 and drops the level from the prologue's 99
		// to 1.
		assertEquals(1, Game.hero.level);
		GameHarness.readDialog(GameHarness.FIRE);
		GameHarness.settle();
		// The camera's top row before walking up; walking north must make it smaller.
		int viewY = MainGame.instance.battleState.map.viewY;
		GameHarness.walk(GameHarness.UP, 25);
		GameHarness.walk(GameHarness.RIGHT, 11);
		GameHarness.walk(GameHarness.UP, 18);
		assertTrue("the camera follows", MainGame.instance.battleState.map.viewY < viewY);
		GameHarness.walk(GameHarness.DOWN, 25);
		GameHarness.walk(GameHarness.LEFT, 10);

		// a scripted wipe masks the screen around the window from 10% to 90%, then opens again
		final MainGame game = MainGame.instance;
		// The wipe takes percentages of the 240x320 screen: 10% gives wipeX 24 and wipeY 32, 90%
		// gives posX 216 and posY 288. The four black fills are then the top band 0,0,240,32, the
		// bottom band from 288 with height 320-288=32, and the left and right strips between them,
		// each 288-32=256 high and 24 wide.
		GameHarness.runScript(ControlState.VIEWPORT, new int[] { 10, 10, 90, 90 });
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.wipeX == 24 && game.wipeY == 32 && game.posX == 216 && game.posY == 288;
			}
		}, 10000);
		String fills = GameHarness.blackFills();
		assertTrue("top, bottom, left, right: " + fills, fills.indexOf("0,0,240,32|0,288,240,32|0,32,24,256|216,32,24,256|") >= 0);
		// 0,0,100,100 opens the window to the whole screen: wipe 0,0 and pos 240,320.
		GameHarness.runScript(ControlState.VIEWPORT, new int[] { 0, 0, 100, 100 });
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.wipeX == 0 && game.wipeY == 0 && game.posX == 240 && game.posY == 320;
			}
		}, 10000);
	}

	@Test
	public void c_talkingShowsTheDialogAChoiceActedOnAndNarration() {
		GameHarness.talk(GameHarness.UP);
		assertTrue(Game.showDialogBox);
		assertEquals("教官", MainGame.labelText);
		GameHarness.readDialog(GameHarness.FIRE);
		// After the first page the dialog waits for the 1 key; FIRE alone leaves the box showing,
		// and readDialog('1') then answers it.
		assertEquals("a tutorial page waits for the 1 key", 1, GameCommands.pageKey);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(Game.showDialogBox);
		GameHarness.readDialog('1');
		GameHarness.readDialog('3');
		GameHarness.readDialog(GameHarness.FIRE);
		assertTrue(Game.showChoices);
		// DOWN picks the second choice, which starts the lesson again; later FIRE on the first
		// choice ends the tutorial and sets tutorialDone.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertFalse(Game.showChoices);
		assertTrue("再讲一遍 starts the lesson again", Game.showDialogBox);
		GameHarness.readDialog(GameHarness.FIRE);
		GameHarness.readDialog('1');
		GameHarness.readDialog('3');
		GameHarness.readDialog(GameHarness.FIRE);
		assertTrue(Game.showChoices);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Game.tutorialDone;
			}
		}, 5000);
		// The tutorial's end goes on to the save offer; the right soft key below declines it.
		GameHarness.readUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == MainGame.instance.saveSystem;
			}
		});
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.settle();
		GameHarness.walk(GameHarness.UP, 18);
		// This talk starts narration, which the right soft key skips at once.
		GameHarness.talk(GameHarness.RIGHT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.narrating();
			}
		}, 5000);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(GameHarness.narrating());
	}

	@Test
	public void d_aCutScenePlaysAndReturnsToTheMap() {
		GameHarness.settle();
		// Six steps up reach the spot where the cut-scene starts; when its dialog ends the game
		// returns to map01.
		GameHarness.walk(GameHarness.UP, 6);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == MainGame.instance.cutscene;
			}
		}, 10000);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Game.showDialogBox;
			}
		}, 10000);
		assertEquals("貂蝉", MainGame.labelText);
		GameHarness.readDialog(GameHarness.FIRE);
		GameHarness.settle();
		assertEquals("map01.map", GameHarness.mapName());
	}

	@Test
	public void e_aChestSellsItsGoldAndTheWorldMapRefusesOwnAndClosedCitiesAndLoadsAnOpenOne() {
		GameHarness.walk(GameHarness.UP, 1);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return "map02.map".equals(GameHarness.mapName()) && GameHarness.onField();
			}
		}, 30000);
		// Gold before the chest; opening it takes 200 and adds 500, so 1000 would become 1300.
		int gold = Game.gold;
		GameHarness.walk(GameHarness.UP, 2);
		GameHarness.talk(GameHarness.UP);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals("金币:500", GameHarness.takeMessage());
		assertEquals(gold - 200 + 500, Game.gold);
		GameHarness.walk(GameHarness.DOWN, 24);
		GameHarness.talk(GameHarness.LEFT);
		GameHarness.readDialog(GameHarness.FIRE);
		final MainGame game = MainGame.instance;
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.currentState == game.worldMap;
			}
		}, 10000);
		// Thirty frames pass after the world map opens and after each cursor move before the next
		// key.
		GameHarness.frames(30);
		// LEFT reaches the player's own city, which is refused; two steps right reach a city that
		// is not open; one step left from there is an open city.
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals("不能攻打自己", GameHarness.takeMessage());
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.frames(30);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.frames(30);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals("地图未开启", GameHarness.takeMessage());
		GameHarness.press(GameHarness.LEFT);
		GameHarness.frames(30);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return "chengneizhandou.map".equals(GameHarness.mapName()) && game.currentState == game.battleState;
			}
		}, 30000);
		// The loaded battle map starts the hero at tile 8,37.
		assertEquals(8, GameHarness.tileX());
		assertEquals(37, GameHarness.tileY());
	}

	@Test
	public void f_anOpenedChestStaysOpenedAndTheCreditsScrollAndCanBeSkipped() {
		GameHarness.settle();
		GameHarness.walk(GameHarness.DOWN, 39);
		GameHarness.walk(GameHarness.LEFT, 2);
		GameHarness.walk(GameHarness.DOWN, 40);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return "map02.map".equals(GameHarness.mapName());
			}
		}, 30000);
		GameHarness.settle();
		// Actor 49, the chest opened in the last test, stays hidden after leaving map02 and coming
		// back.
		assertFalse(MainGame.instance.battleState.map.actorList.findById(49).visible);
		GameHarness.walk(GameHarness.UP, 24);
		GameHarness.talk(GameHarness.RIGHT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Game.showCredits;
			}
		}, 5000);
		// creditsY gets smaller as the credits scroll up.
		int y = Game.creditsY;
		GameHarness.frames(6);
		assertTrue("the credits scroll up", Game.creditsY < y);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(Game.showCredits);
	}

	@Test
	public void g_theEndingChoiceNarrationAndClearedScreenLeadBackToTheMainMenu() {
		GameHarness.settle();
		GameHarness.walk(GameHarness.UP, 20);
		GameHarness.talk(GameHarness.RIGHT);
		// The condition reads each dialog page as it shows, so the wait ends only when the options
		// appear, within 20 seconds.
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				if (Game.showDialogBox) {
					GameHarness.readDialog(GameHarness.FIRE);
				}
				return Game.showOptions;
			}
		}, 20000);
		assertEquals(3, Game.dialogEvent);
		// The left soft key takes the option; the options close and narration follows, then the
		// story screen within 60 seconds.
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertFalse(Game.showOptions);
		assertTrue(GameHarness.narrating());
		final MainGame game = MainGame.instance;
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.currentState == game.storyScreen;
			}
		}, 60000);
		// Five frames pass on the story screen before FIRE leads back to the main menu.
		GameHarness.frames(5);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return game.currentState == game.mainMenuState;
			}
		}, 10000);
	}

	@Test
	public void h_theGuardsActivationOfferIsNotBoughtAndTheTrialRideFollows() {
		// Starts again from map02, without the state left by the ending.
		GameHarness.toMap02();
		GameHarness.settle();
		GameHarness.walk(GameHarness.UP, 18);
		GameHarness.walk(GameHarness.LEFT, 8);
		GameHarness.talk(GameHarness.UP);
		assertEquals("守卫", MainGame.labelText);
		GameHarness.readDialog(GameHarness.FIRE);
		// The activation offer is answered without buying; the trial ride map loads next and
		// purchaseEnabled stays false.
		GameHarness.declineBilling();
		GameHarness.waitForMap("qimazhandou1");
		assertFalse(Game.purchaseEnabled);
	}
}
