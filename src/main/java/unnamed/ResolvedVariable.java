package unnamed;

/**
 * What a name in a script resolves to: a script variable or an item.
 */
public abstract class ResolvedVariable {
	/**
	 * The name a script looks this variable or item up by.
	 */
	public String name;
}
