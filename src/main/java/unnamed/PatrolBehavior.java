package unnamed;

/**
 * Behavior mode 2: walks right and left along the actor's row with the ordinary step moves,
 * turning round whenever a step is refused. No caller selects mode 2 at present.
 */
public final class PatrolBehavior implements Condition {

    private Actor actor;
    private boolean goingRight = true;

    public PatrolBehavior(Actor actor) {
        this.actor = actor;
    }

    /**
     * True when a step was queued.
     */
    public final boolean step(GameMap map) {
        // One direction is tried per call; after a refusal the other side is tried on the next
        // call.
        if (goingRight) {
            actor.moveRight(map, true);
        } else {
            actor.moveLeft(map, true);
        }
        if (actor.isStationary()) {
            // The step was refused: try the other way next time.
            goingRight = !goingRight;
            return false;
        }
        return true;
    }
}
