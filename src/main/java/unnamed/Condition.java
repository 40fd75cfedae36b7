package unnamed;

/**
 * Predicate tested against a game map.
 */
public abstract interface Condition
{
    public abstract boolean matches(GameMap map);
}
