package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A timed event of a .scene file: it fires once, when the cut-scene reaches its frame.
 */
public abstract class ScriptCommand {
	/** The cut-scene frame on which trigger() is called. */
	public int frame;

	/**
	 * Reads the fields every event has: the frame, as a short. Subclasses read their own fields
	 * after these.
	 */
	public void readFrom(DataInputStream stream) throws IOException {
		// Read as a signed short, so frames past 32767 come back negative.
		frame = stream.readShort();
	}

	/**
	 * Runs once at frame; anything it needs was read into the subclass by readFrom.
	 */
	public abstract void trigger();
}
