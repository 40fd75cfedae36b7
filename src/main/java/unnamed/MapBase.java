package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Base of GameMap: loads the images of the map's ImageSprites by resource name (without the
 * leading "/") and keeps them until clear(), so sprites naming one file share one image.
 */
public class MapBase {
    private Hashtable images = new Hashtable();

    /**
     * name has no leading "/"; b is passed to Utils.loadImage unchanged.
     */
    public Image loadImage(String name, byte b) {
        Image image = (Image) images.get(name);
        if (image == null) {
            image = Utils.loadImage("/" + name, b);
            // A failed load is not kept, so the next call reads the file again.
            if (image != null) {
                images.put(name, image);
            }
        }
        return image;
    }

    /**
     * Drops the kept images; the next loadImage reads them again.
     */
    public void clear() {
        images.clear();
    }
}
