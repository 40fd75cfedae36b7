package unnamed;

/**
 * An item a script can name.
 */
public final class Item extends ResolvedVariable {
}
