/*
 * Mutable integer x,y pair; toString prints "pt x y".
 */
package unnamed;

public final class Point {
	public int x;
	public int y;

	public Point(){
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "pt " +this.x + " " + this.y;
	}
}
