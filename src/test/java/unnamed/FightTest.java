package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fight on the world map's open city, in one game: attacks, skills, kills and levels,
 * potions, a death revived with gold, and the bosses with the reward chest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

	/**
	 * True when any battle message starts with the prefix; for example "金币+" matches the "金币+25"
	 * that a kind 10 Message makes.
	 */
	private static boolean toastSaid(String start) {
		for (int i = 0; i < BattleScene.messages.size(); i++) {
			if (((Message) BattleScene.messages.elementAt(i)).text.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_anAttackHitsShowsItsDamageAndCountsTheCombo() {
		GameHarness.toBattle();
		final Boss enemy = GameHarness.nearestEnemy();
		// The enemy's current health before the fight, so the damage is the health lost
		// afterwards.
		final int full = enemy.health[0];
		GameHarness.fight(new GameHarness.Condition() {
			public boolean holds() {
				return enemy.health[0] < full;
			}
		}, true, 30000);
		boolean shown = false;
		// Looks for a slot whose first entry is 1 and whose third is the health lost; for example,
		// health 100 down to 82 needs a slot holding 18.
		for (int i = 0; i < enemy.slots.length; i++) {
			shown |= enemy.slots[i][0] == 1 && enemy.slots[i][2] == full - enemy.health[0];
		}
		assertTrue("the damage number is shown", shown);
		assertTrue(Game.comboCount >= 1);
	}

	@Test
	public void c_theSkillsCastAndThenWaitForTheirCoolDown() {
		GameHarness.settle();
		int[] keys = { '1', '3', '7', '9' };
		for (int i = 0; i < keys.length; i++) {
			// MP is refilled before each cast, so a failed cast can only come from the cool-down.
			Game.hero.mp[0] = Game.hero.mp[1];
			GameHarness.press(keys[i]);
			assertTrue(Game.skillCooldown[i][0] > 0);
			int mp = Game.hero.mp[0];
			assertTrue("the skill cost MP", mp < Game.hero.mp[1]);
			// After 10 frames the skill is still cooling down, so the second press must leave MP
			// unchanged.
			GameHarness.frames(10);
			GameHarness.press(keys[i]);
			assertEquals("still cooling down: not cast again", mp, Game.hero.mp[0]);
		}
		Game.hero.mp[0] = Game.hero.mp[1];
		GameHarness.frames(20);
		// Rage is not full yet, so key '0' (skill 5) must not start rage mode.
		GameHarness.press('0');
		assertFalse("skill 5 needs full rage", Game.rageMode);
		Game.hero.rage[0] = Game.hero.rage[1];
		GameHarness.press('0');
		assertTrue(Game.rageMode);
	}

	@Test
	public void b_killsPayGoldAndExperienceWithToastsAndRaiseTheLevel() {
		final int level = Game.hero.level;
		final int maxHp = Game.hero.health[1];
		final int gold = Game.gold;
		// The toasts are recorded on each poll, so one seen during any fight still counts at the
		// end.
		final boolean[] toasts = new boolean[2];
		final GameHarness.Condition paid = new GameHarness.Condition() {
			public boolean holds() {
				toasts[0] |= toastSaid("金币+");
				toasts[1] |= toastSaid("经验+");
				return Game.hero.level > level && Game.gold > gold;
			}
		};
		// the soldiers, and then the loot each leaves where it fell, leaving the captain for later
		java.util.Vector soldiers = new java.util.Vector();
		for (Actor a = MainGame.instance.battleState.map.actorList.head; a != null; a = a.next) {
			// Every Boss but the captain is a soldier; the captain is left for e and f.
			if (a instanceof Boss && !"守城校尉".equals(a.name)) {
				soldiers.addElement(a);
			}
		}
		for (int i = 0; i < soldiers.size(); i++) {
			{
				final Boss target = (Boss) soldiers.elementAt(i);
				GameHarness.fight(target, new GameHarness.Condition() {
					public boolean holds() {
						// Polls paid as well, so the toasts and the level-up are caught while each
						// soldier is fought.
						paid.holds();
						// Waits past the death until targets[0] is null as well.
						return target.health[0] <= 0 && target.targets != null && target.targets[0] == null;
					}
				}, true, 60000);
			}
		}
		assertTrue(GameHarness.describe(), paid.holds());
		assertTrue(toasts[0] && toasts[1]);
		assertTrue("the level-up raised the maximum HP", Game.hero.health[1] > maxHp);
	}

	@Test
	public void d_potionKeysDrinkFromTheBagAndAutoUseDrinksWhenLow() {
		GameHarness.settle();
		// Invincible keeps the health at 10 while the presses are checked.
		Game.invincible = true;
		Game.hero.health[0] = 10;
		// HP potions are stock slots 0 to 2 of the bag.
		int potions = Inventory.counts[0] + Inventory.counts[1] + Inventory.counts[2];
		GameHarness.press('*');
		assertTrue(Game.hero.health[0] > 10);
		assertEquals(potions - 1, Inventory.counts[0] + Inventory.counts[1] + Inventory.counts[2]);
		while (Inventory.counts[0] + Inventory.counts[1] + Inventory.counts[2] > 0) {
			Game.hero.health[0] = 10;
			GameHarness.press('*');
		}
		Game.hero.health[0] = 10;
		GameHarness.press('*');
		assertEquals("行囊里没有血瓶了", GameHarness.takeMessage());
		while (Inventory.counts[3] + Inventory.counts[4] + Inventory.counts[5] > 0) {
			Game.hero.mp[0] = 0;
			GameHarness.press('#');
		}
		Game.hero.mp[0] = 0;
		GameHarness.press('#');
		assertEquals("行囊里没有蓝瓶了", GameHarness.takeMessage());
		// With three HP potions, auto-use on and health at 10, one must be drunk within 5 seconds.
		Inventory.counts[0] = 3;
		Game.autoPotion = true;
		Game.invincible = true;
		Game.hero.health[0] = 10;
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Inventory.counts[0] < 3;
			}
		}, 5000);
		assertTrue(Game.hero.health[0] > 10);
	}

	@Test
	public void e_deathOpensTheDeathScreenAndGoldRevivesInPlace() {
		GameHarness.settle();
		// The revive costs 50000: 60000 before, 10000 after.
		Game.gold = 60000;
		// Auto-use is turned off so nothing heals the hero before the death.
		Game.autoPotion = false;
		assertEquals("守城校尉", GameHarness.nearestEnemy().name);
		GameHarness.die();
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, BattleScene.state);
		assertEquals(10000, Game.gold);
		assertEquals(Game.hero.health[1], Game.hero.health[0]);
		assertFalse(Game.hero.dead);
	}

	@Test
	public void f_aBossShowsItsBarItsDeathRunsItsDialogAndTheLastOneOpensTheRewardChest() {
		GameHarness.settle();
		GameHarness.fight(new GameHarness.Condition() {
			public boolean holds() {
				Boss enemy = GameHarness.nearestEnemy();
				return Game.bossBarVisible && enemy != null && "守城校尉".equals(enemy.name);
			}
		}, true, 60000);
		// The boss's death script opens the dialog box.
		GameHarness.fight(new GameHarness.Condition() {
			public boolean holds() {
				return Game.showDialogBox;
			}
		}, true, 120000);
		GameHarness.settle();
		assertEquals("the boss's death script opened city 2", 1, Game.unlocked[2]);
		GameHarness.fight(new GameHarness.Condition() {
			public boolean holds() {
				return Boss.exitReached;
			}
		}, true, 120000);
		BattleScene battle = MainGame.instance.battleState;
		// The soft-key presses move the chest from state 6 to state 4, which then shows a message.
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.frames(15);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(6, ((Integer) GameHarness.field(battle, "chestState")).intValue());
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.message() != null;
			}
		}, 10000);
		assertEquals(4, ((Integer) GameHarness.field(battle, "chestState")).intValue());
		GameHarness.takeMessage();
	}
}
