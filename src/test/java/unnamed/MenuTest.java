/*
 * The tests share one game that a starts, and they run in name order, so later tests depend on
 * earlier state: e expects the attack that b's equipping left, and h expects equipment 40 still
 * worn. The in-game menu is MainGame.saveSystem. open() enters it with the left soft key and steps
 * menuRow down to a row, and close() backs out to the field and settles it. Statics such as
 * Game.gold and Inventory.counts are set directly to put the game in a known state. get and getInt
 * read the menu's private fields by name, and assertShows renders one frame and searches the
 * recorded text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu's pages and the mall, in one game: meridians, items, shop, status, mission,
 * achievements, the mall's offers through the billing stand-in, and the system page last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static MainMenuScreen2 menu() {
		return MainGame.instance.saveSystem;
	}

	/**
	 * Reflection on the menu object; getInt accepts any boxed Number field.
	 */
	private static Object get(String name) {
		return GameHarness.field(menu(), name);
	}

	private static int getInt(String name) {
		return ((Number) get(name)).intValue();
	}

	/**
	 * Waits until the scene is current and loading is done (loadPercent at least loadTarget), then
	 * lets two frames pass before the caller presses keys.
	 */
	private static void waitForScene(final Scene scene) {
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return MainGame.instance.currentState == scene && MainGame.loadPercent >= MainGame.loadTarget;
			}
		}, 10000);
		GameHarness.frames(2);
	}

	/** From the field: the left soft key, then the menu's row opened with 5. */
	private static void open(int row) {
		// Presses the left soft key only from outside the menu, so open works both from the field
		// and from the menu's list.
		if (MainGame.instance.currentState != menu()) {
			GameHarness.press(GameHarness.LEFT_SOFT);
			waitForScene(menu());
		}
		assertEquals(0, Game.screenMode);
		// At most six DOWN presses; the loop stops as soon as menuRow equals row.
		for (int i = 0; i < 6 && getInt("menuRow") != row; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
		assertTrue(((Boolean) get("inSubMenu")).booleanValue());
	}

	/** Leaves the menu for the field with the right soft key. */
	private static void close() {
		// Each right soft press backs out one level of the menu, so up to six presses are tried
		// until the scene changes.
		for (int i = 0; i < 6 && MainGame.instance.currentState == menu(); i++) {
			GameHarness.press(GameHarness.RIGHT_SOFT);
		}
		waitForScene(MainGame.instance.battleState);
		GameHarness.settle();
	}

	private static void presses(int key, int n) {
		for (int i = 0; i < n; i++) {
			GameHarness.press(key);
		}
	}

	/**
	 * Zeroes every slot; supplies sit at low indices and equipment starts at index 6, as the 6 + n
	 * indexing in b shows.
	 */
	private static void clearBag() {
		for (int i = 0; i < Inventory.counts.length; i++) {
			Inventory.counts[i] = 0;
		}
	}

	/** The scene draws text, perhaps wrapped over several lines. */
	private static void assertShows(String text) {
		// Strips '|' from both texts so a string wrapped over several drawn lines still matches;
		// on failure the whole recorded text is the message.
		String shown = GameHarness.screenText();
		assertTrue(shown, shown.replaceAll("\\|", "").indexOf(text.replaceAll("\\|", "")) >= 0);
	}

	@Test
	public void a_meridiansOpenForGoldAtTheirLevelUntilFull() {
		// After newGame, the right soft key leaves the hero on the prologue's field at level 99,
		// which meets the meridian's level 5.
		GameHarness.newGame();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.settle();
		assertEquals(99, Game.hero.level);
		open(2);
		assertShows("打通任脉，生命上限增加50点，需要5级,花费1000金币。");
		// 400 gold against a price of 1000 gives a shortfall of 600 in the message.
		Game.gold = 400;
		GameHarness.press(GameHarness.FIRE);
		assertShows("是否打通任脉1级,花费:1000金币.");
		GameHarness.press(GameHarness.FIRE);
		assertEquals("金币不足,还需要600金币.", GameHarness.takeMessage());
		GameHarness.press(GameHarness.RIGHT_SOFT);
		Game.gold = 200000;
		int maxHp = Game.hero.health[1];
		// Ten levels together cost 109000 and each adds 50 max HP, so 10 × 50 = 500.
		for (int level = 1; level <= 10; level++) {
			GameHarness.press(GameHarness.FIRE);
			GameHarness.press(GameHarness.FIRE);
			assertEquals("打通任脉" + level + "级.", GameHarness.takeMessage());
		}
		assertEquals(10, MainMenuScreen2.meridianLevels[0]);
		assertEquals(200000 - 109000, Game.gold);
		assertEquals(maxHp + 500, Game.hero.health[1]);
		assertShows("已满级");
		GameHarness.press(GameHarness.FIRE);
		assertEquals("已满级", GameHarness.takeMessage());
		close();
		// Reopening the page must not reapply the meridian bonuses to max HP.
		open(2);
		assertEquals("opening the page again adds nothing", maxHp + 500, Game.hero.health[1]);
		close();
		// On map01 the hero is level 1, so the next meridian (RIGHT) is refused with its level 8
		// requirement.
		GameHarness.walk(GameHarness.UP, 1);
		GameHarness.waitForMap("map01");
		assertEquals(1, Game.hero.level);
		open(2);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("等级不够,需要8级.", GameHarness.takeMessage());
		close();
	}

	/** The items page's tab (0 equipment, 1 supplies, 2 shop), its list opened with 5. */
	private static void openTab(int tab) {
		Game.tutorialDone = true;
		open(1);
		// Up to three DOWN presses move subMenuIndex to the tab.
		for (int i = 0; i < 3 && getInt("subMenuIndex") != tab; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
	}

	private static void select(int index) {
		// Up to eight steps toward index; this stops early if the list never reaches it.
		for (int i = 0; i < 8 && getInt("selectedItem") != index; i++) {
			GameHarness.press(getInt("selectedItem") < index ? GameHarness.DOWN : GameHarness.UP);
		}
	}

	/**
	 * On list entry index, the action bar's action (0 equip, 1 repair, 2 sell): checks the
	 * question asked, confirms, and returns the message the game answers with.
	 */
	private static String act(int index, int action, String question) {
		select(index);
		GameHarness.press(GameHarness.FIRE);
		// Steps actionIndex right until it reaches action, at most three times.
		for (int i = 0; i < 3 && getInt("actionIndex") < action; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
		assertShows(question);
		GameHarness.press(GameHarness.FIRE);
		String said = GameHarness.takeMessage();
		// Backs out with right soft while a confirmation or the action bar is still open, so the
		// next act starts from the list.
		for (int i = 0; i < 3 && (((Boolean) get("confirmPending")).booleanValue() || ((Boolean) get("actionMenuOpen")).booleanValue()); i++) {
			GameHarness.press(GameHarness.RIGHT_SOFT);
		}
		return said;
	}

	@Test
	public void b_theEquipmentTabEquipsRepairsAndSells() {
		clearBag();
		// Equipment 0, 1, 10 and 40 in the bag, with the weapon durability at 0 and 1000 gold.
		Inventory.counts[6 + 0] = 1;
		Inventory.counts[6 + 1] = 1;
		Inventory.counts[6 + 10] = 1;
		Inventory.counts[6 + 40] = 1;
		Game.weaponDurability[0] = 0;
		Game.gold = 1000;
		int attack = Game.hero.attackPower;
		openTab(0);
		// the list: 木棍, 铁剑 (level 10), 布衣, 方天画戟 (special, durability 0)
		assertEquals("装备成功", act(0, 0, "是否装备木棍"));
		// With the stick now worn and out of the bag, the list shifts: 铁剑 becomes 0, 布衣 1 and 方天画戟
		// 2, which the indices below use.
		assertEquals(0, Inventory.equipped[0]);
		assertEquals(attack + 8, Game.hero.attackPower);
		assertEquals(0, Inventory.counts[6 + 0]);
		assertEquals("等级不够", act(0, 0, "是否装备铁剑"));
		assertEquals("普通装备无法修理", act(0, 1, "是否花费两万金币修理铁剑"));
		assertEquals("此武器耐久为0,请修理后再装备.", act(2, 0, "是否装备方天画戟"));
		assertEquals("金币不足", act(2, 1, "是否花费两万金币修理方天画戟"));
		Game.gold = 30000;
		// 30000 − 20000 = 10000 gold, and durability is restored to 300.
		assertEquals("修理成功", act(2, 1, "是否花费两万金币修理方天画戟"));
		assertEquals(10000, Game.gold);
		assertEquals(300, Game.weaponDurability[0]);
		assertEquals("武器耐久不为0", act(2, 1, "是否花费两万金币修理方天画戟"));
		assertEquals("特殊装备无法贩卖", act(2, 2, "是否贩卖方天画戟,0金币"));
		// 10000 + 60 = 10060; with 布衣 sold, 方天画戟 moves up to index 1.
		assertEquals("贩卖成功", act(1, 2, "是否贩卖布衣,60金币"));
		assertEquals(10060, Game.gold);
		assertEquals(0, Inventory.counts[6 + 10]);
		assertEquals("装备成功", act(1, 0, "是否装备方天画戟"));
		assertEquals(40, Inventory.equipped[0]);
		assertEquals("the stick went back to the bag", 1, Inventory.counts[6 + 0]);
		// The stick's +8 is gone and 方天画戟 adds 60 + 100 to the base attack.
		assertEquals(attack + 60 + 100, Game.hero.attackPower);
		close();

		// a list of more than 32 items pages, down to its last row
		for (int i = 0; i < 36; i++) {
			// Thirty-six items; four RIGHT presses put the cursor on entry 32, which is on the
			// second page (pageOffset 1).
			Inventory.counts[6 + i] = 1;
		}
		openTab(0);
		presses(GameHarness.RIGHT, 4);
		assertEquals(32, getInt("selectedItem"));
		assertEquals(1, getInt("pageOffset"));
		assertShows(MainMenuScreen2.equipmentItems[32].name);
		close();
	}

	@Test
	public void c_theSuppliesTabSetsThePotionTheKeysTake() {
		clearBag();
		// With an empty supplies tab, 5 only yields a message.
		openTab(1);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("无道具", GameHarness.takeMessage());
		close();
		Inventory.counts[0] = 5;
		Inventory.counts[2] = 3;
		openTab(1);
		// Only indices 0 and 2 are stocked, so list entry 1 is item 2, which becomes hpPotionSlot
		// 2.
		select(1);
		GameHarness.press(GameHarness.FIRE);
		assertShows("是否使用造化丹");
		GameHarness.press(GameHarness.FIRE);
		assertEquals("自动吃血设置成功", GameHarness.takeMessage());
		assertEquals(2, MainGame.instance.battleState.hpPotionSlot);
		close();
		Game.hero.health[0] = 10;
		// The '*' key uses the slot's potion: item 2 drops from 3 to 2, item 0 stays at 5, and HP
		// goes to 10 + 800 capped at max.
		GameHarness.press('*');
		assertEquals(2, Inventory.counts[2]);
		assertEquals(5, Inventory.counts[0]);
		assertEquals(Math.min(10 + 800, Game.hero.health[1]), Game.hero.health[0]);
	}

	@Test
	public void d_theShopSellsForGoldInTheChosenQuantity() {
		clearBag();
		Game.gold = 1000;
		openTab(2);
		GameHarness.frames(2);
		GameHarness.press(GameHarness.FIRE);
		// From quantity 1, two RIGHT presses give 3; at 50 gold each, 1000 − 150 = 850 remains.
		presses(GameHarness.RIGHT, 2);
		assertEquals(3, getInt("quantity"));
		GameHarness.press(GameHarness.FIRE);
		assertEquals("购买成功", GameHarness.takeMessage());
		assertEquals(3, Inventory.counts[0]);
		assertEquals(1000 - 3 * 50, Game.gold);
		Game.gold = 10;
		// The first 5 picks the item and the second buys; with 10 gold nothing changes.
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals("金币不足", GameHarness.takeMessage());
		assertEquals(3, Inventory.counts[0]);
		assertEquals(10, Game.gold);
		close();
	}

	@Test
	public void e_theStatusPageShowsTheHerosStats() {
		// Relies on map01's level 1 and on b leaving weapon 40 worn, hence 20 + 60 + 100.
		open(0);
		Board hero = Game.hero;
		assertShows("生命值|" + hero.health[0] + "-" + hero.health[1] + "|魔法值|" + hero.mp[0] + "-" + hero.mp[1] + "|怒气值|"
				+ hero.rage[0] + "-100|经验值|" + Game.exp + "-|" + hero.getNeededExperience() + "|等级|1|攻击力|" + hero.attackPower
				+ "|防御力|" + hero.defensePower + "|暴击率|" + hero.critRate + "|");
		assertEquals(20 + 60 + 100, hero.attackPower);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertFalse(((Boolean) get("inSubMenu")).booleanValue());
		close();
	}

	@Test
	public void f_theMissionPageShowsTheCurrentMission() {
		// Pressing 5 closes the mission page back to the menu's rows.
		open(3);
		assertShows("当前任务：镇守营寨|敌军趁夜");
		GameHarness.press(GameHarness.FIRE);
		assertFalse(((Boolean) get("inSubMenu")).booleanValue());
		close();
	}

	@Test
	public void g_theAchievementsPageMarksTheGoalsMetInSixCategories() {
		// These values are set before the page opens so it judges them. The four goals met add 40
		// points, and reopening must add none.
		Game.tutorialDone = true;
		Game.gold = 25000;
		Game.killCount = 100;
		int points = Game.achievementPoints;
		open(4);
		assertShows("达到等级|杀敌数量|攻占城池|获得神兵|达到10级|否|达到20级|否|");
		GameHarness.press(GameHarness.RIGHT);
		assertShows("杀死一百小兵|是|杀死二百小兵|否|");
		presses(GameHarness.RIGHT, 3);
		assertShows("拥有一万金币|是|拥有两万金币|是|拥有三万金币|否|");
		GameHarness.press(GameHarness.RIGHT);
		assertShows("攻占城池|获得神兵|获取财富|累计消费|消费累计4元|否|");
		GameHarness.press(GameHarness.DOWN);
		presses(GameHarness.RIGHT, 6);
		assertShows("消费累计14元|否|");
		// kills 1, the own city 1, wealth 2
		assertEquals(points + 40, Game.achievementPoints);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		open(4);
		assertShows("达到等级|杀敌数量|攻占城池|获得神兵|达到10级|否|");
		assertEquals("each goal counts once", points + 40, Game.achievementPoints);
		close();
	}

	/** In the mall, item on the row, with 5. */
	private static void mall(int item) {
		// Up to five RIGHT presses move cursorRow to the item.
		for (int i = 0; i < 5 && getInt("cursorRow") != item; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
	}

	@Test
	public void h_theMallsOffersOpenTheBillingScreenAndGrantNothingUnpaid() {
		// On the field, the right soft key opens the mall only after the tutorial; there it sets
		// screenMode 2 instead of the pages' 0.
		Game.tutorialDone = false;
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertEquals("before the tutorial", "暂时不能使用此功能", GameHarness.takeMessage());
		Game.tutorialDone = true;
		Game.gold = 10;
		GameHarness.press(GameHarness.RIGHT_SOFT);
		waitForScene(menu());
		assertEquals(2, Game.screenMode);
		// With purchaseEnabled false, items 0 to 3 report that they are not activated, and item 4
		// reports the spending so far.
		for (int item = 0; item < 4; item++) {
			mall(item);
			assertEquals("功能未激活", GameHarness.takeMessage());
		}
		mall(4);
		assertEquals("未达到，目前消费0元，下级消费满4元。", GameHarness.takeMessage());
		Game.purchaseEnabled = true;
		int level = Game.hero.level;
		// Each offer opens the billing screen; declining it returns to the mall.
		for (int item = 1; item < 4; item++) {
			mall(item);
			GameHarness.declineBilling();
			assertSame(menu(), MainGame.instance.currentState);
		}
		// Item 0 leads to a chest costing 50,000 gold; with 10 gold the game offers to buy gold,
		// which is also declined, and nothing is granted.
		mall(0);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(15);
		GameHarness.press(GameHarness.FIRE);
		assertShows("是否花费5万金币,开启幸运宝箱！");
		GameHarness.press(GameHarness.FIRE);
		assertShows("金币不足,是否购买金币?");
		GameHarness.press(GameHarness.FIRE);
		GameHarness.declineBilling();
		assertEquals(10, Game.gold);
		assertEquals(level, Game.hero.level);
		assertFalse(Game.permanentAwaken);
		assertEquals(0, Game.points);
		close();

		// the divine weapon offered by script command 32
		GameHarness.runScript(ControlState.NATIVE, new int[] { 32, 41, 41 });
		GameHarness.declineBilling();
		assertEquals(40, Inventory.equipped[0]);
		assertFalse(Game.flags[1]);
		assertEquals(0, Game.points);

		// script command 23 then takes the worn weapon, and leaves the stock at index 40 (equipment 34)
		Inventory.counts[40] = 2;
		GameHarness.runScript(ControlState.NATIVE, new int[] { 23 });
		// The script's effect is awaited by polling rather than assumed after the call returns.
		GameHarness.waitUntil(new GameHarness.Condition() {
			public boolean holds() {
				return Inventory.equipped[0] == -1;
			}
		}, 5000);
		assertEquals(2, Inventory.counts[40]);
		// Purchases are disabled again and the field is settled so the next test starts with the
		// field free.
		Game.purchaseEnabled = false;
		GameHarness.settle();
	}

	@Test
	public void i_theSystemPageResumesSetsSoundShowsHelpAndReturnsToTheMainMenu() {
		// On the system page, two RIGHT presses and 5 open the sound prompt.
		open(5);
		presses(GameHarness.RIGHT, 2);
		GameHarness.press(GameHarness.FIRE);
		assertShows("开启或关闭声音");
		GameHarness.press(GameHarness.FIRE);
		assertTrue(Game.soundOn);
		assertEquals("1", MusicPlayer.currentTrack);
		Object music = GameHarness.field(MainGame.instance, "musicPlayer");
		// 400 is the STARTED state of the media Player, so the menu music is playing.
		assertEquals(400, ((javax.microedition.media.Player) GameHarness.field(music, "player")).getState());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertFalse(Game.soundOn);
		// Pressing 5 reopens the prompt; the right soft key turns sound off and stops the player.
		assertTrue(((javax.microedition.media.Player) GameHarness.field(music, "player")).getState() != 400);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertShows("帮助|");
		String[] help = (String[]) get("helpLines");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < help.length; i++) {
			b.append(help[i]);
		}
		assertTrue(b.toString().indexOf("5键：确定，对话和释放普通攻击") >= 0);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		// The right soft key leaves help and returns phase to 0.
		assertEquals(0, getInt("phase"));
		presses(GameHarness.LEFT, 3);
		GameHarness.press(GameHarness.FIRE);
		waitForScene(MainGame.instance.battleState);
		open(5);
		presses(GameHarness.LEFT, 1);
		GameHarness.press(GameHarness.FIRE);
		assertShows("是否返回主菜单");
		// Declining the return-to-main-menu question stays in the menu; two presses of 5 then
		// confirm it.
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertSame(menu(), MainGame.instance.currentState);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		waitForScene(MainGame.instance.mainMenuState);
		// Replays the main menu's start screens so the list is up again.
		GameHarness.toMainMenu(false);
		assertEquals(0, MainGame.instance.mainMenuState.subState);
	}
}
