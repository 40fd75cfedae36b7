package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws labels and numbers in the system font and the current colour. glyphWidth, glyphHeight,
 * spacing and style describe the original bitmap fonts and are not needed for the system font.
 */
public final class TextDrawer {

	public TextDrawer() {
	}

	/**
	 * With align 0 the text is wrapped to width and each line is centred in x to x + width; with
	 * align 1 it is one line at x, y and width is unused.
	 */
	public static void draw(Graphics g, String s, int x, int y, int glyphWidth, int glyphHeight,
			int spacing, int style, int align, int width) {
		// Only align 1 is special; any other value wraps and centres as 0 does.
		if (align == 1) {
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		String[] lines = Utils.wrapText(g.getFont(), s, width);
		// The taller of the two, so glyphHeight can widen the line spacing but never shrink it
		// below the font.
		int lineHeight = Math.max(glyphHeight, g.getFont().getHeight());
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + width / 2, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
