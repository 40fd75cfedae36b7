package unnamed;

/**
 * One record of /MapLv.bin: a map name (without ".map") and its level value, which scales the
 * enemies spawned on that map.
 */
public final class LevelInfo {
    /**
     * Matched against map names with ".map" left off.
     */
    public String name;
    public int level;
}
