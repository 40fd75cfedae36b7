package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed event of a .scene file that opens a dialog box with speaker x, portrait frame y and
 * text key (read as ShowTextCommand, event type 0).
 */
public final class SceneCommand extends ScriptCommand {
    private int x;
    private int y;
    private String key;

    /**
     * Record layout after the base fields: x byte, y byte, then a UTF key.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        super.readFrom(stream);
        this.x = stream.readByte();
        this.y = stream.readByte();
        this.key = stream.readUTF();
    }

    public final void trigger() {
        // The key is passed with a 'D' prefix.
        GameCommands.showStageScene(null, this.x, this.y, new StringBuffer().append("D").append(this.key).toString());
    }
}
