/*
 * Runs the battle field screen: update() advances one frame of logic for the current static state
 * (0 for play, 1 for the death prompt), and render() draws the matching view. While
 * Boss.exitReached is set, both methods instead run the post-boss chest spinner, whose chestState
 * steps update() moves through and render() draws. In play, update() moves actors, fires map
 * trigger events, applies move, attack, skill and potion keys, and resolves a chest purchase that
 * showChestPrompt() opened. render() draws the map, messages, combo counter, boss bars, chest
 * prompt and fade. resetHeroes(), load() and updateHeroes() all rebuild the party chain through
 * setMainHero(), and loadResources() must run before paintHud() or release().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state and messages are static, so any instance of this scene shares them and they keep their
 * values across instances.
 */
public final class BattleScene implements Scene {

	public MainGame canvas;
	public GameMap map;
	/**
	 * Index into heroes of the party leader; save() and load() store it, and setMainHero()
	 * rebuilds the follow chain from it.
	 */
	private int mainHeroIndex;
	private Board[] heroes;
	public HeroController heroController;

	/**
	 * 0 runs the field and 1 the death prompt; both the revive and the return to menu in update()
	 * set it back to 0.
	 */
	public static int state;

	private Animation uiSheetLeft;
	private Animation uiSheetMid;
	private Animation uiSheetRight;
	private Animation bossHpSheet;

	/**
	 * Hotspots of frame 0 of the left HUD sheet. Indexes read here: 0 to 2 are the HP, MP and EXP
	 * bars, 3 the level text, 4 the rage gauge, 5 the combo box, 8 to 11 the skill cooldown cells
	 * and 14 to 17 their labels.
	 */
	private Hotspot[] barRects; // HP/MP/EXP/阶数

	private Image hpBarImage;
	private Image expBarImage;
	private Image mpBarImage;
	private Image bossHpImage;
	private Image skillCdImage;
	public Animation iconSheet;

	/**
	 * Frame of uiSheetRight drawn as the rage gauge; paintHud() picks it anew each call from
	 * rage[0], in the range 8 to 15.
	 */
	private int rageFrame = 8;
	private int baseFrame = rageFrame;
	private int sealFrameA = baseFrame + 1;
	private int sealFrameB = sealFrameA + 1;
	private int sealFrameC = sealFrameB + 1;
	private int sealFrameD = sealFrameC + 1;
	private int sealFrameE = sealFrameD + 1;

	/**
	 * Holds at most three Message objects; addMessage() drops the oldest first and drawMessages()
	 * removes expired ones.
	 */
	public static Vector messages = new Vector();

	/**
	 * Hotspots of the boss HP layout, taken from frame 0 when one boss is on screen and frame 1
	 * otherwise. Entries 0 and 1 are bars and 1 to 3 are name positions, as chosen by render().
	 */
	private Hotspot[] enemyBarRects; // 名字/HP

	/**
	 * Boss actors added through addTarget(); updateBossTargets() casts every entry to Boss and
	 * drops those whose health reaches 0.
	 */
	private Vector targets = new Vector();
	private int visibleTargetCount;
	/**
	 * Index in targets of the last living boss found on screen by updateBossTargets(); render()
	 * uses it when exactly one is visible.
	 */
	private int targetIndex;
	private int heroCount = 1;
	private String[] introLines;
	private static String reviveText = "是否原地满血复活";
	private int introX;
	private int introY;
	private int introLineSpacing;
	/**
	 * startFade() sets fadeCount to 4 and paintFade() counts it down once per drawn frame;
	 * fadeMode 0 draws a shrinking number of fog layers, any other mode a growing number and then
	 * black.
	 */
	private int fadeMode;
	public int fadeCount;
	private Image fogImage;
	/**
	 * 0 shows nothing, 1 draws slanted streaks with small arcs, 2 plays the UI_13 sheet and 3
	 * draws a tiled fog with drifting puffs; setWeather() switches it.
	 */
	public int effectType;
	public int effectCount;
	private int effectArg;
	/**
	 * Streak count (effectCount * 10) for type 1, or puff count (effectCount * 2) for type 3.
	 */
	private int particleCount;
	private int dropMinLength;
	private int dropRange;
	private int dropSlant;
	/**
	 * Per-streak point and countdown for type 1; dropTimer runs 3, 2, 1, 0 and shapes the arc
	 * drawn at dropX/dropY.
	 */
	private int[] dropX;
	private int[] dropY;
	private int[] dropTimer;
	private Animation effectSheet;
	private Image fogBack;
	private Image fogPuffA;
	private Image fogPuffB;
	private int[] fogX;
	private int[] fogY;
	private boolean[] fogFlip;
	private int fogSpeed;
	/**
	 * Inventory slot of the potion used next, or -1 when none is chosen. HP potions are slots 0 to
	 * 2 and MP potions 3 to 5; a slot is dropped once its count hits 0.
	 */
	public int hpPotionSlot;
	public int mpPotionSlot;
	/**
	 * Auto-potion timers: the time HP or MP first fell below half, whether that hold is running,
	 * and whether a potion is due this frame.
	 */
	private long hpHoldStart;
	private long mpHoldStart;
	private boolean hpHolding;
	private boolean mpHolding;
	private boolean hpUsePending;
	private boolean mpUsePending;
	/**
	 * Spin speed of the chest pointer: it climbs 0 to 10 while starting and falls back to 1 while
	 * stopping.
	 */
	private int chestCounter;
	private int chestScroll;
	private String[] chestRewardNames;
	/**
	 * Reward rows: row 0 is gold ({-1, amount}, where -1 marks gold), row 1 a supply {slot, count}
	 * and row 2 equipment {slot}. rollChestRewards() fills in the amounts and slots.
	 */
	private int[][] chestRewardTable;
	private Integer[] chestRewardIds;
	private Integer[] chestRollArray;
	/**
	 * Reward rows (as Integer) drawn by the spinner and waiting for grantChestRewards(), which
	 * empties it.
	 */
	private Vector chestRolls;
	private boolean chestOpening;
	private boolean confirmingStop;
	/**
	 * 0 idle, 1 speeding up, 2 full speed, 3 slowing down, 4 showing the result, 6 asking to
	 * confirm the stop (with confirmingStop set).
	 */
	private int chestState;
	/**
	 * Running pointer position; render() shows cell chestSpin % 79 / 10 of the ring, one of 0 to
	 * 7.
	 */
	private int chestSpin;
	/**
	 * Draws left in this overlay; set to 3 when render() first loads the chest sheets, and the
	 * overlay closes once grantChestRewards() takes it to 0.
	 */
	private int chestRemaining;
	private Animation spinSheet;
	private Animation chestSheet;
	private Animation uiSheet;
	private Hotspot[] chestRects;
	private Animation confirmSheet;
	private Hotspot[] confirmRects;
	/**
	 * Set by showChestPrompt(); while true update() waits for a soft key and render() draws the
	 * yes/no box.
	 */
	boolean chestConfirmPending;
	/**
	 * Reward type -1 is gold; below 6 is a supply slot, and otherwise an equipment slot with index
	 * type - 6 in equipmentItems.
	 */
	private int chestRewardType;
	private int chestRewardAmount;
	private int chestCost;
	/**
	 * Index in map.actorList of the chest actor that is hidden once the purchase succeeds.
	 */
	private int chestItemSlot;

	/**
	 * Evicts from the front until fewer than three remain, so after the append the list holds at
	 * most three, newest last.
	 */
	public static void addMessage(Message message) {
		while (messages.size() >= 3)
			messages.removeElementAt(0);
		messages.addElement(message);
	}

	/**
	 * Ages each shown message once per call; after 20 draws it turns inactive and is removed on
	 * that same pass. Index 0 sits lowest, 50 px above the bottom, and each later one a font line
	 * higher, right-aligned to the screen edge (anchor 36 is BOTTOM|LEFT).
	 */
	private static void drawMessages(Graphics graphics) {
		// The bound is recomputed on every pass, so it shrinks as messages are removed inside the
		// loop.
		for (int index = 0; index < (messages.size() >= 3 ? 3 : messages
				.size()); index++) {
			Message show = (Message) messages.elementAt(index);
			if (show.active) {
				show.age++;
				if (show.age >= 20)
					show.active = false;
			}
			if (show.active) {
				String msg = show.text;
				int xpos = Game.screenWidth - GameConfig.font.stringWidth(msg);
				int yBase = Game.screenHeight - (GameConfig.fontHeight + 1) * index
						- 50;
				Utils.drawBorderedString(msg, xpos, yBase, 36, graphics,
						4854016, 16769154, 4);
			} else {
				// Stepping the index back makes the next message, which has slid into this
				// position, be checked too.
				messages.removeElementAt(index--);
			}
		}
	}

	/**
	 * Counts living bosses whose position lies inside the current view rectangle, remembers the
	 * last one in targetIndex and removes dead ones. It then picks the one-boss or two-boss layout
	 * and sets Game.bossBarVisible, which render() reads right after.
	 */
	private void updateBossTargets() {
		int visibleCount = 0;
		for (int index = 0; index < targets.size(); index++) {
			Boss boss = (Boss) targets.elementAt(index);
			// Position is taken relative to map.viewX/viewY and must fall within 0 to the screen
			// size on both axes, edges included.
			if (boss.visible && boss.health[0] > 0
					&& boss.posX - map.viewX >= 0
					&& boss.posX - map.viewX <= Game.screenWidth
					&& boss.posY - map.viewY >= 0
					&& boss.posY - map.viewY <= Game.screenHeight) {
				visibleCount++;
				targetIndex = index;
			}
			// A boss counted above has health above 0, so it is never both counted and removed in
			// the same pass; index-- keeps the scan aligned after the removal.
			if (boss.health[0] <= 0) {
				targets.removeElementAt(index--);
			}
		}
		if (visibleCount > 0) {
			// Loaded on first need and kept until release() drops it.
			if (bossHpImage == null) {
				bossHpImage = Utils.loadImage("/UI_BossHp.png");
			}
			if (visibleCount == 1) {
				AnimFrame frame = bossHpSheet.getFrame(0);
				enemyBarRects = frame.hotspots;
			} else {
				AnimFrame frame = bossHpSheet.getFrame(1);
				enemyBarRects = frame.hotspots;
			}
			visibleTargetCount = visibleCount;
			Game.bossBarVisible = true;
		} else {
			Game.bossBarVisible = false;
		}
	}

	/**
	 * Entries are later cast to Boss, so only Boss actors belong here.
	 */
	public final void addTarget(Actor actor) {
		targets.addElement(actor);
	}

	public final void clearTargets() {
		targets.removeAllElements();
	}

	/**
	 * Builds the HeroController and GameMap around this scene and resets the static state to 0;
	 * heroes stay null until resetHeroes().
	 */
	public BattleScene(MainGame canvas) {
		introLines = new String[] { "这里不应该属于骄傲的您", "战神是永远不死的", "赶快回到属于您的战场", "纵横天下，一统江山吧" };
		fadeMode = 0;
		fadeCount = 0;
		// The tile used by paintFade(), loaded once for the life of the scene.
		fogImage = Utils.loadImage("/fog");
		hpPotionSlot = -1;
		mpPotionSlot = -1;
		hpHoldStart = 0L;
		mpHoldStart = 0L;
		hpHolding = false;
		mpHolding = false;
		hpUsePending = false;
		mpUsePending = false;
		chestCounter = 0;
		chestRewardNames = new String[] { "金币 ", "药品", "装备" };
		// Only the -1 in row 0 is fixed; rollChestRewards() overwrites the amounts and slots
		// before each use.
		chestRewardTable = new int[][] { { -1, 0 }, { 0, 0 }, { 0, 1 } };
		chestRolls = new Vector();
		chestOpening = false;
		chestState = 0;
		this.canvas = canvas;
		heroController = new HeroController(this);
		map = new GameMap(this);
		state = 0;
	}

	/**
	 * Returns null until resetHeroes() has created the party.
	 */
	public final Actor getMainHero() {
		return heroes == null ? null : heroes[mainHeroIndex];
	}

	/**
	 * Makes heroes[index] the leader (behavior 0, no parent) and chains every other hero, in array
	 * order, behind the one before it with behavior 4. Example with three heroes and index 1: hero
	 * 0 follows hero 1, then hero 2 follows hero 0. Game.hero and Game.heroIndex are pointed at
	 * the new leader.
	 */
	public final void setMainHero(int index) {
		if (GameConfig.debug)
			System.out.println("==================setMainHero " + index);
		mainHeroIndex = index;
		Actor leader = heroes[index];
		leader.visible = true;
		leader.setBehavior(0);
		leader.setParent((Actor) null);
		for (int i = 0; i < heroes.length; i++) {
			if (index != i) {
				if (GameConfig.debug)
					System.out.println(heroes[i].name + " follow "
							+ leader.name);
				heroes[i].setBehavior(4);
				heroes[i].setParent(leader);
				// Moving the chain tail makes the next hero follow this one, not the leader.
				leader = heroes[i];
			}
		}
		Game.heroIndex = index;
		Game.hero = heroes[index];
	}

	/**
	 * Actions 2, 3 and 10 or above block the skill keys in update().
	 */
	private boolean isHeroBusy() {
		return Game.hero.action == 2 || Game.hero.action == 3
				|| Game.hero.action >= 10;
	}

	public final void update() {
		switch (state) {
		case 0:
			// The chest overlay takes over the whole frame: the break after it skips actors,
			// events and hero input.
			if (Boss.exitReached) {
				if (!confirmingStop) {
					// Idle: left soft starts the spin, right soft leaves the overlay and frees its
					// sheets.
					if (chestState == 0) {
						if (Game.leftSoftPressed()) {
							chestState = 1;
							Game.clearKeys();
						} else if (Game.rightSoftPressed()) {
							Boss.exitReached = false;
							releaseChestSheets();
							Game.clearKeys();
						}
					} else if (chestState == 2) {
						// Spinning: left soft asks to confirm the stop; right soft cancels back to
						// idle and zeroes the speed.
						if (Game.leftSoftPressed()) {
							chestState = 6;
							confirmingStop = true;
							Game.clearKeys();
						} else if (Game.rightSoftPressed()) {
							chestState = 0;
							chestCounter = 0;
							Game.clearKeys();
						}
					} else if (chestState == 4) {
						if (Game.leftSoftPressed()) {
							chestState = 1;
							Game.clearKeys();
						} else if (Game.rightSoftPressed()) {
							chestState = 0;
							chestCounter = 0;
							Game.clearKeys();
						}
					}
				} else if (chestState == 6) {
					if (Game.leftSoftPressed()) {
						chestState = 3;
						rollChestRewards();
						confirmingStop = false;
						Game.clearKeys();
					} else if (Game.rightSoftPressed()) {
						chestState = 2;
						confirmingStop = false;
						Game.clearKeys();
					}
				}

				// Speeding up adds 0, 1, ..., 9 over ten frames (45 in all) and then moves to full
				// speed, which adds 10 per frame. Slowing down adds 10, 9, ... and lowers the
				// speed until it reaches 1.
				if (chestState == 1) {
					if (chestCounter < 10) {
						chestSpin = chestSpin + chestCounter;
						chestCounter++;
					} else {
						chestState = 2;
						chestSpin = chestSpin + chestCounter;
					}
				} else if (chestState == 2) {
					chestSpin = chestSpin + chestCounter;
				} else if (chestState == 3) {
					if (chestCounter > 1) {
						chestSpin = chestSpin + chestCounter;
						chestCounter--;
					} else {
						// The reward row comes from its own random roll, not from the cell the
						// pointer stops on: rolls up to 5 give gold, 6 to 8 a supply, and higher
						// an equipment item.
						chestState = 4;
						int rewardIndex;
						int roll = Utils.randomRange(0, 10);
						if (roll <= 5) {
							rewardIndex = 0;
						} else if (roll > 5 && roll <= 8) {
							rewardIndex = 1;
						} else {
							rewardIndex = 2;
						}
						chestRolls.addElement(new Integer(rewardIndex));
						switch (rewardIndex) {
						case 1:
							// Supply names are indexed by the slot in row 1; equipment names by
							// row 2's slot minus 6, because equipment counts start at slot 6.
							GameCommands.addMessage(chestRewardNames[1] + ":"
									+ MainMenuScreen2.supplyItems[chestRewardTable[1][0]].name
									+ "," + chestRewardTable[1][1] + "个", true);
							break;

						case 2:
							GameCommands.addMessage(chestRewardNames[2] + ":"
									+ MainMenuScreen2.equipmentItems[chestRewardTable[2][0] - 6].name,
									true);
							break;

						default:
							GameCommands.addMessage(chestRewardNames[0] + ":"
									+ chestRewardTable[0][1], true);
							break;
						}
						// chestOpening guards against granting the queue twice;
						// grantChestRewards() clears it again.
						if (!chestOpening) {
							chestOpening = true;
							grantChestRewards();
						}
					}
				}
				break;
			}
			// Modal purchase prompt: left soft confirms, right soft cancels and hides the box, and
			// any other key leaves it pending for the next frame.
			if (chestConfirmPending) {
				if (!Game.leftSoftPressed()) {
					if (Game.rightSoftPressed()) {
						chestConfirmPending = false;
						canvas.saveSystem.hide();
						Game.clearKeys();
					}
					break;
				}
				// When gold is short, the prompt stays pending: either a message is shown and
				// update() returns, or canvas.startAction(2) runs when Game.purchaseEnabled is
				// set.
				if (chestCost > 0) {
					if (Game.gold < chestCost) {
						if (!Game.purchaseEnabled) {
							GameCommands.addMessage("金币不足", true);
							return;
						}
						canvas.startAction(2);
						break;
					}
					Game.gold = Game.gold - chestCost;
				}
				// Gold is capped at 9999999; item counts below slot 50 are capped at 99. Types
				// below 6 report a count, and others report the equipment name at type - 6.
				switch (chestRewardType) {
				case -1:
					Game.gold = Game.gold + chestRewardAmount;
					if (Game.gold >= 9999999) {
						Game.gold = 9999999;
					}
					GameCommands.addMessage("金币:" + chestRewardAmount, true);
					break;

				default:
					if (chestRewardType < 50) {
						Inventory.counts[chestRewardType] = Inventory.counts[chestRewardType]
								+ chestRewardAmount;
						if (Inventory.counts[chestRewardType] >= 99) {
							Inventory.counts[chestRewardType] = 99;
						}
					}
					if (chestRewardType < 6) {
						GameCommands.addMessage("获得:"
								+ MainMenuScreen2.supplyItems[chestRewardType].name
								+ "," + chestRewardAmount + "个", true);
					} else {
						GameCommands.addMessage("获得:"
								+ MainMenuScreen2.equipmentItems[chestRewardType - 6].name,
								true);
					}
					break;
				}
				chestConfirmPending = false;
				canvas.saveSystem.hide();
				((Actor) map.actorList.get(chestItemSlot)).visible = false;
				Game.clearKeys();
				break;
			}
			// A weapon whose equipped value is 40 or more and whose durability entry (value - 40)
			// is 0 is taken off and returned to the bag. Its stats are removed before a
			// replacement is looked for.
			if (Inventory.equipped[0] >= 40
					&& Game.weaponDurability[Inventory.equipped[0] - 40] == 0) {
				if (Inventory.equipped[0] != -1) {
					Inventory.counts[6 + Inventory.equipped[0]]++;
					MainMenuScreen2.removeEquipStats(Inventory.equipped[0]);
				}
				int replacementSlot = -1;
				// Keeps the last slot from 6 to 15 that is owned and whose level rule passes, so
				// the highest tier wins. Example at level 25: slot 6 needs level above 1, 7 above
				// 11, 8 above 21 and 9 above 31, so slot 8 is chosen if owned.
				for (int i = 6; i <= 15; i++) {
					if (Inventory.counts[i] >= 1
							&& Game.hero.level > 1 + (i - 6) * 10)
						replacementSlot = i;
				}

				if (replacementSlot != -1) {
					Board.swapEquipment(0, Inventory.equipped[0], replacementSlot - 6);
					Inventory.equipped[0] = replacementSlot - 6;
					MainMenuScreen2.applyEquipStats(Inventory.equipped[0]);
					Inventory.counts[replacementSlot]--;
				} else {
					// No replacement: the slot is emptied (-1) and the weapon bonus is cleared
					// before the stats are recalculated.
					Board.swapEquipment(0, Inventory.equipped[0], -1);
					Inventory.equipped[0] = -1;
					Game.hero.clearWeaponBonus();
					Game.hero.recalcStats();
				}
				GameCommands.addMessage("武器损坏,请修理武器", true);
				Game.clearKeys();
			}
			// Invincibility lasts 50 update frames from when it was set.
			if (Game.invincible) {
				Game.invincibleTimer++;
				if (Game.invincibleTimer >= 50) {
					Game.invincible = false;
					Game.invincibleTimer = 0;
				}
			}
			// On the first frame of rage mode, rage is filled to 100, the hero goes idle and entry
			// 21 of the sprite's frame table is set up. rageState 1 keeps this from repeating.
			// After rage mode ends, 200 more frames pass before entry 21 is cleared and rageState
			// returns to 0.
			if (Game.rageMode) {
				if (Game.rageState == 0) {
					Game.hero.rage[0] = 100;
					Game.hero.setAction((byte) 0);
					Game.hero.sprite.advance(0 + Game.hero.getDirection(), -1);
					Board.lastSkill = -1;
					Game.hero.sprite.setupEntry(Game.hero.sprite.frameTable, 21, 59,
							13, 50, 1, 1, 1, -1, 1, -1, Game.hero.sprite, 1);
					Game.rageState = 1;
					Game.hero.refreshAppearance();
				}
			} else if (Game.rageState == 1) {
				Game.rageTimer++;
				if (Game.rageTimer >= 200) {
					Game.rageTimer = 0;
					Game.hero.sprite.frameTable[21][7] = 0;
					Game.rageState = 0;
					Game.hero.refreshAppearance();
				}
			}
			// The map only updates while the camera is not scrolling; actors move either way.
			if (Game.cameraDX == 0 && Game.cameraDY == 0)
				map.update();
			updateActors();
			if (Game.inputEnabled) {
				// Events are tested in list order and the first that fires ends the scan, so at
				// most one triggers per frame.
				for (int index = 0; index < map.events.size(); index++) {
					TriggerEvent event = (TriggerEvent) map.events
							.elementAt(index);
					if (getMainHero().isControllable()
							&& event.checkTrigger(this)) {
						break;
					}
				}

				Actor hero = Game.hero;
				if (hero.moved)
					map.centerOn(hero.posX, hero.posY);

				if (Game.autoPotion) {
					autoUsePotions();
				}

				// 主角移动
				if (Game.upPressed()) {
					if (Game.hero.action <= 3)
						heroes[mainHeroIndex].moveUp(map, true);
					break;
				} else if (Game.downPressed()) {
					if (Game.hero.action <= 3)
						heroes[mainHeroIndex].moveDown(map, true);
					break;
				} else if (Game.leftPressed()) {
					if (Game.hero.action <= 3)
						heroes[mainHeroIndex].moveLeft(map, true);
					break;
				} else if (Game.rightPressed()) {
					if (Game.hero.action <= 3 && !Game.actionLocked)
						heroes[mainHeroIndex].moveRight(map, true);
					break;
				}

				// 主角攻击
				if (Game.firePressed()) {
					if (Game.hero.action != 2 && Game.hero.action != 3
							&& Game.hero.action <= 15
							&& Board.attackCooldown <= 0 && !Game.actionLocked)
						heroes[mainHeroIndex].attack();
					break;
				} else if (Game.skill1Pressed()) {
					if (isHeroBusy()) {
						Game.clearKeys();
						break;
					}
					heroes[mainHeroIndex].castSkill1();
				} else if (Game.skill2Pressed()) {
					if (isHeroBusy()) {
						Game.clearKeys();
						break;
					}
					heroes[mainHeroIndex].castSkill2();
				} else if (Game.skill3Pressed()) {
					if (isHeroBusy()) {
						Game.clearKeys();
						break;
					}
					heroes[mainHeroIndex].castSkill3();
				} else if (Game.skill4Pressed()) {
					if (isHeroBusy()) {
						Game.clearKeys();
						break;
					}
					// Skill 4 also waits for the attack cooldown; while cooling, control falls
					// through to clearKeys() below.
					if (Board.attackCooldown <= 0) {
						heroes[mainHeroIndex].castSkill4();
						break;
					}
				} else if (Game.skill5Pressed()) {
					if (isHeroBusy()) {
						Game.clearKeys();
						break;
					}
					heroes[mainHeroIndex].castSkill5();
				} else if (Game.leftSoftPressed()) {
					// Left soft opens the save system in screen mode 0; right soft opens it in
					// mode 2, but only after Game.tutorialDone is set.
					if (Game.hero.action < 99) {
						Game.screenMode = 0;
						canvas.setGameState(canvas.saveSystem, -1, false,
								true, true);
					}
				} else if (Game.rightSoftPressed()) {
					if (Game.hero.action < 99) {
						if (!Game.tutorialDone) {
							GameCommands.addMessage("暂时不能使用此功能", true);
						} else {
							Game.screenMode = 2;
							canvas.setGameState(canvas.saveSystem, -1, false,
									true, true);
						}
					}
				} else if (Game.hpPotionPressed()) {
					if (Game.hero.action < 99) {
						if (Game.hero.health[0] >= Game.hero.health[1]) {
							addMessage(new Message(101, -1));
							Game.clearKeys();
							break;
						}
						if (hpPotionSlot == -1) {
							for (int i = 0; i <= 2; i++) {
								if (Inventory.counts[i] > 0) {
									hpPotionSlot = i;
									break;
								}
							}
						}
						if (hpPotionSlot != -1) {
							Game.hero.health[0] = Game.hero.health[0]
									+ MainMenuScreen2.supplyItems[hpPotionSlot].hpRestore;
							Inventory.counts[hpPotionSlot]--;
							if (Inventory.counts[hpPotionSlot] == 0) {
								hpPotionSlot = -1;
							}
							if (Game.hero.health[0] >= Game.hero.health[1]) {
								Game.hero.health[0] = Game.hero.health[1];
							}
							Game.clearKeys();
							break;
						}
						GameCommands.addMessage("行囊里没有血瓶了", true);
					}
				} else {
					// Reached only when no other key matched; without the MP key update() returns
					// here.
					if (!Game.mpPotionPressed())
						return;
					// Same rule as the HP potion, but on mp with slots 3 to 5.
					if (Game.hero.action < 99) {
						if (Game.hero.mp[0] >= Game.hero.mp[1]) {
							addMessage(new Message(102, -1));
						} else {
							if (mpPotionSlot == -1) {
								for (int i = 3; i <= 5; i++) {
									if (Inventory.counts[i] > 0) {
										mpPotionSlot = i;
										break;
									}
								}
							}
							if (mpPotionSlot == -1) {
								GameCommands.addMessage("行囊里没有蓝瓶了", true);
							} else {
								Game.hero.mp[0] = Game.hero.mp[0]
										+ MainMenuScreen2.supplyItems[mpPotionSlot].mpRestore;
								Inventory.counts[mpPotionSlot]--;
								if (Inventory.counts[mpPotionSlot] == 0) {
									mpPotionSlot = -1;
								}
								if (Game.hero.mp[0] >= Game.hero.mp[1]) {
									Game.hero.mp[0] = Game.hero.mp[1];
								}
							}
						}
					}
				}
				Game.clearKeys();
			}
			break;

		// The world keeps moving behind the death prompt. Left soft revives for 50000 gold with
		// full HP and MP, action 16 and invincibility, or calls canvas.startAction(5) when gold is
		// short. Right soft opens the main menu at state 3.
		case 1:
			if (Game.cameraDX == 0 && Game.cameraDY == 0)
				map.update();
			updateActors();
			if (Game.leftSoftPressed()) {
				if (Game.gold >= 50000) {
					Game.gold = Game.gold - 50000;
					Game.invincible = true;
					Game.hero.dead = false;
					Game.hero.setAction((byte) 16);
					Game.hero.health = Game.hero.fullHp();
					Game.hero.mp = Game.hero.fullMp();
					state = 0;
				} else {
					canvas.startAction(5);
				}
				Game.clearKeys();
				return;
			}
			if (Game.rightSoftPressed()) {
				canvas.setGameState(canvas.mainMenuState, -1, true, true,
						true);
				canvas.mainMenuState.ready = false;
				canvas.mainMenuState.state = 3;
				canvas.mainMenuState.subState = 0;
				state = 0;
				Game.clearKeys();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Walks the map's linked actor list from head through next, moving each actor once.
	 */
	private void updateActors() {
		for (Actor actor = map.actorList.head; actor != null; actor = actor.next)
			actor.move(map);
	}

	/**
	 * Centres the text block on its widest line: (screenWidth - maxWidth) >> 1, since - binds
	 * before >>. Example: a 240 px screen with a 180 px line gives x = 30. It also clears
	 * Game.rageState.
	 */
	public final void initDeathScreen() {
		int maxWidth = 0;
		for (int index = 0; index < introLines.length; index++) {
			if (maxWidth < GameConfig.font.stringWidth(introLines[index]))
				maxWidth = GameConfig.font.stringWidth(introLines[index]);
		}
		introX = Game.screenWidth - maxWidth >> 1;
		introY = 15;
		introLineSpacing = GameConfig.fontHeight + 3;
		Game.rageState = 0;
	}

	public final void render(Graphics graphics) {
		switch (state) {
		case 0:
			graphics.setColor(0);
			graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			// The chest sheets load on the first overlay frame and set chestRemaining to 3.
			// Leaving the overlay or using the last draw releases them, so the next overlay loads
			// them again and resets the count.
			if (Boss.exitReached) {
				if (chestSheet == null) {
					chestSheet = new Animation("/J_01");
					chestRects = chestSheet.getFrame(4).hotspots;
					spinSheet = new Animation("/J_01");
					uiSheet = new Animation("/UI_01");
					rollChestRewards();
					uiSheet.setupEntry(uiSheet.frameTable, 0, 0, 0, 0, 0, 0, 1,
							-1, 1, -1, Game.hero.sprite, 0);
					if (confirmSheet == null) {
						confirmSheet = new Animation("/UI_09");
						confirmRects = confirmSheet.getFrame(0).hotspots;
					}
					chestRemaining = 3;
				}

				graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				// Hotspots of frame 4: 0 to 7 are the pointer cells, 8 the hero's foot point, 9
				// and 10 the two soft key labels and 11 the scrolling text box.
				chestSheet.getFrame(4).draw(graphics, Game.offsetX, Game.offsetY);
				Animation.drawEntry(uiSheet.frameTable[0],
						Game.offsetX + chestRects[8].x + chestRects[8].width / 2,
						Game.offsetY + chestRects[8].y + chestRects[8].height,
						graphics, Game.hero.sprite);
				graphics.setClip(chestRects[11].x + Game.offsetX,
						chestRects[11].y + Game.offsetY, chestRects[11].width,
						chestRects[11].height);
				// The help text scrolls up 1 px per frame inside box 11 and jumps from -180 back
				// to 100.
				chestScroll--;
				if (chestScroll < -180) {
					chestScroll = 100;
				}

				TextDrawer.draw(graphics,
						"在每次BOSS战结束后，会给予您三次抽取宝箱的机会，点击左软键开启，然后再次点击左软键停止。",
						chestRects[11].x + Game.offsetX,
						chestRects[11].y + Game.offsetY + chestScroll, 14, 14,
						10, 0, 0, chestRects[11].width);
				graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

				// chestSpin % 79 lies in 0 to 78, and / 10 turns it into cells 0 to 7. Example:
				// 123 % 79 = 44, which gives cell 4.
				spinSheet.getFrame(5).draw(graphics,
						chestRects[chestSpin % 79 / 10].x + Game.offsetX,
						chestRects[chestSpin % 79 / 10].y + Game.offsetY);
				if (chestState == 0) {
					TextDrawer.draw(graphics, "开启",
							chestRects[9].x + Game.offsetX,
							chestRects[9].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[9].width);
					TextDrawer.draw(graphics, "返回",
							chestRects[10].x + Game.offsetX,
							chestRects[10].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[10].width);
				} else if (chestState == 2) {
					TextDrawer.draw(graphics, "停止",
							chestRects[9].x + Game.offsetX,
							chestRects[9].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[9].width);
					TextDrawer.draw(graphics, "返回",
							chestRects[10].x + Game.offsetX,
							chestRects[10].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[10].width);
				} else if (chestState == 4) {
					TextDrawer.draw(graphics, "开启",
							chestRects[9].x + Game.offsetX,
							chestRects[9].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[9].width);
					TextDrawer.draw(graphics, "返回",
							chestRects[10].x + Game.offsetX,
							chestRects[10].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[10].width);
				} else if (chestState == 6) {
					drawConfirm(graphics, "开启奖励宝箱,剩余" + chestRemaining
							+ "次机会.");
					TextDrawer.draw(graphics, "停止",
							chestRects[9].x + Game.offsetX,
							chestRects[9].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[9].width);
					TextDrawer.draw(graphics, "返回",
							chestRects[10].x + Game.offsetX,
							chestRects[10].y + Game.offsetY, 14, 14, 10, 0, 0,
							chestRects[10].width);
				}
				break;
			}
			// Draw order: map, messages, event rectangles in verbose mode, alert, combo, boss
			// bars, purchase box, and the fade last so it covers the rest.
			map.render(graphics, 0, 0, true);
			drawMessages(graphics);
			if (GameConfig.verbose) {
				for (int index = 0; index < map.events.size(); index++) {
					TriggerEvent event = (TriggerEvent) map.events
							.elementAt(index);
					int xOffset = map.viewX;
					int yOffset = map.viewY;
					graphics.setColor(-16776961);
					graphics.drawRect(event.area.x - xOffset,
							event.area.y - yOffset, event.area.width,
							event.area.height);
				}
			}
			// The alert animation plays only in alertState 1 and clears the state when it
			// finishes.
			if (Game.alertState != 0 && Game.alertState == 1) {
				Game.alertAnim.draw(graphics, Game.offsetX, Game.offsetY);
				Game.alertAnim.update();
				if (Game.alertAnim.isFinished()) {
					Game.alertState = 0;
				}
			}
			if (Game.comboState != -1) {
				paintCombo(graphics);
			}
			updateBossTargets();
			// One visible boss uses layout 0 with targetIndex. Otherwise layout 1 shows targets 0
			// and 1, and the layout frame is drawn only by the first call.
			if (Game.bossBarVisible) {
				if (visibleTargetCount == 1) {
					drawBossBar(graphics, targetIndex, 0, 0, 1, true);
				} else {
					drawBossBar(graphics, 0, 1, 0, 2, true);
					drawBossBar(graphics, 1, 1, 1, 3, false);
				}
			}
			if (chestConfirmPending) {
				if (chestCost <= 0) {
					canvas.saveSystem.renderMessageBox(graphics, "是否开启宝箱?");
				} else {
					canvas.saveSystem.renderMessageBox(graphics, "是否开花费" + chestCost
							+ "金币开启宝箱?");
				}
			}
			paintFade(graphics);
			break;

		case 1:
			paintDeathScreen(graphics);
			break;

		default:
			break;
		}
	}

	/**
	 * Ends any camera shake first so the prompt is drawn unshifted. Anchors follow MIDP: 20 is
	 * TOP|LEFT, 65 BASELINE|HCENTER, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT, which puts the two
	 * answers in the bottom corners where update() reads the left and right soft keys.
	 */
	private void paintDeathScreen(Graphics graphics) {
		if (Game.shakeTime > 0) {
			MainGame.endCameraShake(graphics);
			Game.shakeTime = 0;
			Game.shakePhase = 0;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		graphics.setFont(GameConfig.font);
		graphics.setColor(16777215);
		for (int index = 0; index < introLines.length; index++) {
			graphics.drawString(introLines[index], introX, introY + index
					* introLineSpacing, 20);
		}
		int xpos = Game.offsetX;
		int ypos = introY + introLines.length * introLineSpacing + 100;
		Game.hero.sprite.getFrame(72).draw(graphics, xpos, ypos);
		graphics.drawString(reviveText, Game.screenWidth >> 1, Game.screenHeight - 50, 65);
		graphics.drawString("是", 0, Game.screenHeight, 36);
		graphics.drawString("否", Game.screenWidth, Game.screenHeight, 40);
	}

	/**
	 * Starts a four-frame fade; paintFade() runs it down.
	 */
	public final void startFade(int mode) {
		fadeMode = mode;
		fadeCount = 4;
	}

	/**
	 * Tiles fogImage in 60 x 80 cells, with the counts found by integer division; for example 240
	 * x 320 gives 4 x 4 tiles. Mode 0 draws the tiling 4, 3, 2, 1 times over the frames. Other
	 * modes draw it 0, 1, 2, 3 times and then fill black on every later frame until the mode
	 * changes.
	 */
	private void paintFade(Graphics graphics) {
		int width = Game.screenWidth / 60;
		int height = Game.screenHeight / 80;
		if (fadeMode == 0) {
			if (fadeCount > 0) {
				for (int counter = 0; counter < fadeCount; counter++) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							graphics.drawImage(fogImage, x * 60, y * 80, 0);
						}
					}
				}
				fadeCount--;
				return;
			}
		} else {
			if (fadeCount > 0) {
				for (int i = 0; i < 4 - fadeCount; i++) {
					for (int k = 0; k < height; k++) {
						for (int l = 0; l < width; l++) {
							graphics.drawImage(fogImage, l * 60, k * 80, 0);
						}
					}
				}
				fadeCount--;
				return;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		}
	}

	/**
	 * Digits are right-aligned 17 px apart ending at the combo box's right edge: for count 12, '1'
	 * sits at edge - 34 and '2' at edge - 17. State 0 plays the intro; when a digit or the box
	 * finishes, it switches to a looping sequence (47 + digit, or 57, which also moves to state
	 * 1). The combo ends 4000 ms after comboStartTime.
	 */
	private static void paintCombo(Graphics graphics) {
		int digitXBase = Game.comboRect.x + Game.offsetX + Game.comboRect.width;
		int digitYBase = Game.comboRect.y + Game.offsetY + (Game.comboRect.height / 2);
		String countStr = new StringBuffer().append("").append(Game.comboCount).toString();
		if (Game.comboState == 0) {
			Game.comboAnim.draw(graphics, Game.offsetX, Game.offsetY);
			Game.comboAnim.update();
			for (int i = 0; i < countStr.length(); i++) {
				// Turns one decimal character into its 0 to 9 index into Game.comboDigits.
				int num = Integer.parseInt(new Character(countStr.charAt(i))
						.toString());
				Game.comboDigits[num].draw(graphics,
						digitXBase - (countStr.length() - i) * 17, digitYBase);
				Game.comboDigits[num].update();
				if (Game.comboDigits[num].isFinished()) {
					Game.comboDigits[num].setSequence(47 + num);
					Game.comboDigits[num].setRepeats(-1);
				}
			}
			if (Game.comboAnim.isFinished()) {
				Game.comboAnim.setSequence(57);
				Game.comboAnim.setRepeats(-1);
				Game.comboState = 1;
			}
		} else if (Game.comboState == 1) {
			Game.comboAnim.draw(graphics, Game.offsetX, Game.offsetY);
			Game.comboAnim.update();
			for (int i = 0; i < countStr.length(); i++) {
				int num = Integer.parseInt(new Character(countStr.charAt(i))
						.toString());
				Game.comboDigits[num].draw(graphics,
						digitXBase - (countStr.length() - i) * 17, digitYBase);
				Game.comboDigits[num].update();
			}
		}
		Game.comboNow = System.currentTimeMillis();
		if (Game.comboNow - Game.comboStartTime > 4000L) {
			Game.comboState = -1;
			Game.comboCount = 0;
			Game.comboStartTime = 0L;
			Game.comboNow = 0L;
		}
	}

	/**
	 * Frees the previous effect's data before building the new one, so switching type never leaves
	 * arrays of the old effect in use.
	 */
	public final void setWeather(int type, int count, int arg) {
		// release the resources of the previous effect
		switch (effectType) {
		case 1:
			dropX = null;
			dropY = null;
			dropTimer = null;
			break;

		case 2:
			if (effectSheet != null) {
				effectSheet.release();
				effectSheet = null;
			}
			break;

		case 3:
			fogX = null;
			fogY = null;
			fogFlip = null;
			fogBack = null;
			fogPuffA = null;
			fogPuffB = null;
			break;

		default:
			break;
		}
		this.effectType = type;
		this.effectCount = count;
		this.effectArg = arg;
		switch (this.effectType) {
		case 1:
			// Example: count 3 and arg 2 give 30 streaks, a length range of 30 - 2 * 5 = 20 and a
			// slant of 2.
			particleCount = effectCount * 10;
			dropMinLength = 10;
			dropRange = 30 - Math.abs(effectArg) * 5;
			dropSlant = effectArg;
			dropX = new int[particleCount];
			dropY = new int[particleCount];
			dropTimer = new int[particleCount];
			for (int i = 0; i < particleCount; i++) {
				// Random starting countdowns spread out when each streak lands.
				dropTimer[i] = Utils.randomInt() % 3;
			}
			break;

		case 2:
			effectSheet = new Animation("/UI_13");
			break;

		case 3:
			fogBack = Utils.loadImage("/fog.png");
			fogPuffA = Utils.loadImage("/fog01.png");
			fogPuffB = Utils.loadImage("/fog02.png");
			// Puffs start at random points with a random choice of image; arg becomes their
			// per-frame x speed.
			particleCount = effectCount << 1;
			fogSpeed = effectArg;
			fogX = new int[particleCount];
			fogY = new int[particleCount];
			fogFlip = new boolean[particleCount];
			for (int k = 0; k < particleCount; k++) {
				fogX[k] = Utils.random(Game.screenWidth);
				fogY[k] = Utils.random(Game.screenHeight);
				fogFlip[k] = Utils.randomBoolean();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Type 1 draws each streak at a new random point every frame, from (x - length * slant / 10,
	 * y) to (x, y + length); its end is saved as the arc point whenever its timer reaches 0.
	 */
	public final void paintWeather(Graphics graphics) {
		switch (this.effectType) {
		case 1:
			graphics.setColor(-1);
			for (int i = 0; i < particleCount; i++) {
				int x = Utils.randomInt() % Game.screenWidth;
				int y = Utils.randomInt() % Game.screenHeight;
				int length = Utils.randomInt() % dropRange + dropMinLength;
				graphics.drawLine(x - length * dropSlant / 10, y, x, y
						+ length);
				if (dropTimer[i] == 0) {
					dropX[i] = x;
					dropY[i] = y + length;
					dropTimer[i] = 3;
				} else {
					dropTimer[i]--;
				}
			}
			for (int i = 0; i < particleCount; i++) {
				if (dropTimer[i] > 1) {
					graphics.drawLine(dropX[i] - 3 - dropTimer[i], dropY[i]
							- 3, dropX[i] - 3 - dropTimer[i], dropY[i] - 3);
					graphics.drawLine(dropX[i] + 3 + dropTimer[i], dropY[i]
							- 3, dropX[i] + 3 + dropTimer[i], dropY[i] - 3);
				}
				// The arc grows as the timer falls: timer 3 gives 10 x 6, 2 gives 7 x 4, 1 gives 4
				// x 2 and 0 gives 1 x 0. The side ticks show only while the timer is above 1.
				graphics.drawArc(dropX[i] - dropTimer[i], dropY[i]
						+ (6 - dropTimer[i]), 10 - (3 - dropTimer[i]) * 3,
						6 - (3 - dropTimer[i] << 1), 0, 360);
			}
			break;

		case 2:
			effectSheet.advance(0, -1);
			effectSheet.draw(graphics, Game.offsetX, Game.offsetY);
			break;

		case 3:
			// One extra column and row of fog tiles covers the remainder of the screen.
			for (int j = 0; j < Game.screenWidth / fogBack.getWidth() + 1; j++) {
				for (int w = 0; w < Game.screenHeight / fogBack.getHeight() + 1; w++)
					graphics.drawImage(fogBack, j * fogBack.getWidth(), w
							* fogBack.getHeight(), 20);
			}
			for (int l = 0; l < particleCount; l++) {
				graphics.drawImage(fogFlip[l] ? fogPuffA : fogPuffB, fogX[l],
						fogY[l], 20);
				fogX[l] += fogSpeed;
				// A puff past the right edge restarts just off the left; one fully past the left
				// edge restarts at the right, each time at a new random y. The sign of fogSpeed
				// therefore sets the drift.
				if (fogX[l] > Game.screenWidth) {
					fogX[l] = -(fogFlip[l] ? fogPuffA.getWidth() : fogPuffB
							.getWidth());
					fogY[l] = Utils.random(Game.screenHeight);
				} else if (fogX[l]
						+ (fogFlip[l] ? fogPuffA.getWidth() : fogPuffB
								.getWidth()) < 0) {
					fogX[l] = Game.screenWidth;
					fogY[l] = Utils.random(Game.screenHeight);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Resets the party first, then runs the start script with the leader as its actor.
	 */
	public final void initDefaultStart() {
		if (GameConfig.debug) {
			System.out.println("MapManager.initDefaultStart()");
		}
		resetHeroes();
		ScriptScope cutscene = ControlState.loadScript("/"
				+ GameConfig.initScript, heroes[mainHeroIndex], true);
		ControlState.run(cutscene);
	}

	/**
	 * Stocks 10 each of slots 0 and 4 and preselects them as the potions. It then clears event
	 * flags and the script state, hides every hero in action 16, re-chains the party and sets gold
	 * to 0.
	 */
	public final void resetHeroes() {
		Inventory.counts[0] = 10;
		hpPotionSlot = 0;
		Inventory.counts[4] = 10;
		mpPotionSlot = 4;
		Game.eventFlags.clear();
		ControlState.reset();
		// Heroes are created only while Game.hero is null. Later resets reuse them, hide them
		// again and revive a hero who died.
		if (Game.hero == null) {
			heroes = new Board[heroCount];
			for (int i = 0; i < heroCount; i++) {
				heroes[i] = new Board(i, (String) null, heroController, map);
				heroes[i].setBehavior(0);
				heroes[i].visible = false;
			}
			Game.hero = heroes[0];
			System.out
					.println("11111111111111111111111111111111111111111111111111111");
		}
		for (int index = 0; index < heroes.length; index++) {
			heroes[index].visible = false;
			heroes[index].setAction((byte) 16);
		}
		setMainHero(mainHeroIndex);
		Game.gold = 0;
	}

	public final void enterStartMap() {
		GameCommands.loadMap(canvas, GameConfig.startMap, GameConfig.initX,
				GameConfig.initY);
	}

	/**
	 * Writes mainHeroIndex, one visibility flag per hero, then the map; load() reads them back in
	 * this order.
	 */
	public final void save(RecordFile writer) {
		writer.writeInt(mainHeroIndex);
		for (int i = 0; i < heroes.length; i++) {
			writer.writeBoolean(heroes[i].visible);
		}
		map.save(writer);
	}

	/**
	 * The hero count is not stored, so heroes must already exist with the same length as when
	 * saved.
	 */
	public final void load(DataInputStream dis) throws IOException {
		mainHeroIndex = dis.readInt();
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].visible = dis.readBoolean();
		}
		// The chain is rebuilt before the map data is read.
		setMainHero(mainHeroIndex);
		map.load(dis);
	}

	/**
	 * Links are cleared in a separate first pass, so no hero carries old neighbours into the new
	 * list before all are added.
	 */
	public final void addHeroesTo(ActorList actorList) {
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].prev = null;
			heroes[i].next = null;
		}
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].reset();
			actorList.add(heroes[i]);
		}
	}

	/**
	 * Every hero starts on the same point; followers spread out as they trail the leader.
	 */
	public final void placeHeroes(int x, int y) {
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].setPosition(x, y);
		}
	}

	/**
	 * Run after a map is read: chains the party behind the leader again, which also gives each hero
	 * its behavior back, whatever the map's actor records set.
	 */
	public final void updateHeroes() {
		// The map's clear() released the heroes' sprites with the old map's actors.
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].sprite == null) {
				heroes[i].reinit();
			}
		}
		setMainHero(mainHeroIndex);
	}

	/**
	 * iconSheet is released without a null check, so loadResources() must have run first.
	 */
	public final void release() {
		canvas.resetTransitions();
		map.clear();
		if (uiSheetLeft != null) {
			uiSheetLeft.release();
			uiSheetLeft = null;
		}
		if (uiSheetMid != null) {
			uiSheetMid.release();
			uiSheetMid = null;
		}
		if (uiSheetRight != null) {
			uiSheetRight.release();
			uiSheetRight = null;
		}
		if (bossHpSheet != null) {
			bossHpSheet.release();
			bossHpSheet = null;
		}
		if (hpBarImage != null) {
			hpBarImage = null;
		}
		if (expBarImage != null) {
			expBarImage = null;
		}
		if (skillCdImage != null) {
			skillCdImage = null;
		}
		if (mpBarImage != null) {
			mpBarImage = null;
		}
		if (bossHpImage != null) {
			bossHpImage = null;
		}
		if (enemyBarRects != null) {
			enemyBarRects = null;
		}
		iconSheet.release();
		iconSheet = null;
	}

	public final void loadResources() {
		// Three separate UI_01 instances, so advancing one does not move the others.
		uiSheetLeft = new Animation("/UI_01");
		uiSheetMid = new Animation("/UI_01");
		uiSheetRight = new Animation("/UI_01");
		bossHpSheet = new Animation("/BOSS_HP");
		AnimFrame frame = uiSheetLeft.getFrame(0);
		barRects = frame.hotspots;
		hpBarImage = Utils.loadImage("/UI_hp.png");
		mpBarImage = Utils.loadImage("/UI_mp.png");
		expBarImage = Utils.loadImage("/UI_exp.png");
		skillCdImage = Utils.loadImage("/skillCD.png");
		iconSheet = new Animation("/icon");
		// The combo counter (sequences 25 and 57), its digits (15 + d and 47 + d), the skill alert
		// (4) and the HUD of maps 31 to 39 (14) play from the HUD sheet as well; they are made once
		// and kept. The combo box is the HUD layout's box 5.
		if (Game.comboAnim == null) {
			Game.comboAnim = new Animation("/UI_01");
			for (int i = 0; i < Game.comboDigits.length; i++) {
				Game.comboDigits[i] = new Animation("/UI_01");
			}
			Game.alertAnim = new Animation("/UI_01");
			Game.hud = new Animation("/UI_01");
		}
		Game.comboRect = barRects[5];
		// Reloads the map after the HUD sheets and rectangles are ready.
		map.reload();
	}

	/**
	 * Covers the cell from its top with a height of cell height * remaining / total; for example,
	 * a 30 px cell with 2 of 8 remaining shows 7 px. skillCooldown[slot][1] must be nonzero. Each
	 * slot is labelled in barRects[slot + 14].
	 */
	private void drawSkillCooldown(Graphics graphics, Hotspot[] rects, int index, int slot) {
		int cdHeight = rects[index].height * Game.skillCooldown[slot][0]
				/ Game.skillCooldown[slot][1];
		graphics.setClip(rects[index].x + Game.offsetX, rects[index].y
				+ Game.offsetY, rects[index].width, cdHeight);
		graphics.drawImage(skillCdImage,
				rects[index].x + Game.offsetX,
				rects[index].y + Game.offsetY, 0);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		switch (slot) {
		case 0:
			TextDrawer.draw(graphics, "1",
					barRects[slot + 14].x + Game.offsetX,
					barRects[slot + 14].y + Game.offsetY, 9, 13, 12, 2, 0,
					barRects[slot + 14].width);
			break;

		case 1:
			TextDrawer.draw(graphics, "3",
					barRects[slot + 14].x + Game.offsetX,
					barRects[slot + 14].y + Game.offsetY, 9, 13, 12, 2, 0,
					barRects[slot + 14].width);
			break;

		case 2:
			TextDrawer.draw(graphics, "7",
					barRects[slot + 14].x + Game.offsetX,
					barRects[slot + 14].y + Game.offsetY, 9, 13, 12, 2, 0,
					barRects[slot + 14].width);
			break;

		case 3:
			TextDrawer.draw(graphics, "9",
					barRects[slot + 14].x + Game.offsetX,
					barRects[slot + 14].y + Game.offsetY, 9, 13, 12, 2, 0,
					barRects[slot + 14].width);
			break;

		default:
			break;
		}
	}

	/**
	 * Once HP falls below half its maximum, a timer starts; after 500 ms still below half, one
	 * potion is used. If the value is still below half the timer restarts, and at half or above it
	 * resets. Example: max 200, 60 HP at t = 0; at 500 ms a 50 potion gives 110, which resets the
	 * timer. MP follows the same rules with slots 3 to 5, and a dead hero clears both.
	 */
	private void autoUsePotions() {
		if (Game.hero.health[0] <= 0) {
			hpHolding = false;
			hpUsePending = false;
			hpHoldStart = 0L;
			mpHolding = false;
			mpUsePending = false;
			mpHoldStart = 0L;
			return;
		}
		if (hpPotionSlot == -1) {
			for (int i = 0; i <= 2; i++) {
				if (Inventory.counts[i] > 0) {
					hpPotionSlot = i;
					break;
				}
			}
		}
		if (hpPotionSlot != -1) {
			// Shift binds tighter than <, so this compares with health[1] >> 1, half the maximum
			// rounded down.
			if (Game.hero.health[0] < Game.hero.health[1] >> 1
					&& !hpHolding) {
				hpHolding = true;
				hpHoldStart = System.currentTimeMillis();
			} else if (Game.hero.health[0] >= Game.hero.health[1] >> 1) {
				// A hold left from before ends once the value is back at half.
				hpHolding = false;
				hpUsePending = false;
				hpHoldStart = 0L;
			}
			if (hpHoldStart != 0L
					&& System.currentTimeMillis() - hpHoldStart >= 500L
					&& !hpUsePending) {
				hpUsePending = true;
			}
			// The use is consumed at once: the flag is cleared, or the timer restarts, before the
			// next frame.
			if (hpUsePending) {
				Game.hero.health[0] = Game.hero.health[0]
						+ MainMenuScreen2.supplyItems[hpPotionSlot].hpRestore;
				Inventory.counts[hpPotionSlot]--;
				if (Inventory.counts[hpPotionSlot] == 0) {
					hpPotionSlot = -1;
				}
				if (Game.hero.health[0] >= Game.hero.health[1] >> 1) {
					hpHolding = false;
					hpUsePending = false;
					hpHoldStart = 0L;
				} else {
					hpUsePending = false;
					hpHoldStart = System.currentTimeMillis();
				}
				if (Game.hero.health[0] >= Game.hero.health[1]) {
					Game.hero.health[0] = Game.hero.health[1];
				}
				addMessage(new Message(103, -1));
			}
		}
		if (mpPotionSlot == -1) {
			for (int i = 3; i <= 5; i++) {
				if (Inventory.counts[i] > 0) {
					mpPotionSlot = i;
					break;
				}
			}
		}
		if (mpPotionSlot != -1) {
			if (Game.hero.mp[0] < Game.hero.mp[1] >> 1
					&& !mpHolding) {
				mpHolding = true;
				mpHoldStart = System.currentTimeMillis();
			} else if (Game.hero.mp[0] >= Game.hero.mp[1] >> 1) {
				// A hold left from before ends once the value is back at half.
				mpHolding = false;
				mpUsePending = false;
				mpHoldStart = 0L;
			}
			if (mpHoldStart != 0L
					&& System.currentTimeMillis() - mpHoldStart >= 500L
					&& !mpUsePending) {
				mpUsePending = true;
			}
			// The slot test covers the case where the potion search above found nothing.
			if (mpUsePending && mpPotionSlot != -1) {
				Game.hero.mp[0] = Game.hero.mp[0]
						+ MainMenuScreen2.supplyItems[mpPotionSlot].mpRestore;
				Inventory.counts[mpPotionSlot]--;
				if (Inventory.counts[mpPotionSlot] == 0) {
					mpPotionSlot = -1;
				}
				if (Game.hero.mp[0] >= Game.hero.mp[1] >> 1) {
					mpHolding = false;
					mpUsePending = false;
					mpHoldStart = 0L;
				} else {
					mpUsePending = false;
					mpHoldStart = System.currentTimeMillis();
				}
				if (Game.hero.mp[0] >= Game.hero.mp[1]) {
					Game.hero.mp[0] = Game.hero.mp[1];
				}
				addMessage(new Message(103, -1));
			}
		}
	}

	/**
	 * Hidden when Game.hudState is 1, or when the hero's grid row is 6 or less or within 3 rows of
	 * the map's bottom.
	 */
	public final void paintHud(Graphics graphics) {
		if (Game.hudState == 1)
			return;
		if (((Board) Game.hero).gridY >= map.height - 3
				|| ((Board) Game.hero).gridY <= 6) {
			return;
		}
		uiSheetLeft.drawAt(graphics, 1, Game.offsetX, Game.offsetY);
		uiSheetLeft.advance(1, -1);
		// Each bar is clipped in proportion to its value. For example, HP 30 of 120 on an 80 px
		// bar shows 20 px. health[1], mp[1] and getNeededExperience() are the divisors.
		graphics.setClip(barRects[0].x + Game.offsetX, barRects[0].y
				+ Game.offsetY, barRects[0].width * Game.hero.health[0]
				/ Game.hero.health[1], barRects[0].height);
		graphics.drawImage(hpBarImage,
				barRects[0].x + Game.offsetX, barRects[0].y
						+ Game.offsetY, 0);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		graphics.setClip(barRects[1].x + Game.offsetX, barRects[1].y
				+ Game.offsetY, barRects[1].width * Game.hero.mp[0]
				/ Game.hero.mp[1], barRects[1].height);
		graphics.drawImage(mpBarImage,
				barRects[1].x + Game.offsetX, barRects[1].y
						+ Game.offsetY, 0);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		graphics.setClip(barRects[2].x + Game.offsetX, barRects[2].y
				+ Game.offsetY, barRects[2].width * Game.exp
				/ Game.hero.getNeededExperience(), barRects[2].height);
		graphics.drawImage(expBarImage,
				barRects[2].x + Game.offsetX, barRects[2].y
						+ Game.offsetY, 0);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		TextDrawer.draw(graphics, new StringBuffer().append("")
				.append(Game.hero.level).toString(),
				barRects[3].x + Game.offsetX, barRects[3].y
						+ Game.offsetY, 9, 13, 12, 2, 0,
				barRects[3].width);
		uiSheetLeft.drawAt(graphics, 2, Game.offsetX, Game.offsetY);
		uiSheetLeft.advance(2, -1);
		drawSkillCooldown(graphics, barRects, 8, 0);
		drawSkillCooldown(graphics, barRects, 9, 1);
		drawSkillCooldown(graphics, barRects, 10, 2);
		drawSkillCooldown(graphics, barRects, 11, 3);
		// Maps rage to a gauge frame: 20 or less gives 8, then higher bands give higher frames up
		// to 15 at 100 and above. Example: 75 gives frame 13.
		if (Game.hero.rage[0] <= 20) {
			rageFrame = 8;
		} else if (Game.hero.rage[0] >= 20
				&& Game.hero.rage[0] < 30) {
			rageFrame = 9;
		} else if (Game.hero.rage[0] >= 30
				&& Game.hero.rage[0] < 40) {
			rageFrame = 10;
		} else if (Game.hero.rage[0] >= 40
				&& Game.hero.rage[0] < 50) {
			rageFrame = 11;
		} else if (Game.hero.rage[0] >= 50
				&& Game.hero.rage[0] < 60) {
			rageFrame = 11;
		} else if (Game.hero.rage[0] >= 60
				&& Game.hero.rage[0] < 70) {
			rageFrame = 12;
		} else if (Game.hero.rage[0] >= 70
				&& Game.hero.rage[0] < 90) {
			rageFrame = 13;
		} else if (Game.hero.rage[0] >= 90
				&& Game.hero.rage[0] < 100) {
			rageFrame = 14;
		} else {
			rageFrame = 15;
		}
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		uiSheetRight.getFrame(rageFrame).draw(
				graphics, Game.offsetX + barRects[4].x, Game.offsetY
						+ barRects[4].y);
	}

	/**
	 * Releases each hero, if the party exists; the array itself is kept.
	 */
	public final void disposeHeroes() {
		if (heroes != null) {
			for (int index = 0; index < heroes.length; index++) {
				heroes[index].release();
			}
		}
	}

	/**
	 * The name is drawn four times in black at 1 px offsets and then in white on top, for an
	 * outline; anchor 17 is TOP|HCENTER. The caller picks the boss, layout frame, bar hotspot and
	 * name hotspot.
	 */
	private void drawBossBar(Graphics graphics, int index, int frame, int bar,
			int nameRect, boolean drawFrame) {
		int curr = ((Boss) (targets.elementAt(index))).health[0];
		int max = ((Boss) (targets.elementAt(index))).health[1];
		if (drawFrame) {
			bossHpSheet.getFrame(frame).draw(graphics,
					Game.offsetX, Game.offsetY);
		}
		String name = ((Boss) (targets.elementAt(index))).name;
		graphics.setColor(0);
		Draw.drawText(graphics, name,
				enemyBarRects[nameRect].x + Game.offsetX + 1,
				enemyBarRects[nameRect].y + Game.offsetY, 17);
		Draw.drawText(graphics, name,
				enemyBarRects[nameRect].x + Game.offsetX,
				enemyBarRects[nameRect].y + 1 + Game.offsetY, 17);
		Draw.drawText(graphics, name,
				enemyBarRects[nameRect].x + Game.offsetX - 1,
				enemyBarRects[nameRect].y + Game.offsetY, 17);
		Draw.drawText(graphics, name,
				enemyBarRects[nameRect].x + Game.offsetX,
				enemyBarRects[nameRect].y - 1 + Game.offsetY, 17);
		graphics.setColor(16777215);
		Draw.drawText(graphics, name,
				enemyBarRects[nameRect].x + Game.offsetX,
				enemyBarRects[nameRect].y + Game.offsetY, 17);
		// The boss HP bar is clipped to width*health/max. health[1] must be nonzero.
		graphics.setClip(enemyBarRects[bar].x
				+ Game.offsetX, enemyBarRects[bar].y
				+ Game.offsetY, enemyBarRects[bar].width * curr
				/ max, enemyBarRects[bar].height);
		graphics.drawImage(bossHpImage,
				enemyBarRects[bar].x + Game.offsetX, enemyBarRects[bar].y
						+ Game.offsetY, 0);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/**
	 * Nulling the sheets makes render() load them again, and reset chestRemaining, on the next
	 * overlay.
	 */
	private void releaseChestSheets() {
		if (chestSheet != null) {
			chestSheet.release();
			chestSheet = null;
		}
		if (spinSheet != null) {
			spinSheet.release();
			spinSheet = null;
		}
		if (uiSheet != null) {
			uiSheet.release();
			uiSheet = null;
		}
		if (confirmSheet != null) {
			confirmSheet.release();
			confirmSheet = null;
		}
	}

	/**
	 * Example at level 23: gold 2300, a random supply slot, and an equipment slot of 23 / 10 + 6 =
	 * 8 plus a random multiple of 10.
	 */
	private void rollChestRewards() {
		Vector vector = new Vector();
		int gold = (Game.hero.level) * 100;
		int supplyIndex = Utils.randomRange(0, 5);
		int equipIndex = Game.hero.level / 10 + 6 + Utils.randomRange(0, 3) * 10;
		chestRewardTable[0][1] = gold;
		chestRewardTable[1][0] = supplyIndex;
		chestRewardTable[1][1] = 5;
		chestRewardTable[2][0] = equipIndex;
		for (int index = 0; index < chestRewardTable[0].length; index++) {
			if (chestRewardTable[0][index] > -2) {
				vector.addElement(new Integer(index));
			}
		}
		chestRewardIds = new Integer[vector.size()];
		vector.copyInto(chestRewardIds);
	}

	/**
	 * Copies and clears the queue, then adds each row's reward: row 0 to gold (capped at 9999999)
	 * and other rows to the item count at their slot (capped at 99). Each call uses up one draw;
	 * the last one closes the overlay and frees its sheets.
	 */
	private void grantChestRewards() {
		chestRollArray = null;
		chestRollArray = new Integer[chestRolls.size()];
		chestRolls.copyInto(chestRollArray);
		chestRolls.removeAllElements();
		for (int i = 0; i < chestRollArray.length; i++) {
			// Turns the stored Integer back into an int row index through its decimal string.
			int j = Integer.parseInt(new StringBuffer().append("")
					.append(chestRollArray[i]).toString());
			if (chestRewardTable[j][0] == -1) {
				Game.gold = Game.gold + chestRewardTable[j][1];
				if (Game.gold >= 9999999) {
					Game.gold = 9999999;
				}
			} else {
				Inventory.counts[chestRewardTable[j][0]] = Inventory.counts[chestRewardTable[j][0]]
						+ chestRewardTable[j][1];
				if (Inventory.counts[chestRewardTable[j][0]] >= 99) {
					Inventory.counts[chestRewardTable[j][0]] = 99;
				}
			}
		}
		chestOpening = false;
		chestRemaining--;
		if (chestRemaining <= 0) {
			chestRemaining = 0;
			Boss.exitReached = false;
			releaseChestSheets();
		}
	}

	/**
	 * Wraps the text to the width of box 0 and clips to that box, so longer text is cut at its
	 * bottom; boxes 1 and 2 hold the button labels.
	 */
	private void drawConfirm(Graphics graphics, String text) {
		confirmSheet.getFrame(0).draw(graphics, Game.offsetX,
				Game.offsetY);
		graphics.setClip(confirmRects[0].x + Game.offsetX,
				confirmRects[0].y + Game.offsetY, confirmRects[0].width,
				confirmRects[0].height);
		String[] lines = Utils.wrapText(GameConfig.font, text,
				confirmRects[0].width);
		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			graphics.drawString(lines[lineIndex], confirmRects[0].x
					+ Game.offsetX, confirmRects[0].y + Game.offsetY + lineIndex
					* GameConfig.fontHeight, 0);
		}
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		TextDrawer.draw(graphics, "确定",
				confirmRects[1].x + Game.offsetX,
				confirmRects[1].y + Game.offsetY, 14, 14, 10, 0, 0,
				confirmRects[1].width);
		TextDrawer.draw(graphics, "返回",
				confirmRects[2].x + Game.offsetX,
				confirmRects[2].y + Game.offsetY, 14, 14, 10, 0, 0,
				confirmRects[2].width);
	}

	/**
	 * Stores the reward and cost and opens the save system's box; update() settles the purchase on
	 * a later soft key, and render() draws the question meanwhile.
	 */
	public final void showChestPrompt(int rewardType, int rewardAmount, int cost, int itemSlot) {
		chestRewardType = rewardType;
		chestRewardAmount = rewardAmount;
		chestCost = cost;
		chestItemSlot = itemSlot;
		chestConfirmPending = true;
		canvas.saveSystem.show();
	}
}
