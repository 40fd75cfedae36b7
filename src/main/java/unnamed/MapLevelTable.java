/*
 * Reads /MapLv.bin once into two static tables: a count-prefixed list of per-map bytes, then a
 * count-prefixed list of level records. On an error the stack trace is printed, and the tables
 * keep whatever was read.
 */
package unnamed;

import java.io.DataInputStream;

public final class MapLevelTable {
    private static int[] mapLevels;
    public static LevelInfo[] levelInfos;

    public static void loadLevels() {
        String path = "/MapLv.bin";

        try {
            DataInputStream stream;
            int levelCount;
            mapLevels = new int[levelCount = (stream = Utils.openStream(path)).readInt()];

            for (int i = 0; i < mapLevels.length; ++i) {
                // readByte is signed, so stored values above 127 come back negative.
                mapLevels[i] = stream.readByte();
            }

            int infoCount;
            levelInfos = new LevelInfo[infoCount = stream.readInt()];

            for (int i = 0; i < infoCount; ++i) {
                LevelInfo info = new LevelInfo();
                // Each record starts with an int that is read and dropped, followed by the name
                // and the level.
                stream.readInt();
                info.name = stream.readUTF();
                info.level = stream.readInt();
                levelInfos[i] = info;
            }
            stream.close();
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }
}
