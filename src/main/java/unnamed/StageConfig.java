package unnamed;

/**
 * The base numbers of one boss id, read by Boss.applyConfig: health, attack and defence, each
 * multiplied by the map's level value, and the walking step in pixels.
 * The original table is lost; entries holds plain stand-in data for ids 0 to COUNT - 1.
 */
public final class StageConfig {
	/**
	 * Boss ids 0 to COUNT - 1 have an entry: 0 to 22 are the fighters of Boss's switch, 42 to 47
	 * the breakable objects whose health comes from Boss.fixedHealth.
	 */
	public static final int COUNT = 48;
	/**
	 * Size of the slide tables: every boss sprite has at most SEQUENCES sequences of at most
	 * FRAMES frames.
	 */
	public static final int SEQUENCES = 32;
	public static final int FRAMES = 8;

	public int health;
	public int attack;
	public int defense;
	public int stepSize;

	public static final StageConfig[] entries = new StageConfig[COUNT];

	static {
		for (int id = 0; id < COUNT; id++) {
			// Ids 0 to 21 grow linearly: id 5 gets health 110, attack 30, defence 10; id 21 gets
			// 270, 62, 26.
			if (id == 22) {
				// the fire left by projectile type 2: weak, but it burns
				entries[id] = new StageConfig(10, 25, 0, 8);
			} else if (id < 22) {
				// later ids are tougher
				entries[id] = new StageConfig(60 + id * 10, 20 + id * 2, 5 + id, 8);
			} else {
				// Ids 23 to 47 share one entry: health 10, with no attack and no defence.
				entries[id] = new StageConfig(10, 0, 0, 8);
			}
		}
	}

	public StageConfig(int health, int attack, int defense, int stepSize) {
		this.health = health;
		this.attack = attack;
		this.defense = defense;
		this.stepSize = stepSize;
	}

	/**
	 * A frameTable of ActorTables: for each of SEQUENCES sequences and FRAMES frames the world
	 * dx, dy a boss slides while that frame shows (Boss.isBlocked). All are 0 but the walking
	 * sequences walk..walk + 3 (down, up, left, right), which move step pixels a frame toward
	 * their direction; walk -1 gives no walking sequence.
	 */
	static byte[][][] slides(int walk, int step) {
		// Indexed [sequence][0 for dx, 1 for dy][frame]; every byte starts at 0.
		byte[][][] table = new byte[SEQUENCES][2][FRAMES];
		// walk must be at most SEQUENCES - 4, or walk + 3 is out of range; a step past 127 wraps
		// in the byte cast.
		if (walk >= 0) {
			for (int i = 0; i < FRAMES; i++) {
				table[walk][1][i] = (byte) step;
				table[walk + 1][1][i] = (byte) -step;
				table[walk + 2][0][i] = (byte) -step;
				table[walk + 3][0][i] = (byte) step;
			}
		}
		return table;
	}
}
