/*
 * Wandering behaviour: each step tries one random move, kept within 32 pixels of the start
 * position in each direction. step always returns true.
 */
package unnamed;

public final class Wanderer  implements Condition {
	
	private Actor target;
	
	private int lastX;
	private int lastY;
	
	private int threshold = 32 * 1;
	
	public Wanderer(Actor target){
		this.target = target;
		this.lastX = target.posX;
		this.lastY = target.posY;
	}	

	public final boolean step(GameMap map) {
		int next = Utils.random() % 4;
		switch(next){
		case 0 :
			// Example: start posY 100; at 131 it still moves down, at 132 it no longer does. A
			// random result outside 0 to 3 moves nothing.
			if(target.posY  - lastY < threshold )  target.moveDown(map,true);
			break;
		case 1:
			if(lastY - target.posY  < threshold )  target.moveUp(map,true);
			break;
		case 2:
			if(lastX - target.posX  < threshold )  target.moveLeft(map,true);
			break;
		case 3:
			if(target.posX  - lastX < threshold )  target.moveRight(map,true);
			break;			
		}
		return true;
	}
}
