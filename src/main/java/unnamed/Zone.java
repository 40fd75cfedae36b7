package unnamed;

/**
 * A map exit: a pixel rectangle (edges inclusive) that, once the hero walks into it, loads the map
 * targetMap with the hero on tile (targetX, targetY).
 */
public final class Zone {
    public String targetMap;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * The target is in tiles, unlike x and y, which are pixels.
     */
    public int targetX;
    public int targetY;
}
