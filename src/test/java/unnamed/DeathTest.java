package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The death screen's two ways back to the main menu: "否", and "是" short of gold, where the
 * billing stand-in answers "not bought".
 */
public class DeathTest {

	private static void dieNearTheCaptain() {
		GameHarness.toBattle();
		GameHarness.die();
	}

	private static void waitForTheMainMenu() {
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == MainGame.instance.mainMenuState;
			}
		}, 10000);
	}

	@Test
	public void noAndYesWithoutGoldBothLeadToTheMainMenu() {
		dieNearTheCaptain();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		waitForTheMainMenu();
		// 0 is play out of the death screen; GameHarness.die waits for state 1, the death screen.
		assertEquals(0, BattleScene.state);

		dieNearTheCaptain();
		Game.gold = 100;
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.declineBilling();
		waitForTheMainMenu();
		// Gold is unchanged because the declined purchase spends nothing.
		assertEquals(100, Game.gold);
		assertEquals(0, BattleScene.state);
	}
}
