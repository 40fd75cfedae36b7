package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import cat.platform.j2me.MainLet;

/**
 * The game's shared static state: screen size, key state, the hero, progress flags, the dialog,
 * combo and shake state, and the save slots.
 */
public final class Game {

	// Screen size, taken from the full-screen canvas; offsetX and offsetY are its centre.
	public static int screenWidth = MainLet.instance.canvas.getWidth();
	/**
	 * Both sizes are read once, when Game is first used, so the canvas must exist by then. Later
	 * size changes are not picked up.
	 */
	public static int screenHeight = MainLet.instance.canvas.getHeight();
	/**
	 * Half the screen size: a 240 by 320 screen gives 120 and 160.
	 */
	public static int offsetX = screenWidth >> 1;
	public static int offsetY = screenHeight >> 1;

	// Key state, written by GameCanvasBase: one bit a key, and the digit key held, or -1.
	public static final int KEY_UP = 1;
	public static final int KEY_DOWN = 1 << 1;
	public static final int KEY_LEFT = 1 << 2;
	public static final int KEY_RIGHT = 1 << 3;
	public static final int KEY_FIRE = 1 << 4;
	public static final int KEY_SOFT_LEFT = 1 << 5;
	public static final int KEY_SOFT_RIGHT = 1 << 6;
	public static final int KEY_SKILL1 = 1 << 7;
	public static final int KEY_SKILL2 = 1 << 8;
	public static final int KEY_SKILL3 = 1 << 9;
	public static final int KEY_SKILL4 = 1 << 10;
	public static final int KEY_SKILL5 = 1 << 11;
	public static final int KEY_HP_POTION = 1 << 12;
	public static final int KEY_MP_POTION = 1 << 13;
	/**
	 * Set for any key keyBit does not map, so isAnyKeyPressed and isLevelDone still see such a
	 * key.
	 */
	public static final int KEY_OTHER = 1 << 14;
	public static int keyState;
	public static int digitKey = -1;

	// The leading hero.
	public static Board hero;
	public static int heroIndex;
	public static int mainHeroId;

	// Progress, money and items.
	public static int gold;
	public static int exp;
	public static int points;
	public static int achievementPoints;
	public static int killCount;
	// The full version is activated (script command 31): the mall's offers and SMS top-ups open.
	public static boolean purchaseEnabled;
	public static boolean permanentAwaken;
	public static boolean tutorialDone;
	public static int recruitId;
	public static int equipId;
	/**
	 * Durability of the special weapons 40 to 43, index id - 40: -101 until first equipped, then
	 * 300, and 0 when broken.
	 */
	public static int[] weaponDurability = { -101, -101, -101, -101 };
	public static Item[] items = new Item[0];
	public static MenuItem[] menuItems = new MenuItem[0];
	/**
	 * The speakers of the dialog box: title names the portrait animation ("" for the plain box),
	 * description is the name shown. 34 to 39 are the tutorial pages, which show no name.
	 */
	public static Info[] infos = speakers(new String[] { "吕布", "教官", "百姓", "探子", "史官", "貂蝉", "商人", "守卫", "敌将" }, 40);
	/**
	 * Per city of the world map: its owner, 0 for the player's own (also the flag shown), and 1
	 * when it is open to attack; scripts open cities with command 25.
	 */
	public static int[] cityOwners = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5 };
	public static int[] unlocked = { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static int[] stageStars = new int[10];
	/**
	 * Which of the divine weapons 40 to 43 the hero has (index id - 40): set when one is bought or
	 * by script commands 26 and 27, and saved with the game. A map hides sprite 48 - k while flag k
	 * is set.
	 */
	public static boolean[] flags = new boolean[4];
	public static int curMapNo;
	public static int cameraActorIndex;
	public static int choiceCount;
	public static boolean allDead;
	public static boolean loadedGame;
	public static int screenMode;
	public static int menuFlag;
	public static String dialogText;
	public static Hashtable variables = new Hashtable();
	public static Hashtable eventFlags = new Hashtable();

	// Fight state.
	public static boolean invincible;
	public static int invincibleTimer;
	public static boolean guardMode;
	public static boolean rageMode;
	public static int rageState;
	public static int rageTimer;
	public static boolean actionLocked;
	public static boolean autoPotion;
	public static boolean inputEnabled = true;
	public static boolean running = true;
	public static boolean allowExit;
	public static boolean gameOver;
	public static boolean hardMode = true;
	public static boolean screenShake;
	public static boolean bossBarVisible;
	public static int fixedDamage;
	public static int spreadX;
	public static int spreadY;
	public static int pathResult;
	public static int hudState;
	public static Animation hud;
	public static int[][] skillCooldown = { { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 1 } };

	// Combo counter and the skill alert overlay.
	public static int comboState = -1;
	public static int comboCount;
	public static long comboNow;
	public static long comboStartTime;
	public static Animation comboAnim;
	public static Animation[] comboDigits = new Animation[10];
	public static Hotspot comboRect;
	public static Animation alertAnim;
	public static int alertState;

	// Camera and shake.
	public static int cameraX;
	public static int cameraY;
	public static int cameraDX;
	public static int cameraDY;
	public static int shakeX;
	public static int shakeY;
	public static int[] shakeStep = new int[2];
	public static int shakeTime;
	public static int shakePhase;

	// Message queue and effects.
	public static Vector messageQueue = new Vector();
	public static boolean messageActive;
	public static MessageBox currentMessage;
	public static Vector renderables = new Vector();

	// Dialog, narration, choices and credits drawn by MainGame.
	public static int dialogMode;
	public static int dialogLine;
	public static int dialogTimer;
	public static int dialogPhase;
	public static int dialogEvent;
	public static int dialogDelay;
	public static String[] choiceAnswers = new String[0];
	public static String optionA;
	public static String optionB;
	public static String optionC;
	public static int speakerIndex;
	public static String[] creditLines = new String[0];
	public static int creditsY;
	public static int creditsLeft = 10;
	public static int[] charThresholds = new int[0];
	public static int[] charColors = new int[0];
	public static boolean showDialogBox;
	public static boolean showChoices;
	public static boolean showOptions;
	public static boolean showCredits;
	public static boolean paused;

	// Loading screen.
	public static Animation loadingAnim;
	public static Animation lvbuAnim;
	public static Hotspot[] loadingHotspots;

	public static boolean soundOn;

	// Save slots: store name savePrefix + slot.
	public static String savePrefix = "save";
	public static int saveSlotCount = 3;
	/**
	 * These arrays are sized from saveSlotCount when the class loads; changing saveSlotCount later
	 * does not resize them.
	 */
	public static boolean[] slotUsed = new boolean[saveSlotCount];
	public static String[] slotNames = new String[saveSlotCount];
	public static String[] savedDates = new String[saveSlotCount];
	/**
	 * Three entries, one per slot of saveSlotCount.
	 */
	public static String[] emptySlotNames = { "无记录", "无记录", "无记录" };

	public static boolean upPressed() {
		return (keyState & KEY_UP) != 0;
	}

	public static boolean downPressed() {
		return (keyState & KEY_DOWN) != 0;
	}

	public static boolean leftPressed() {
		return (keyState & KEY_LEFT) != 0;
	}

	public static boolean rightPressed() {
		return (keyState & KEY_RIGHT) != 0;
	}

	public static boolean firePressed() {
		return (keyState & KEY_FIRE) != 0;
	}

	public static boolean leftSoftPressed() {
		return (keyState & KEY_SOFT_LEFT) != 0;
	}

	public static boolean rightSoftPressed() {
		return (keyState & KEY_SOFT_RIGHT) != 0;
	}

	/**
	 * Confirm in the in-game menu: the left soft key or 5.
	 */
	public static boolean okPressed() {
		// KEY_FIRE also comes from the select key (-5), so select confirms too.
		return (keyState & (KEY_SOFT_LEFT | KEY_FIRE)) != 0;
	}

	public static boolean skill1Pressed() {
		return (keyState & KEY_SKILL1) != 0;
	}

	public static boolean skill2Pressed() {
		return (keyState & KEY_SKILL2) != 0;
	}

	public static boolean skill3Pressed() {
		return (keyState & KEY_SKILL3) != 0;
	}

	public static boolean skill4Pressed() {
		return (keyState & KEY_SKILL4) != 0;
	}

	public static boolean skill5Pressed() {
		return (keyState & KEY_SKILL5) != 0;
	}

	public static boolean hpPotionPressed() {
		return (keyState & KEY_HP_POTION) != 0;
	}

	public static boolean mpPotionPressed() {
		return (keyState & KEY_MP_POTION) != 0;
	}

	public static boolean isAnyKeyPressed() {
		return keyState != 0;
	}

	/**
	 * The digit of the number key held, or -1.
	 */
	public static int getPressedKey() {
		return digitKey;
	}

	/**
	 * Drops every key held, so one press acts once.
	 */
	public static void clearKeys() {
		keyState = 0;
		digitKey = -1;
	}

	/**
	 * The ending screen stays until a key is pressed.
	 */
	public static boolean isLevelDone() {
		// Any key counts here, including unmapped ones set as KEY_OTHER.
		return isAnyKeyPressed();
	}

	/**
	 * Back to the state of a new run after the ending.
	 */
	public static void resetProgress() {
		// Only the fields listed here go back. Points, killCount, items, cities, stars and the
		// save slots keep their values.
		gold = 0;
		exp = 0;
		comboState = -1;
		comboCount = 0;
		rageState = 0;
		rageTimer = 0;
		invincible = false;
		// weaponDurability and flags both have four entries, one per weapon 40 to 43, so one loop
		// resets both.
		for (int i = 0; i < weaponDurability.length; i++) {
			weaponDurability[i] = -101;
			flags[i] = false;
		}
		variables.clear();
		eventFlags.clear();
	}

	public static void applySound() {
		if (soundOn) {
			MainGame.instance.restartMusic();
		} else {
			MainGame.instance.stopMusic();
		}
	}

	public static void pauseAudio() {
		MainGame.instance.pauseGameMusicOnly();
	}

	public static boolean isPlaying(String track) {
		// Compares by value; a null track never counts as playing.
		return track != null && track.equals(MusicPlayer.currentTrack);
	}

	public static void stopTrack() {
		// Pauses rather than stops; releaseTrack is the call that stops the music.
		MainGame.instance.pauseMusic();
	}

	public static void releaseTrack() {
		MainGame.instance.stopMusic();
	}

	public static void setSleepTime(int ms) {
		GameConfig.sleepTime = ms;
	}

	/**
	 * Script command 12: the tutorial is over (saving and the locked menu pages open) or not.
	 */
	public static void setTutorialDone(boolean flag) {
		tutorialDone = flag;
	}

	/**
	 * A new dialog page starts with no key pending, so the key that opened it does not also turn
	 * it.
	 */
	public static void refreshDialog() {
		clearKeys();
	}

	public static void refreshStatus() {
	}

	/**
	 * Builds count entries. Those past the end of names get an empty name: with 9 names and 40
	 * entries, 9 to 39 show none.
	 */
	private static Info[] speakers(String[] names, int count) {
		Info[] infos = new Info[count];
		for (int i = 0; i < count; i++) {
			infos[i] = new Info();
			infos[i].title = "";
			infos[i].description = i < names.length ? names[i] : "";
		}
		return infos;
	}

	public static void clearCover() {
	}

	public static void clearBattleCover() {
	}

	public static void clearMapCover() {
	}

	/**
	 * One record per boss id (StageConfig.COUNT of them), the sprite "Enemy" + N being the sprite of
	 * the id's ActorTables set (N 0..10, 11 for the ids outside Boss's switch). Plain stand-in
	 * data: the original table is lost; only id 3 opens a death script.
	 */
	public static ActorTemplate[] spriteConfigs = new ActorTemplate[StageConfig.COUNT];

	static {
		// The ActorTables set of each boss id 0..22, as Boss's switch picks it.
		int[] sets = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 7, 6, 7, 6, 6, 5, 5, 5, 4, 4, 7, 7, 10 };
		for (int id = 0; id < spriteConfigs.length; id++) {
			// Ids past the 23 entries of sets use set 11.
			int set = id < sets.length ? sets[id] : 11;
			// Id 22 and the ids above it get fixed names. Ids below 22 are numbered from 1, so id
			// 0 gets the suffix 1.
			String name = id == 22 ? "火焰" : id < 22 ? "敌将" + (id + 1) : "木箱";
			// The sprite name is enemyPrefix followed by the set number: set 7 gives enemyPrefix +
			// "7".
			spriteConfigs[id] = new ActorTemplate(GameConfig.enemyPrefix + set, name, "0");
		}
		// The garrison captain of chengneizhandou: his death opens the script /boss_shouwei.
		spriteConfigs[3].name = "守城校尉";
		spriteConfigs[3].dialogName = "boss_shouwei";
	}

	/**
	 * The record of boss id, handed to new Boss.
	 */
	public static ActorTemplate getTemplate(int id) {
		// No bounds check: id must be from 0 to StageConfig.COUNT - 1.
		return spriteConfigs[id];
	}

	// Map actors by spriteId: name and animation file, read by Actor.init.
	public static ActorDef[] actorDefs = ActorDef.table();
}
