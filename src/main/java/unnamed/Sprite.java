/*
 * Base for drawable objects: it holds an id, position, size, depth and visibility, and leaves
 * drawing and release to subclasses. A new sprite starts with id -1 and visible, and hitTest
 * accepts every rectangle unless a subclass overrides it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{

    public int spriteId;
    public int posX;
    public int posY;
    public boolean visible;
    public int depth;
    public int width;
    public int height;

    public Sprite()
    {
        spriteId = -1;
        visible = true;
    }

    public int getBottom() {
        return posY + height;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosition(int i, int j) {
        posX = i;
        posY = j;
    }

    public abstract void draw(Graphics graphics, int i, int j);

    public abstract void release();

    public boolean hitTest(int i, int j, int k, int l)
    {
        return true;
    }
}
