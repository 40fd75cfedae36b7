package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed event of a .scene file that opens a dialog box with a speaker, a portrait frame and a
 * text (read as ShowTextCommand, event type 0).
 */
public final class SceneCommand extends ScriptCommand {
    private int speaker;
    private int portraitFrame;
    private String text;

    /**
     * Record layout after the base fields: speaker byte, portrait frame byte, then a UTF text.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        super.readFrom(stream);
        this.speaker = stream.readByte();
        this.portraitFrame = stream.readByte();
        this.text = stream.readUTF();
    }

    public final void trigger() {
        // The text is passed with a 'D' prefix.
        GameCommands.showSpeakerDialog(null, this.speaker, this.portraitFrame, new StringBuffer().append("D").append(this.text).toString());
    }
}
