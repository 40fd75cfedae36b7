/*
 * Sprite that draws its whole image at its position minus the camera offset passed to draw, using
 * its own transform. In verbose mode it also draws a line along its bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    public Image image;
    private Image[] frames = new Image[8];
    public String name;
    public byte transform;

    public final void draw(Graphics g, int x, int y) {
        int startX;
        int startY;
        if (this.visible) {
            startX = this.posX - x;
            startY = this.posY - y;
            Draw.drawImage(g, this.image, startX, startY, 0, 0, this.image.getWidth(), this.image.getHeight(), this.transform);
        }

        if (GameConfig.verbose) {
            // 65280 is 0x00FF00, pure green in setColor's RGB form.
            startX = 65280;
            int bottom = this.getBottom();
            int right = this.posX + this.width;
            g.setColor(startX);
            // The debug line spans the sprite's width at getBottom and is drawn even when the
            // sprite is hidden.
            g.drawLine(this.posX - x, bottom - y, right - x, bottom - y);
        }
    }

    public final void release() {
        int i;

        if (this.image != null) {
            this.image = null;
        }

        if (this.frames != null) {
            for (i = 0; i < this.frames.length; ++i) {
                if (this.frames[i] != null) {
                    this.frames[i] = null;
                }
            }

            // After release the frame array is null as well, so the sprite cannot be drawn again
            // while visible.
            this.frames = null;
        }
    }

    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height);
    }
}
