package unnamed;

/**
 * The bag: counts holds the stock of each item (0 to 2 HP potions, 3 to 5 MP potions, 6 + id for
 * equipment id), and equipped the equipment id worn in each of the four slots, -1 when empty.
 */
public interface Inventory {

	/**
	 * final on an interface field only fixes the array; its contents change during play.
	 */
	public static final int[] counts = new int[50];

	public static final int[] equipped = { -1, -1, -1, -1 };
}
