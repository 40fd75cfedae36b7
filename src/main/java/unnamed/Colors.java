package unnamed;

/**
 * Colour markers of dialog text: a marker character switches the colour of the text after it; 'D'
 * is the default colour.
 */
public final class Colors {

	public static char[] markers = { 'D' };

	/**
	 * values[i] is the 0xRRGGBB colour of markers[i], so the two arrays must stay the same length.
	 */
	public static int[] values = { 0xFFFFFF };

	/**
	 * The index of c among the markers, or -1.
	 */
	public static int indexOf(char c) {
		for (int i = 0; i < markers.length; i++) {
			if (markers[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
