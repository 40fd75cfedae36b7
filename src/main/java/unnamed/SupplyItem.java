package unnamed;

/**
 * One row of /Supply.bin: a potion, by item id (0 to 2 restore HP, 3 to 5 MP).
 */
public final class SupplyItem {
	public String name;
	public String description;
	public int hpRestore;
	public int mpRestore;
	/** What the item sells for; the shop also asks this much. */
	public int sellPrice;
}
