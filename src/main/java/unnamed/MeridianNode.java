package unnamed;

/**
 * One row of /Meridian.bin: a meridian node at the tier reached, with the level and gold its next
 * tier needs and the bonuses it gives.
 */
public final class MeridianNode {
	/** Index into MainMenuScreen2.meridianLevels. */
	public int type;
	public String name;
	public String description;
	/** Hero level the next tier needs; above 99 the node is at its top tier. */
	public int requiredLevel;
	/**
	 * Gold for the next tier; like requiredLevel it belongs to the next tier, not the one reached.
	 */
	public int cost;
	public int defenseBonus;
	public int attackBonus;
	public int hpBonus;
	public int speedBonus;
	public int critBonus;
	public int mpBonus;
}
