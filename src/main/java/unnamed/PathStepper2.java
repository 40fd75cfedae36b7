/*
 * Moves an actor one tile along its packed path each step, facing it toward the next tile and
 * setting its pixel offset to that tile's centre.
 */
package unnamed;

public final class PathStepper2  implements Condition  {

	private  Actor mover;
	
	public PathStepper2(Actor mover){
		this.mover =mover;
	}

	public final boolean step(GameMap map) {
		if ((this.mover.path == null)
				|| (this.mover.pathIndex >= this.mover.path.length)) { //没有路径或路径已走完
			return false;
		}
		
		// Entries pack tile x in the low 16 bits and tile y in the high 16. Example: tileSize 16,
		// entry 0x00030005 gives tile (5,3) and centre (88,56).
		int nextX = map.tileSize * (this.mover.path[this.mover.pathIndex] & 0xFFFF) 
				+ (map.tileSize >> 1);
		int nextY = map.tileSize * (this.mover.path[this.mover.pathIndex] >>> 16)
				+ (map.tileSize >> 1);

		int currentX = map.tileSize * this.mover.gridX 
				+ (map.tileSize >> 1);
		int currentY = map.tileSize * this.mover.gridY
				+ (map.tileSize >> 1);

		// 3 is right, 2 left, 0 down, 1 up; a diagonal or same-tile entry keeps the current
		// direction.
		int i = -1;
		if ((nextY == currentY) && (nextX > currentX))
			i = 3;
		else if ((nextY == currentY) && (nextX < currentX))
			i = 2;
		else if ((nextX == currentX) && (nextY > currentY))
			i = 0;
		else if ((nextX == currentX) && (nextY < currentY)) {
			i = 1;
		}

		// Checks the tile under the mover's pixel position.
		if (!map.canStandAt(mover, mover.posX / map.tileSize  , mover.posY / map.tileSize
				)) {
			// The path is cleared and no step is reported.
			this.mover.clearPath();
			return false;
		}

		if (i != -1) {
			this.mover.setDirection(i);
		}
		this.mover.offsetX = (nextX - this.mover.posX);
		this.mover.offsetY = (nextY - this.mover.posY);

		// The path index advances even when the next tile equals the current one.
		this.mover.pathIndex += 1;
		
		return true;
	}
}
