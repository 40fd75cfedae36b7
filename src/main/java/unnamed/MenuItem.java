/*
 * A menu entry holding an index and a label.
 */
package unnamed;

public final class MenuItem {
	public int index ;
	public int extra ;
	public String label ;
	public MenuItem(int data ,int x, String labeltext, String extraString) {
		this.index = x;
		this.label = labeltext;
	}
	/**
	 * Lists and debug output show the label.
	 */
	public String toString() {
		return this.label;
	}
}
