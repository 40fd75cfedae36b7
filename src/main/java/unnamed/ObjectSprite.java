package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated map decoration (also the zone exit markers): loops one sequence of an animation,
 * picking the frame from its own tick counter.
 */
public final class ObjectSprite extends Sprite {
    public Animation animation;
    public String name;
    /**
     * The sequence played.
     */
    public int sequence;
    /**
     * Goes up on each visible draw, so the animation advances only while the sprite is drawn.
     */
    public int frameCounter;

    public ObjectSprite() {
    }

    public ObjectSprite(String animName, int action, int id) {
        this.load(animName, action);
        this.spriteId = id;
    }

    public final void load(String animName, int action) {
        this.name = animName;
        this.animation = new Animation(new StringBuffer().append("/").append(animName).toString());
        this.sequence = action;
        // Loading restarts the sequence from its first frame.
        this.frameCounter = 0;
    }

    /**
     * Loads the animation again after release() released it.
     */
    public final void reloadAnimation() {
        // Does nothing while the animation is still loaded.
        if (this.animation == null) {
            this.animation = new Animation(new StringBuffer().append("/").append(this.name).toString());
        }
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.visible) {
            // After release(), reloadAnimation must run before the next visible draw, since
            // animation is null until then. x and y are the camera offset.
            this.animation.getSequence(this.sequence).pickFrame(this.frameCounter++).draw(g, this.posX - x, this.posY - y);
        }
    }

    /**
     * Releases the animation and keeps its name for reloadAnimation().
     */
    public final void release() {
        if (this.animation != null) {
            this.animation.release();
            this.animation = null;
        }
    }
}
