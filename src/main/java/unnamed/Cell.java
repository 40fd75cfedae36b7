/*
 * Plain record holding a cell's kind, a count and a position.
 */
package unnamed;

public final class Cell {
	public int kind;
	public int count;
	public Point position = new Point();
}
