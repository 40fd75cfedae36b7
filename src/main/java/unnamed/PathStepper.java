package unnamed;

/**
 * Condition that steps an actor one waypoint along its packed path; true only when a step was
 * taken.
 */
public final class PathStepper implements Condition {
	
	private Actor actor;
	private int targetX;
	private int targetY;
	
	public PathStepper(Actor actor){
		this.actor = actor;
	}

	public final boolean step(GameMap map) {
		// Path exhausted: a new goal in the map
		if(actor.path == null || actor.pathIndex >= actor.path.length){
			// A random cell (from 0 to the map size), in pixels; moveTo plans the
			// path to it and the step reports no progress.
			targetX = Utils.randomRange(0, map.width) * GameMap.tileSize;
			targetY = Utils.randomRange(0, map.height) * GameMap.tileSize;
			actor.moveTo(targetX, targetY);
			return false;
		}
		// Compute direction toward next waypoint
		int ax;
		int ay;
		if(actor.path == null || actor.pathIndex >= actor.path.length){
			return false;
		}
		// Pixel center of the next path waypoint
		ax = (actor.path[actor.pathIndex] & 0xffff) * GameMap.tileSize + (GameMap.tileSize >> 1);
		ay = (actor.path[actor.pathIndex] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1);
		int bx = actor.gridX * GameMap.tileSize + (GameMap.tileSize >> 1);
		int by = actor.gridY * GameMap.tileSize + (GameMap.tileSize >> 1);
		// Directions: 0 down, 1 up, 2 left, 3 right; a diagonal or zero offset leaves -1 and the
		// facing is kept.
		int direction = -1;
		if(ay == by && ax > bx){
			direction = 3;
		} else if(ay == by && ax < bx){
			direction = 2;
		} else if(ax == bx && ay > by){
			direction = 0;
		} else if(ax == bx && ay < by){
			direction = 1;
		}
		// Check walkability before committing to the move
		if(!map.canMoveDirection(actor.posX / GameMap.tileSize, actor.posY / GameMap.tileSize, direction)){
			actor.clearPath();
			return false;
		}
		if(direction != -1){
			actor.setDirection(direction);
		}
		// Store the offset to the next waypoint and advance along the path
		actor.offsetX = (ax - bx);
		actor.offsetY = (ay - by);
		actor.pathIndex++;
		return true;
	}

}
