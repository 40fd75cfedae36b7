package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The frames, hotspots and timed sequences of one animation file, shared by every Animation that
 * loads the same path.
 * <p>
 * File layout (big-endian, read with DataInputStream):
 * <pre>
 * UTF   image          PNG name without "/", loaded with Utils.loadImage; "" = no image
 * int   defaultSequence sequence an ObjectSprite marker starts on
 * short frameCount
 *   per frame:  short x, y, width, height   bounds, relative to the draw position
 *               short imageX, imageY        top-left of the frame's region in the image
 *                                           (the region is width x height)
 *               short hotspotCount
 *                 per hotspot: byte type, short x, short y, short width, short height
 * short sequenceCount
 *   per sequence: the record FrameSequence.load reads
 *                 (byte ignored, short count, count x (short frame index, short duration))
 * </pre>
 * A missing or unreadable file is logged and leaves what was read so far; a missing file gives no
 * frames and no sequences.
 */
public final class AnimationData {
    public String path;
    public Image image;
    public int defaultSequence;
    /**
     * Empty arrays, not null, so a missing file still gives zero frames and zero sequences to loop
     * over.
     */
    public AnimFrame[] frames = new AnimFrame[0];
    public FrameSequence[] sequences = new FrameSequence[0];
    private Vector owners = new Vector();

    /**
     * The path is kept verbatim ("/name.bin"): Animation looks the data up by it. The flag is
     * unused.
     */
    public AnimationData(String path, boolean flag) {
        this.path = path;
        DataInputStream stream = Utils.openStream(path);
        try {
            String imageName = stream.readUTF();
            // An empty name leaves image null, and the frames then have nothing to draw from.
            if (!imageName.equals("")) {
                this.image = Utils.loadImage(new StringBuffer().append("/").append(imageName).toString());
            }

            this.defaultSequence = stream.readInt();
            // Frames come first: each sequence resolves its frame indices against this table.
            this.frames = new AnimFrame[stream.readShort()];
            for (int i = 0; i < this.frames.length; ++i) {
                AnimFrame frame = new AnimFrame();
                frame.load(stream, this);
                // The slot is filled only after load returns, so a read that fails partway leaves
                // this slot and the later ones null.
                this.frames[i] = frame;
            }

            this.sequences = new FrameSequence[stream.readShort()];
            for (int i = 0; i < this.sequences.length; ++i) {
                FrameSequence sequence = new FrameSequence();
                sequence.load(i, stream, this);
                this.sequences[i] = sequence;
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        // Closing is tried even after a failed read; a failure to close is ignored.
        try {
            stream.close();
        } catch (Exception e) {
        }
    }

    public final void addOwner(Animation owner) {
        this.owners.addElement(owner);
    }

    public final void removeOwner(Animation owner) {
        this.owners.removeElement(owner);
    }

    /**
     * Called when the last owner releases the data: drops the image, so frames draw nothing
     * afterwards.
     */
    public final void unload() {
        this.image = null;
    }
}
