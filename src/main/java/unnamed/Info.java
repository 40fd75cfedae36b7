/*
 * Plain holder for a title string and a description string.
 */
package unnamed;

public final class Info {
	public String title;
	public String description;
}
