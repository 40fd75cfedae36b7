/*
 * Loads animation data by path through a static cache of three parallel Vectors, so every
 * Animation that loads the same path shares one AnimationData, and release drops the shared count
 * and unloads the data when the last holder lets go. Playback is driven by calling update or
 * advance once per game tick. Each call adds GameConfig.sleepTime to elapsed and moves frameIndex
 * on when elapsed reaches the current frame's duration, counting loopsLeft down at each wrap. draw
 * then renders the frame that stepping selected. A separate frame-table scheme (setupEntry with
 * drawEntry) keeps each effect as an int row that drawEntry both draws and steps, and checkHit
 * compares typed hotspot boxes of two frames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays timed frame sequences from shared AnimationData; several Animations loading the same path
 * share one data object.
 */
public final class Animation {
    /**
     * Shared with every other Animation loaded from the same path, so changes made through it are
     * seen by all of them.
     */
    public AnimationData data;
    public int sequenceIndex;
    public int frameIndex;
    /**
     * Time spent on the current frame, in the same units as the durations; it grows by
     * GameConfig.sleepTime per step and resets to 0 when the frame changes.
     */
    public int elapsed;
    private boolean paused = false;
    /**
     * Starts true so an Animation that has never advanced reports finished.
     */
    private boolean finished = true;
    /**
     * Set true by the step that wraps from the last frame back to frame 0, and false by a step to
     * the next frame; steps that do not change frame leave it as it was.
     */
    public boolean looped = true;
    /**
     * Counts down once per wrap, and the wrap that brings it to 0 sets finished. A negative count
     * such as -1 moves away from zero when decremented, so wrapping does not finish it.
     */
    private int loopsLeft = 0;

    /**
     * 22 rows of 11 ints, one row per effect entry written by setupEntry and played by drawEntry.
     */
    public int[][] frameTable;

    // Loaded animation data is shared by path and reference counted.
    private static Vector loadedPaths = new Vector();
    /**
     * Parallel to loadedPaths: index i of each of the three static vectors belongs to one path.
     * load appends to all three and release removes all three at the same index, which keeps them
     * in step.
     */
    private static Vector loadedData = new Vector();
    private static Vector refCounts = new Vector();

    public Animation(String path) {
        // The flag reaches the AnimationData constructor only when the path is not cached yet; a
        // cache hit ignores it.
        this(path, false);
    }

    public Animation(String path, boolean flag) {
        // The table and sub-animation array are created before load, since they hold 22 rows
        // regardless of the data.
        this.frameTable = new int[22][11];
        this.subAnimations = new Animation[22];
        this.load(path, flag);
    }

    /**
     * Releases the other instance's data before loading. If other used the same path and held its
     * last reference, that data is unloaded and then loaded again as a new object.
     */
    public Animation(Animation other, String path) {
        this.frameTable = new int[22][11];
        this.subAnimations = new Animation[22];
        Animation anim = other;
        if (other != null) {
            anim.release();
        }

        this.load(path, false);
    }

    private void load(String path, boolean flag) {
        // Normalising to ".bin" makes "hero" and "hero.bin" map to the same cache key and share
        // one data object.
        if (!path.endsWith(".bin")) {
            path = new StringBuffer().append(path).append(".bin").toString();
        }

        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("ani path=").append(path).toString());
        }

        int index;
        // A cache hit adds 1 to the stored count and reuses the data. A miss creates the data and
        // appends path, data and a count of 1 at the same new index.
        if ((index = loadedPaths.indexOf(path)) != -1) {
            AnimationData existing = (AnimationData) loadedData.elementAt(index);
            int count = (Integer) refCounts.elementAt(index);
            refCounts.setElementAt(new Integer(count + 1), index);
            this.data = existing;
        } else {
            AnimationData created = new AnimationData(path, flag);
            this.data = created;
            loadedPaths.addElement(path);
            loadedData.addElement(created);
            refCounts.addElement(new Integer(1));
        }

        // Both branches register this instance as an owner; release removes it again.
        this.data.addOwner(this);
    }

    public final void setRepeats(int repeats) {
        this.loopsLeft = repeats;
    }

    public final void setSequence(int sequence) {
        // Resets frame and time but leaves loopsLeft and finished, so the remaining loop count
        // carries over to the new sequence.
        this.sequenceIndex = sequence;
        this.frameIndex = 0;
        this.elapsed = 0;
    }

    public final void update() {
        // Passing the current sequence skips the switching branch, and passing loopsLeft as the
        // count makes the zero-reload at the top of advance a no-op.
        this.advance(this.sequenceIndex, this.loopsLeft);
    }

    public final void advance(int sequence, int loopCount) {
        // finished is cleared on every call, so it stays true only for the call that detects the
        // end; the following call reloads the count and clears it.
        this.finished = false;
        if (sequence >= this.data.sequences.length) {
            this.finished = true;
        } else if (this.data.sequences[this.sequenceIndex].frames.length <= this.frameIndex) {
            this.finished = true;
        } else {
            if (this.sequenceIndex != sequence) {
                this.sequenceIndex = sequence;
                this.frameIndex = 0;
                this.elapsed = 0;
                // A positive remaining count is kept across the switch; only a count at or below
                // zero takes the new loopCount.
                if (this.loopsLeft <= 0) {
                    this.loopsLeft = loopCount;
                }
            }

            if (this.loopsLeft == 0) {
                this.loopsLeft = loopCount;
            }

            // Example with duration 100 and sleepTime 50: elapsed is 0, then 50, then 100. On the
            // third call it meets 100, resets to 0 and the frame moves on, and the add below
            // leaves it at 50.
            if (this.elapsed >= this.data.sequences[this.sequenceIndex].durations[this.frameIndex]) {
                this.elapsed = 0;
                if (this.frameIndex < this.data.sequences[this.sequenceIndex].frames.length - 1) {
                    ++this.frameIndex;
                    this.looped = false;
                } else {
                    this.looped = true;
                    this.frameIndex = 0;
                    // With loopsLeft 1, the first wrap to frame 0 brings it to 0 and marks the
                    // animation finished.
                    --this.loopsLeft;
                    if (this.loopsLeft == 0) {
                        this.finished = true;
                    }
                }
            }

            // A duration of -2 acts as a cue that starts a screen shake. While elapsed is not
            // negative it already meets -2, so a cue frame is left on the next call.
            switch (this.data.sequences[this.sequenceIndex].durations[this.frameIndex]) {
                case -2:
                    MainGame.shakeDuration = 3;
                    MainGame.shakeType = 1;
            }

            // Time is added after the check, so a frame change shows up on the call after the
            // duration is reached.
            this.elapsed += GameConfig.sleepTime;
        }
    }

    /**
     * Does the same as advance, but is fixed to sequence 10 and a loop count of -1, so wrapping
     * never finishes it. Both parameters are ignored.
     */
    public final void advanceEffect(int unusedSequence, int unusedLoopCount) {
        this.finished = false;
        // Sequence 10 must exist, so the data needs at least 11 sequences.
        if (10 >= this.data.sequences.length) {
            this.finished = true;
        } else if (this.data.sequences[this.sequenceIndex].frames.length <= this.frameIndex) {
            this.finished = true;
        } else {
            if (this.sequenceIndex != 10) {
                this.sequenceIndex = 10;
                this.frameIndex = 0;
                this.elapsed = 0;
                if (this.loopsLeft <= 0) {
                    this.loopsLeft = -1;
                }
            }

            if (this.loopsLeft == 0) {
                this.loopsLeft = -1;
            }

            if (this.elapsed >= this.data.sequences[this.sequenceIndex].durations[this.frameIndex]) {
                this.elapsed = 0;
                if (this.frameIndex < this.data.sequences[this.sequenceIndex].frames.length - 1) {
                    ++this.frameIndex;
                    this.looped = false;
                } else {
                    this.looped = true;
                    this.frameIndex = 0;
                    --this.loopsLeft;
                    if (this.loopsLeft == 0) {
                        this.finished = true;
                    }
                }
            }

            // Clearing introDone makes the -2 shake cue fire a single time.
            if (MainMenuScreen.introDone) {
                switch (this.data.sequences[this.sequenceIndex].durations[this.frameIndex]) {
                    case -2:
                        MainGame.shakeDuration = 3;
                        MainGame.shakeType = 1;
                        MainMenuScreen.introDone = false;
                }
            }

            this.elapsed += GameConfig.sleepTime;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        // Drawing is skipped instead of indexing past the end when frameIndex lies outside the
        // current sequence.
        if (this.data.sequences[this.sequenceIndex].frames.length <= this.frameIndex) {
            return;
        }

        this.data.sequences[this.sequenceIndex].frames[this.frameIndex].draw(g, x, y);
    }

    public final void drawAt(Graphics g, int sequence, int x, int y) {
        // Uses this instance's frameIndex inside another sequence, so the bounds check is made
        // against that sequence's frame count.
        if (this.data.sequences[sequence].frames.length <= this.frameIndex) {
            return;
        }

        this.data.sequences[sequence].frames[this.frameIndex].draw(g, x, y);
    }

    /**
     * Draws from sequence 0, but steps time with the current sequence's durations and frame count.
     * It then steps like advance, without the cue and without switching sequence.
     */
    public final void drawFirstFrame(Graphics g, int unusedSequence, int x, int y) {
        if (this.data.sequences[0].frames.length <= this.frameIndex) {
            return;
        }

        this.data.sequences[0].frames[this.frameIndex].draw(g, x, y);
        if (this.elapsed >= this.data.sequences[this.sequenceIndex].durations[this.frameIndex]) {
            this.elapsed = 0;
            if (this.frameIndex < this.data.sequences[this.sequenceIndex].frames.length - 1) {
                ++this.frameIndex;
                this.looped = false;
            } else {
                this.looped = true;
                this.frameIndex = 0;
                --this.loopsLeft;
                if (this.loopsLeft == 0) {
                    this.finished = true;
                }
            }
        }

        this.elapsed += GameConfig.sleepTime;
    }

    /**
     * Offsets each hotspot of type firstType in first by (firstX, firstY), and each hotspot of
     * type secondType in second by (secondX, secondY). It returns true on the first overlapping
     * pair, and false when either array is null or no pair overlaps.
     */
    public static boolean checkHit(Hotspot[] first, int firstX, int firstY, int firstType, Hotspot[] second, int secondX, int secondY, int secondType) {
        if (first != null && second != null) {
            for (int i = 0; i < first.length; ++i) {
                Hotspot firstBox;
                if ((firstBox = first[i]).type == firstType) {
                    for (int j = 0; j < second.length; ++j) {
                        Hotspot secondBox;
                        if ((secondBox = second[j]).type == secondType && Utils.intersects(firstBox.x + firstX, firstBox.y + firstY, firstBox.width, firstBox.height, secondBox.x + secondX, secondBox.y + secondY, secondBox.width, secondBox.height)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public final AnimFrame currentFrame() {
        return this.data.sequences[this.sequenceIndex].frames[this.frameIndex];
    }

    /**
     * Always returns frame 0 of the current sequence; the argument is not read.
     */
    public final Rect getFirstBounds(int unusedIndex) {
        return this.data.sequences[this.sequenceIndex].frames[0].getBounds();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final AnimFrame getFrame(int index) {
        return this.data.frames[index];
    }

    public final FrameSequence getSequence(int index) {
        return this.data.sequences[index];
    }

    public final void release() {
        // The entry is found again by the data's path, which is the same key load stored.
        int index = loadedPaths.indexOf(this.data.path);
        int count;
        // Above 1 only the count drops. At 1 the path, data and count are removed at the same
        // index and the data is unloaded.
        if ((count = (Integer) refCounts.elementAt(index)) > 1) {
            refCounts.setElementAt(new Integer(count - 1), index);
        } else {
            loadedPaths.removeElementAt(index);
            loadedData.removeElementAt(index);
            this.data.unload();
            refCounts.removeElementAt(index);
        }

        this.data.removeOwner(this);
    }

    /**
     * Scans every frame of the sequence and returns true as soon as any hotspot has type 0.
     */
    public final boolean hasHitbox(int sequence) {
        FrameSequence seq = this.data.sequences[sequence];

        for (int i = 0; i < seq.frames.length; ++i) {
            AnimFrame frame = seq.frames[i];

            for (int j = 0; j < frame.hotspots.length; ++j) {
                if (frame.hotspots[j].type == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasHitbox, but looks for hotspot type 1.
     */
    public final boolean hasHurtbox(int sequence) {
        FrameSequence seq = this.data.sequences[sequence];

        for (int i = 0; i < seq.frames.length; ++i) {
            AnimFrame frame = seq.frames[i];

            for (int j = 0; j < frame.hotspots.length; ++j) {
                if (frame.hotspots[j].type == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * One optional sub-animation per frame-table row, stored at the row index by setupEntry.
     */
    public Animation[] subAnimations;

    // Fills a frame table row; slot 2 holds the current frame and slot 10 its elapsed time.
    public final void setupEntry(int[][] entries, int index, int sequence, int x, int y, int mode, int unused5, int unused6, int unused7, int flag, int loopMode, Animation subAnim, int type) {
        int[] entry;
        int[] row = entry = entries[index];
        int typeValue = type;
        int loopValue = loopMode;
        int flagValue = flag;
        int sequenceValue = sequence;
        int yValue = y;
        int xValue = x;
        int modeValue = mode;
        int endValue = -1;
        int activeValue = 1;
        // Row layout: 0 type, 1 sequence, 3 loop mode, 4 and 5 position, 6 draw mode, 7 active
        // flag (starts at 1), 8 starts at -1, 9 position flag.
        entry[0] = typeValue;
        row[1] = sequenceValue;
        row[2] = 0;
        row[3] = loopValue;
        row[4] = xValue;
        row[5] = yValue;
        row[6] = modeValue;
        row[7] = activeValue;
        row[8] = endValue;
        row[9] = flagValue;
        row[10] = 0;
        this.subAnimations[index] = subAnim;
    }

    /**
     * Plays one frame-table row, drawing the frame before stepping so the last frame shows for its
     * full duration.
     */
    public static void drawEntry(int[] entry, int originX, int originY, Graphics g, Animation anim) {
        int unusedX = 0;
        int unusedY = 0;
        int drawX;
        int drawY;
        // A flag of 1 makes the stored position relative to the origin; any other value treats it
        // as absolute.
        if (entry[9] == 1) {
            drawX = originX + entry[4];
            drawY = originY + entry[5];
        } else {
            drawX = entry[4];
            drawY = entry[5];
        }

        int unusedW = 0;
        int unusedH = 0;
        // An inactive row (slot 7 at 0 or below) is neither drawn nor stepped.
        if (entry[7] > 0) {
            // Draw mode 2 draws the frame flipped; every other mode draws it normally.
            if (entry[6] == 2) {
                anim.data.sequences[entry[1]].frames[entry[2]].drawFlipped(g, drawX, drawY);
            } else {
                anim.data.sequences[entry[1]].frames[entry[2]].draw(g, drawX, drawY);
            }

            short duration = anim.data.sequences[entry[1]].durations[entry[2]];
            int frameCount = anim.data.sequences[entry[1]].frames.length;
            if (entry[10] >= duration) {
                entry[10] = 0;
                if (entry[2] < frameCount - 1) {
                    ++entry[2];
                } else {
                    // Loop mode -1 repeats forever. Any other mode stops after one pass: with 3
                    // frames, the end of the third frame's duration sets slot 7 to 0 and slot 2
                    // back to 0, so the next call draws nothing.
                    if (entry[3] != -1) {
                        entry[7] = 0;
                    }

                    entry[2] = 0;
                }
            }

            entry[10] += GameConfig.sleepTime;
        }
    }
}
