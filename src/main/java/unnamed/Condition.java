package unnamed;

/**
 * One behaviour step of an actor on a game map; true when a step was taken.
 */
public abstract interface Condition
{
    public abstract boolean step(GameMap map);
}
