/*
 * Holds shared static game data: three arrays that start null and a few default strings.
 */
package unnamed;

public final class GameData
{
    public static int[] ids = null;
    public static String[] labels = null;
    public static String[] values = null;
    public static String startId = "152";
    public static String pendingText = "";
    public static String defaultChapter = "01";

    public GameData()
    {
    }
}
