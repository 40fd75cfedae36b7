package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import cat.platform.j2me.MainLet;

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
		assertEquals(0, BattleScene.state);

		dieNearTheCaptain();
		Game.gold = 100;
		GameHarness.press(GameHarness.LEFT_SOFT);
		final ActionScreen billing = (ActionScreen) GameHarness.field(MainGame.instance, "actionScreen");
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainLet.instance.display.getCurrent() == billing;
			}
		}, 5000);
		assertEquals(-1, ActionScreen.result);
		billing.commandAction((Command) GameHarness.field(billing, "ok"), billing);
		assertEquals("not bought", 1, ActionScreen.result);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainLet.instance.display.getCurrent() == MainLet.instance.canvas;
			}
		}, 5000);
		waitForTheMainMenu();
		assertEquals(100, Game.gold);
		assertEquals(0, BattleScene.state);
	}
}
