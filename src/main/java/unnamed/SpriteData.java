/*
 * Plain data for one sprite on a game map; the owning map is fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData
{

    public int typeId;
    public Image image;
    public boolean visible;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int frame;
    public String name;
    public GameMap owner;

    public SpriteData(GameMap map)
    {
        owner = map;
    }
}
