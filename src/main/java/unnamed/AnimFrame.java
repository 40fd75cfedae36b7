package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of an animation file: a region of the file's image drawn at the frame's bounds, and
 * the frame's hotspots (hit boxes, points). Without an image the frame draws nothing.
 */
public final class AnimFrame {
    /**
     * Never null; an empty array means no boxes.
     */
    public Hotspot[] hotspots = new Hotspot[0];
    /**
     * Starts as an empty Rect, so getBounds never returns null before load.
     */
    private Rect area = new Rect();
    private int imageX;
    private int imageY;
    private AnimationData data;

    /**
     * Record layout (see AnimationData): bounds x, y, width, height, the image region's top-left,
     * then the hotspots as type byte and x, y, width, height shorts.
     */
    public final void load(DataInputStream stream, AnimationData data) throws IOException {
        this.data = data;
        // Read order is fixed: four bound shorts, the two image shorts, then the hotspot count;
        // any change misreads the rest of the file.
        this.area = new Rect(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
        this.imageX = stream.readShort();
        this.imageY = stream.readShort();
        // The count is a signed short; a negative value throws NegativeArraySizeException.
        this.hotspots = new Hotspot[stream.readShort()];
        for (int i = 0; i < this.hotspots.length; ++i) {
            Hotspot hotspot = new Hotspot();
            hotspot.type = stream.readByte();
            hotspot.x = stream.readShort();
            hotspot.y = stream.readShort();
            hotspot.width = stream.readShort();
            hotspot.height = stream.readShort();
            this.hotspots[i] = hotspot;
        }
    }

    /**
     * The hotspots whose type lies in fromType..toType, in file order.
     */
    public final Hotspot[] getHotspots(int fromType, int toType) {
        // Counts first so the result array has exact size; a range with no matches gives an empty
        // array, not null.
        int count = 0;
        for (int i = 0; i < this.hotspots.length; ++i) {
            if (this.hotspots[i].type >= fromType && this.hotspots[i].type <= toType) {
                ++count;
            }
        }

        Hotspot[] result = new Hotspot[count];
        count = 0;
        for (int i = 0; i < this.hotspots.length; ++i) {
            if (this.hotspots[i].type >= fromType && this.hotspots[i].type <= toType) {
                result[count++] = this.hotspots[i];
            }
        }

        return result;
    }

    public final Rect getBounds() {
        return this.area;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.data != null && this.data.image != null) {
            // The region copied is as large as the frame's bounds; the bounds' x and y offset it
            // from the draw position.
            g.drawRegion(this.data.image, this.imageX, this.imageY, this.area.width, this.area.height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + this.area.x, y + this.area.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Mirrors the frame left to right about the draw position.
     */
    public final void drawFlipped(Graphics g, int x, int y) {
        if (this.data != null && this.data.image != null) {
            // Bounds x -10 and width 30 at draw x 100 span 90 to 120 unflipped; flipped they start
            // at 100 + 10 - 30 = 80 and span 80 to 110, the mirror image about x 100.
            g.drawRegion(this.data.image, this.imageX, this.imageY, this.area.width, this.area.height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - this.area.x - this.area.width, y + this.area.y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
