/*
 * Holds one animation sequence as an ordered list of shared frames, each with its own duration,
 * read from the same stream as its AnimationData. pickFrame maps a tick count onto that timeline
 * and repeats it.
 */
package unnamed;

import java.io.DataInputStream;

public final class FrameSequence {
    public AnimFrame[] frames;
    public short[] durations;

    public final void load(int sequenceId, DataInputStream stream, AnimationData data) {
        try {
            // One leading byte of each sequence record is skipped, and the sequenceId argument is
            // not used.
            stream.readByte();
            int i = 0;

            short count = stream.readShort();
            this.frames = new AnimFrame[count];
            this.durations = new short[count];

            for (; i < count; ++i) {
                // Each entry is a frame index into the data's frame array followed by its
                // duration, so frames are shared, not copied.
                this.frames[i] = data.frames[stream.readShort()];
                this.durations[i] = stream.readShort();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Example: durations {100, 200}, sleepTime 50 and tick 5 give 250 against a total of 300. The
     * running sums are 100, then 300, and 300 is the first above 250, so frame 1 is picked. A
     * total of 0 makes the modulo divide by zero.
     */
    public final AnimFrame pickFrame(int tick) {
        int elapsedSum = 0;
        int total = 0;
        tick *= GameConfig.sleepTime;

        int i;
        for (i = 0; i < this.frames.length; ++i) {
            total += this.durations[i];
        }

        if (tick >= total) {
            tick %= total;
        }

        for (i = 0; i < this.frames.length; ++i) {
            if ((elapsedSum += this.durations[i]) > tick) {
                return this.frames[i];
            }
        }

        return null;
    }
}
