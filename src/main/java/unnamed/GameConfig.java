/*
 * Keeps the game's global settings in static fields with built-in defaults, and loadSettings can
 * overwrite them from the "/setting.ini" resource. loadSettings reads the whole resource into a
 * String and cuts it into lines on CRLF. It cuts each line into words on spaces and matches the
 * first word against a fixed set of keys; the second word becomes the new value. For known keys,
 * words after the second are ignored, and unknown keys are kept in a private table only when the
 * line has exactly two words. The static block measures the small system font once, when the class
 * is first used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class GameConfig
{

    public static boolean debug = false;
    public static boolean verbose = false;
    public static boolean usePng = true;
    /**
     * Frame delay setting; GameScene puts it back to 100 whenever it ends a scene.
     */
    public static int sleepTime = 100;
    public static int fpsTarget = 80;
    public static boolean fullScreen = false;
    public static boolean cheat = false;
    public static boolean godMode = false;
    public static int volume = 20;
    public static String roleEmoPrefix = "Emo00";
    public static String taskPrefix = "task";
    public static String mapLink = "fire";
    public static String initScript = "init";
    /**
     * Overwritten by a "map" line in the settings resource.
     */
    public static String startMap = "map01";
    /**
     * Start position read from the "initX" and "initY" lines as whole numbers.
     */
    public static int initX = 0;
    public static int initY = 0;
    public static String itemPrefix = "Item";
    public static String missionPrefix = "Mission";
    public static String npcPrefix = "Npc";
    public static String enemyPrefix = "Enemy";
    /**
     * Key-to-value pairs from two-word lines whose key matched none of the known keys.
     */
    private static Hashtable extraSettings = new Hashtable();
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight;
    public static int chineseCharWidth;

    static
    {
        // fontHeight and chineseCharWidth are fixed here, at class load, and do not follow later
        // changes to font.
        fontHeight = font.getHeight();
        // Width of one CJK ideograph in the small system font.
        chineseCharWidth = font.charWidth('\u554A');
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public GameConfig()
    {
    }

    public static void loadSettings()
    {
        try
        {
            DataInputStream settingsStream = Utils.openResource("/setting.ini");

            // available() is taken as the whole file size.
            byte content[] = new byte[settingsStream.available()];
            settingsStream.readFully(content);
            // The bytes become a String in the platform's default encoding.
            String value = new String(content);

            String lines[] = Utils.split(value, "\r\n");
            for (int i = 0; i < lines.length; i++)
            {
                String parts[] = Utils.split(lines[i], " ");
                // Blank lines and lines with a key but no value are skipped.
                if (parts.length < 2)
                {
                    continue;
                }

                // Keys are compared exactly and case-sensitively; when a key appears on several
                // lines, the last one wins.
                if (parts[0].equals("item"))
                {
                    itemPrefix = parts[1];
                }
                else if (parts[0].equals("enemy"))
                {
                    enemyPrefix = parts[1];
                }
                else if (parts[0].equals("mission"))
                {
                    missionPrefix = parts[1];
                }
                else if (parts[0].equals("npc"))
                {
                    npcPrefix = parts[1];
                }
                else if (parts[0].equals("box"))
                {
                    // ignored
                }
                else if (parts[0].equals("task"))
                {
                    taskPrefix = parts[1];
                }
                else if (parts[0].equals("mapLink"))
                {
                    mapLink = parts[1];
                }
                else if (parts[0].equals("roleEmo"))
                {
                    roleEmoPrefix = parts[1];
                }
                else if (parts[0].equals("map"))
                {
                    startMap = parts[1];
                }
                else if (parts[0].equals("initScript"))
                {
                    initScript = parts[1];
                }
                else if (parts[0].equals("initX"))
                {
                    initX = Integer.parseInt(parts[1]);
                }
                else if (parts[0].equals("initY"))
                {
                    initY = Integer.parseInt(parts[1]);
                }
                else if (parts[0].equals("boxSpr"))
                {
                    // ignored
                }
                else if (parts[0].equals("debug"))
                {
                    // Any value other than exactly "true" turns both debug and verbose off.
                    if (parts[1].equals("true"))
                    {
                        debug = true;
                        verbose = true;
                    }
                    else
                    {
                        debug = false;
                        verbose = false;
                    }
                }
                else if (parts[0].equals("usePng"))
                {
                    usePng = parts[1].equals("true");
                }
                else if (parts.length == 2)
                {
                    extraSettings.put(parts[0], parts[1]);
                }
            }
            settingsStream.close();
        }
        catch (IOException e)
        {
            // A failure in available or readFully comes before any line is parsed, so the fields
            // keep their earlier values.
            ExceptionLogger.logException(e);
            return;
        }
    }
}
