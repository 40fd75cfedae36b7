package unnamed;

/**
 * One row of /Supply.bin: a potion, by item id (0 to 2 restore HP, 3 to 5 MP).
 */
public final class SupplyItem {
	public String name;
	public String description;
	/**
	 * HP the potion gives back; mpRestore is the same for MP.
	 */
	public int hpRestore;
	public int mpRestore;
	/** What the shop asks for the item. */
	public int buyPrice;
}
