package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite of a cut-scene (.scene file): loops one sequence of an animation and is moved by the
 * scene's tracks (MapObjects) whose type is this sprite's index.
 * <p>
 * Record layout: byte kind (draw layer: 0 floor, 1 depth-sorted, else overlay), UTF animation
 * name without "/", short sequence, short x, short y (start position: map pixels in a scene with a
 * map, screen pixels without).
 */
public final class Animation2 extends Sprite {
    public int kind;
    public Animation animation;
    public int sequence;
    private int index;
    private GameScene scene;

    public Animation2(int index, GameScene scene) {
        this.index = index;
        this.scene = scene;
        // The index doubles as spriteId and as the track type that getPoint matches.
        this.spriteId = index;
    }

    public final void load(DataInputStream stream) throws IOException {
        this.kind = stream.readByte();
        // Shares its data with any other Animation of the same file.
        this.animation = new Animation(new StringBuffer().append("/").append(stream.readUTF()).toString());
        this.sequence = stream.readShort();
        this.posX = stream.readShort();
        this.posY = stream.readShort();
        // loopsLeft is still 0, so the first advance in draw sets it to -1 and the sequence loops
        // forever.
        this.animation.setSequence(this.sequence);
    }

    /**
     * The position at a scene frame: that of the first track for this sprite whose frame range
     * holds the frame; without one, where the sprite stands now.
     */
    public final Point getPoint(int frame) {
        MapObject[] tracks = this.scene.stage.objects;
        for (int i = 0; i < tracks.length; ++i) {
            // Tracks are searched in array order, so with overlapping ranges the first one wins;
            // both ends of a range are inclusive.
            if (tracks[i].type == this.index && frame >= tracks[i].startFrame && frame <= tracks[i].endFrame) {
                return tracks[i].getPoint(frame);
            }
        }

        // A new Point on each call, so callers may change it freely.
        return new Point(this.posX, this.posY);
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.visible) {
            // Advances only while visible, so a hidden sprite resumes at the frame it reached.
            this.animation.advance(this.sequence, -1);
            this.animation.draw(g, this.posX - x, this.posY - y);
        }
    }

    /**
     * Releases the animation; a second call does nothing.
     */
    public final void release() {
        if (this.animation != null) {
            this.animation.release();
            this.animation = null;
        }
    }
}
