package unnamed;

/**
 * The actors of one GameMap as a doubly linked list through Actor.next and Actor.prev. Callers
 * may unlink actors themselves, so count and head are public.
 */
public final class ActorList {
    public Actor head;
    public int count;
    public GameMap owner;

    public ActorList(GameMap owner) {
        this.owner = owner;
    }

    /**
     * Appends the actor at the tail.
     */
    public final void add(Actor actor) {
        // Clearing next first keeps an actor moved from another list from bringing its old chain
        // along.
        actor.next = null;
        if (head == null) {
            actor.prev = null;
            head = actor;
        } else {
            // Walks from the head to the tail, so each add costs time in proportion to count.
            Actor last = head;
            while (last.next != null) {
                last = last.next;
            }
            last.next = actor;
            actor.prev = last;
        }
        count++;
    }

    public final void clear() {
        // Only the head and count are dropped; the actors keep their own next and prev links.
        head = null;
        count = 0;
    }

    /**
     * The actor at the given position from the head, or null past the end.
     */
    public final Actor get(int index) {
        Actor actor = head;
        for (int i = 0; actor != null && i < index; i++) {
            actor = actor.next;
        }
        // A negative index gives null; the loop alone would return the head.
        return index < 0 ? null : actor;
    }

    /**
     * The first actor with this spriteId, or null.
     */
    public final Actor findById(int spriteId) {
        for (Actor actor = head; actor != null; actor = actor.next) {
            if (actor.spriteId == spriteId) {
                return actor;
            }
        }
        return null;
    }
}
