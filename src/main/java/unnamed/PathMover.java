package unnamed;

/**
 * Behavior mode 1, the charge of an enemy's move script: on its first step it plans a path to the
 * actor's parent (the hero it was made for), then walks it one tile per step. Once the path is used
 * up it makes no more steps, so the script waiting on hasPath() goes on.
 */
public final class PathMover implements Condition {

    private Actor actor;
    private boolean planned;

    public PathMover(Actor actor) {
        this.actor = actor;
    }

    public final boolean step(GameMap map) {
        // Plans on the first step only; a null or used-up path is never planned again.
        if (!planned) {
            planned = true;
            if (actor.parent != null) {
                actor.moveTo(actor.parent.posX, actor.parent.posY);
            }
        }
        if (!actor.hasPath()) {
            return false;
        }
        // Centres of the next path cell and of the current cell, in pixels.
        int nextX = (actor.path[actor.pathIndex] & 0xFFFF) * GameMap.tileSize + (GameMap.tileSize >> 1);
        int nextY = (actor.path[actor.pathIndex] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1);
        int currentX = actor.gridX * GameMap.tileSize + (GameMap.tileSize >> 1);
        int currentY = actor.gridY * GameMap.tileSize + (GameMap.tileSize >> 1);
        // Directions follow findPath's numbering: 3 right, 2 left, 0 down, 1 up.
        if (nextY == currentY && nextX > currentX) {
            actor.setDirection(3);
        } else if (nextY == currentY && nextX < currentX) {
            actor.setDirection(2);
        } else if (nextX == currentX && nextY > currentY) {
            actor.setDirection(0);
        } else if (nextX == currentX && nextY < currentY) {
            actor.setDirection(1);
        }
        // The gap to the next cell in pixels: moving right with tileSize 16 gives 16 and 0.
        actor.offsetX = nextX - currentX;
        actor.offsetY = nextY - currentY;
        // Advanced as the move is handed out, so hasPath() turns false once the last cell is
        // given.
        actor.pathIndex++;
        return true;
    }
}
