package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed event of a .scene file that starts or stops the music at its frame.
 */
public final class MusicCommand extends ScriptCommand {
	private boolean play;

	/**
	 * Record layout after the base fields: a boolean, true to start the scene's track (when sound
	 * is on), false to stop the music.
	 */
	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		// Read after super.readFrom, since the boolean follows the base fields.
		this.play = stream.readBoolean();
	}

	public final void trigger() {
		if (!play) {
			// Pauses even with sound off; only starting the music checks Game.soundOn.
			MainGame.instance.pauseMusic();
		} else if (Game.soundOn) {
			MainGame.instance.restartMusic();
		}
	}
}
