package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, small maths, string splitting and wrapping, outlined text and resource loading.
 */
public final class Utils {

	private static Random rand = new Random();

	/**
	 * A random int from 0 up.
	 */
	public static int random() {
		// The unsigned shift clears the sign bit, so the result is 0 to Integer.MAX_VALUE;
		// Math.abs would leave MIN_VALUE negative.
		return rand.nextInt() >>> 1;
	}

	public static int randomInt() {
		return random();
	}

	/**
	 * 0 to n - 1; 0 when n is not positive.
	 */
	public static int random(int n) {
		// The modulo slightly favours low values when n does not divide 2^31.
		return n > 0 ? random() % n : 0;
	}

	/**
	 * lo to hi, both included.
	 */
	public static int randomRange(int lo, int hi) {
		// hi below lo gives lo, because random returns 0 for a count of zero or less.
		return lo + random(hi - lo + 1);
	}

	public static int randomInt(int lo, int hi) {
		return randomRange(lo, hi);
	}

	public static boolean randomBoolean() {
		// nextInt may be negative, but only even values give 0 here, so the odds stay about even.
		return rand.nextInt() % 2 == 0;
	}

	/**
	 * The whole square root, rounded down.
	 */
	public static long sqrt(long n) {
		if (n <= 0) {
			return 0;
		}
		// The double root can be off by one for large n; the two loops correct it either way.
		long r = (long) Math.sqrt(n);
		while (r * r > n) {
			r--;
		}
		while ((r + 1) * (r + 1) <= n) {
			r++;
		}
		return r;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static int indexOf(byte v, byte[] a) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Splits on every sep; empty pieces are kept.
	 */
	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		// Each match moves from past sep, so sep must not be empty.
		while ((at = s.indexOf(sep, from)) != -1) {
			parts.addElement(s.substring(from, at));
			from = at + sep.length();
		}
		parts.addElement(s.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Breaks s into lines no wider than w in font f, a character at a time; at least one line.
	 */
	public static String[] wrapText(Font f, String s, int w) {
		Vector lines = new Vector();
		int start = 0;
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			int cw = f.charWidth(s.charAt(i));
			// The i > start test keeps at least one character per line, so a glyph wider than w
			// still moves on.
			if (width + cw > w && i > start) {
				lines.addElement(s.substring(start, i));
				start = i;
				width = 0;
			}
			width += cw;
		}
		// An empty s still gives one line, the empty string.
		if (start < s.length() || lines.size() == 0) {
			lines.addElement(s.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws s in fill with a one-pixel outline in outline on its four sides.
	 */
	public static void drawBorderedString(String s, int x, int y, int anchor, Graphics g, int outline,
			int fill, int n) {
		// The outline goes first so that the fill, drawn last, sits on top.
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(fill);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Loads a PNG, adding ".png" when the path has no extension; null when it cannot be loaded.
	 */
	public static Image loadImage(String path) {
		// Any dot counts as an extension, including a dot in a directory name.
		if (path.indexOf('.') == -1) {
			path = path + ".png";
		}
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static Image loadImage(String path, byte b) {
		return loadImage(path);
	}

	/**
	 * A stream over a class-path resource; over no bytes when it is missing.
	 */
	public static DataInputStream openStream(String path) {
		// A missing resource is logged and read as an empty stream, so the first read throws
		// EOFException, not NullPointerException.
		java.io.InputStream in = Utils.class.getResourceAsStream(path);
		if (in == null) {
			ExceptionLogger.logException(new java.io.IOException("missing resource " + path));
			in = new java.io.ByteArrayInputStream(new byte[0]);
		}
		return new DataInputStream(in);
	}

	public static DataInputStream openResource(String path) {
		return openStream(path);
	}

	public static void setupAnim(Animation a, int seq) {
		a.setSequence(seq);
	}
}
