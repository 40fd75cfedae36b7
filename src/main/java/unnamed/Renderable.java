package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screen elements placed at x, y; subclasses supply drawing and releasing.
 */
public abstract class Renderable {
    public String label;
    public int x;
    public int y;

    public Renderable(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract void release();

    /**
     * Draws at the x, y passed in, which need not be the fields x and y.
     */
    public abstract void draw(Graphics g, int x, int y);
}
