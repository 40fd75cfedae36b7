package unnamed;

/**
 * One row of /Equipment.bin: a piece of equipment, by equipment id (item id - 6).
 */
public final class EquipmentItem {
	public String name;
	public String description;
	/** Index into MainMenuScreen2's colour palette for the name. */
	public int colorIndex;
	/**
	 * Both prices come straight from the row; sellPrice is not derived from buyPrice.
	 */
	public int buyPrice;
	public int sellPrice;
	public int requiredLevel;
	public int attackBonus;
	public int defenseBonus;
	public int speedBonus;
}
