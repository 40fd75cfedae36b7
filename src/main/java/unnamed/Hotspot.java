package unnamed;

/**
 * A box of an animation frame, relative to the frame's origin; type 0 is the body, 1 the attack
 * box, 3 a second body box, 4 a launch point, and 10 and up mark points on a map.
 */
public final class Hotspot {
	/**
	 * x and y are offsets from the frame's origin, not screen positions.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	public int type;
}
