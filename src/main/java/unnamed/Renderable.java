package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screen elements placed at x, y; subclasses supply per-tick update and drawing.
 */
public abstract class Renderable {
    public String label;
    public int x;
    public int y;

    public Renderable(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract void update();

    public abstract void draw(Graphics g, int x, int y);
}
