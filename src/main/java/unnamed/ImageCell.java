/*
 * One map tile that draws its image with a stored transform, or a black tileSize square when it
 * has no image. Only the top-left tileSize region of the image is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCell {
    protected Image image;
    private byte transform;
    /**
     * -1 is the value left by the no-argument constructor.
     */
    public int tileIndex = -1;

    public ImageCell() {
    }

    public ImageCell(Image image, int tileIndex) {
        this.image = image;
        this.tileIndex = tileIndex;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.image != null) {
            Draw.drawImage(g, this.image, x, y, 0, 0, GameMap.tileSize, GameMap.tileSize, this.transform);
        } else {
            g.setColor(0);
            g.fillRect(x, y, GameMap.tileSize, GameMap.tileSize);
        }
    }

    public final void setTransform(byte transform) {
        this.transform = transform;
    }
}
