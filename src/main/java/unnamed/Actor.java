/*
 * Moves, animates and draws one character on a tile map. Movement has two phases. First, moveUp,
 * moveDown, moveLeft or moveRight (or the Condition behavior that move() asks for a step) test the
 * tiles ahead and queue a pixel distance in offsetX and offsetY. Then each move() call consumes
 * stepSize pixels of that distance, records the trail, flags the camera and grid cell, and picks
 * the idle or walk animation. The slide methods instead shift the actor at once, step by step,
 * until a tile refuses or the distance runs out. Facing indexes 0 to 3 (+y, -y, -x, +x) choose
 * animation sequences through frameTable, while setDirection with 4 or more, or setFrameTarget,
 * starts a one-shot animation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Position, size, visibility and spriteId come from Sprite; the fields below add grid, path,
 * facing, trail and behavior state on top of them.
 */
public class Actor extends Sprite implements ActorTables {
    // Position / grid
    public int offsetX, offsetY;
    /**
     * Tile cell of posX and posY (not of the feet line), refreshed by updateGridCell after moves
     * and setPosition; buildPath plans from it.
     */
    public int gridX, gridY;
    /**
     * Set through setParent, which also switches on trail recording in the actor named here.
     */
    public Actor parent;
    /**
     * moveTo hands its request to this object's findPath.
     */
    public HeroController manager;
    /**
     * Tile steps packed as (row << 16) + column, as buildPath writes them and the verbose overlay
     * reads them; pathIndex is the next entry, and hasPath turns false once it reaches
     * path.length.
     */
    public int[] path;
    public int pathIndex;

    // Identity
    public String name;

    // Collision
    public int collisionMode = 2;

    // Linked list
    public Actor next;
    /**
     * next and prev chain actors in the map's actor list; tryMove walks it from map.actorList.head
     * along next.
     */
    public Actor prev;

    // Animation
    public Animation sprite;
    private Animation shadowSprite;
    /**
     * Emote animation created on the first draw after showEffect, played on effectId and released
     * when it ends, so every showEffect starts from a fresh load.
     */
    private Animation overlaySprite;
    /**
     * Key-hint animation created on the first drawButtonHint call and kept until release().
     */
    private Animation buttonSprite;

    public int moveCounter;
    /**
     * Sequence the emote overlay plays, set by showEffect.
     */
    private int effectId;
    public GameMap map;
    /**
     * Written only by setLastMove, dx in slot 0 and dy in slot 1.
     */
    public int[] lastMove = new int[2];

    /**
     * When true, isWithinDistance and isWithinBox report false for this actor as a target.
     */
    public boolean hidden = false;
    public int idleTicks;
    public boolean locked = false;

    public byte facing = -1;
    public int pendingX = 0;
    public int pendingY = 0;

    /**
     * Loaded from "/A_00" on every init call, whether or not spriteId is set.
     */
    public Animation idleSprite;
    /**
     * Set by init; move() asks the behavior for a step only while this is true, and isControllable
     * requires it too.
     */
    public boolean ready = false;
    public boolean selected = false;
    /**
     * What the actor is doing, as Board's action codes; Tower's hits land only in 0, 4 and 30 up.
     */
    public byte action = 0;
    /**
     * Set by scripts on map actors (2 marks an NPC whose button hint shows); Tower and Boss keep
     * their AI phase in it.
     */
    public byte state = 0;
    /**
     * Sign of travel along the axis for each facing index: 0 goes +y, 1 goes -y, 2 goes -x and 3
     * goes +x, the same signs getSideOffset uses.
     */
    public static final int[] DIRECTION_SIGNS = {1, -1, -1, 1};
    public int speed = 1;
    public boolean marked = false;
    /**
     * Read by FollowCondition on the followed actor: when set, its followers plan their path to it
     * again at every step and walk it at once. Nothing sets it at present.
     */
    public boolean directMove;

    // Effects
    private boolean effectActive;

    // Global switch for running behaviors
    public static boolean moveEnabled = true;

    // Trail history
    public java.util.Vector historyX;
    public java.util.Vector historyY;
    /**
     * True only on an actor that another actor named as parent through setParent; move() then
     * appends each new position to historyX and historyY.
     */
    private boolean hasHistory;

    // Step state
    public boolean moved = false;
    private boolean animDone = true;

    // Step sizes
    private int stepSize = 8;
    /**
     * Distance one moveUp/moveDown/moveLeft/moveRight call queues, while stepSize is what move()
     * consumes per tick; setStepSize changes both together.
     */
    private int baseStepSize = stepSize;

    // Behavior
    public Condition behavior;
    /**
     * The mode last given to setBehavior; the map save keeps it.
     */
    public int behaviorMode;
    /**
     * Whether the last updateGridCell call put the actor in a different tile; it starts true until
     * the first such call.
     */
    public boolean gridChanged = true;

    // Direction
    private int direction;
    /**
     * Column of frameTable: 0 while standing, 1 on a tick where move() consumed an offset.
     */
    private int frameSlot;
    /**
     * One row per facing index giving the idle and walking sequence numbers; facing 2 idles on
     * sequence 2 and walks on sequence 6.
     */
    private int[][] frameTable = {{0, 4}, {1, 5}, {2, 6}, {3, 7}};
    /**
     * While true, updateAnimation lets the current sequence run to its end instead of choosing
     * from frameTable, and trySetDirection refuses to turn.
     */
    private boolean playingOneShot;
    /**
     * Sequence that setFrameTarget interrupted; updateAnimation goes back to it when the one-shot
     * finishes.
     */
    private int savedSequence;
    /**
     * Extra pixels getSideOffset adds to a step, so a tile edge is tested slightly before the feet
     * reach it.
     */
    private int margin = 4;

    public boolean paused = false;
    public int lastTile = -1;
    /**
     * stunned, frozen and blocked each stop move() from asking the behavior for a new step, while
     * an offset already queued still plays out.
     */
    public boolean stunned = false;
    public boolean frozen = false;
    public boolean blocked = false;

    // ---- Constructors ----

    public Actor(int spriteNum, Actor parent, HeroController mgr, GameMap map) {
        setParent(parent);
        manager = mgr;
        this.map = map;
        this.spriteId = spriteNum;
        init();
    }

    /**
     * Leaves sprite null and ready false; updateAnimation loads the sprite through init on its
     * first non-one-shot call.
     */
    public Actor() {
    }

    // ---- Rendering ----

    public void draw(Graphics g, int x, int y) {
        if (GameConfig.verbose) {
            g.setColor(65280);
            g.fillRect(gridX * GameMap.tileSize - x - 2, gridY * GameMap.tileSize - y - 2, GameMap.tileSize + 4, GameMap.tileSize + 4);
            if (path != null) {
                g.setColor(16711680);
                for (int i = 0; i < path.length - 1; i++) {
                    // The low 16 bits give the column and the high bits the row; adding half a
                    // tile puts each end of the line at the centre of its tile.
                    g.drawLine((path[i] & 0xFFFF) * GameMap.tileSize + (GameMap.tileSize >> 1) - x, (path[i] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1) - y, (path[i + 1] & 0xFFFF) * GameMap.tileSize + (GameMap.tileSize >> 1) - x, (path[i + 1] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1) - y);
                }
            }
        }
        if (visible) {
            sprite.draw(g, posX - x, getBottom() - y);
            if (effectActive) {
                if (overlaySprite == null) {
                    overlaySprite = new Animation("/" + GameConfig.roleEmoPrefix);
                }
                overlaySprite.advance(effectId, 1);
                overlaySprite.draw(g, posX - x, (getBottom() - y) - height + 15);
                // Once the emote ends, the overlay is released and nulled, so the next showEffect
                // loads it again.
                if (overlaySprite.isFinished()) {
                    effectActive = false;
                    overlaySprite.release();
                    overlaySprite = null;
                }
            }
        }
    }

    // Shows a floating emote above the actor until its animation finishes
    public final void showEffect(int id) {
        effectActive = true;
        effectId = id;
    }

    // ---- Per-tick animation update ----

    protected void updateAnimation(GameMap map) {
        // A one-shot advances with update() until finished and then resumes savedSequence.
        // Otherwise the sequence comes from frameTable[direction][frameSlot].
        if (playingOneShot) {
            sprite.update();
            if (sprite.isFinished()) {
                System.out.println("id=" + spriteId + "执行重置");
                playingOneShot = false;
                sprite.advance(savedSequence, -1);
            }
        } else {
            // After release() has released the sprite, it is reloaded on demand.
            if (sprite == null) {
                init();
            }
            // Facing 1 on a walking tick (frameSlot 1) selects sequence 5; standing still it
            // selects sequence 1.
            sprite.advance(frameTable[direction][frameSlot], -1);
        }
    }

    // ---- Movement ----

    public final int getBottom() {
        return posY + depth;
    }

    /**
     * The behavior may queue a new offset first, and that offset is consumed in the same call.
     * After the position is updated, the animation, sort flag and grid cell are refreshed, and
     * moved is cleared for the next tick.
     */
    public final void move(GameMap map) {
        // A subclass that reports itself blocked keeps animating and updating its cell, but
        // neither asks its behavior nor consumes offsets.
        if (isBlocked(map)) {
            updateAnimation(map);
            if (moved) {
                map.markSortDirty();
            }
            updateGridCell();
            moved = false;
            return;
        }
        // A new step is requested only once the previous offset is fully used up, and never while
        // the static moveEnabled switch is off.
        if (isStationary() && ready && !stunned && !frozen && !blocked && behavior != null) {
            if (moveEnabled) {
                behavior.step(map);
            }
        }

        int origX = posX;
        int origY = posY;
        int newX = posX;
        int newY = posY;

        // Each axis moves one stepSize per tick, and both axes can change in the same tick.
        // Vertical steps also mark the map's sort order dirty right away.
        if (offsetX > 0) {
            newX += stepSize;
            offsetX -= stepSize;
            moved = true;
        } else if (offsetX < 0) {
            newX -= stepSize;
            offsetX += stepSize;
            moved = true;
        }

        if (offsetY > 0) {
            newY += stepSize;
            map.markSortDirty();
            offsetY -= stepSize;
            moved = true;
        } else if (offsetY < 0) {
            newY -= stepSize;
            map.markSortDirty();
            offsetY += stepSize;
            moved = true;
        }

        // Remainders below one step are dropped. With offsetX 10 and stepSize 8, one tick moves 8
        // and the leftover 2 is cleared here, so the actor stops 2 pixels short.
        if (Math.abs(offsetX) < stepSize) {
            offsetX = 0;
        }
        if (Math.abs(offsetY) < stepSize) {
            offsetY = 0;
        }

        if (moved) {
            frameSlot = 1;
            if (tryMove(origX, origY, newX, newY)) {
                posX = newX;
                posY = newY;
                if (hasHistory) {
                    historyX.addElement(new Integer(newX));
                    historyY.addElement(new Integer(newY));
                    // The trail keeps about one tile of travel: with a tile size of 24 and step 8,
                    // anything beyond 3 entries loses its oldest position.
                    if (historyX.size() > GameMap.tileSize / stepSize) {
                        historyX.removeElementAt(0);
                        historyY.removeElementAt(0);
                    }
                }
                // Only the actor whose spriteId equals Game.mainHeroId flags the camera for an
                // update.
                if (Game.mainHeroId == spriteId) {
                    map.cameraDirty = true;
                }
            } else {
                posX = origX;
                posY = origY;
            }
        } else {
            // No movement this tick, so the idle column of frameTable is used.
            frameSlot = 0;
        }

        updateAnimation(map);
        if (moved) {
            map.markSortDirty();
        }
        updateGridCell();
        moved = false;
    }

    /**
     * Hook for subclasses; true makes move() skip behavior and offset consumption. Here it is
     * always false.
     */
    protected boolean isBlocked(GameMap map) {
        return false;
    }

    /**
     * True when the target lies on the side the actor faces and is closer than 64 pixels. Facing 3
     * with a target 30 px right and 40 px down gives distance 50, so true, while facing 2 fails
     * the side test. A facing above 3 leaves dirCheck 0 and gives false.
     */
    public final boolean isTargetInRange(Actor target) {
        int dirCheck = 0;
        switch (direction) {
            case 0:
                if (target.posY > posY) {
                    dirCheck = 1;
                }
                break;
            case 1:
                if (target.posY < posY) {
                    dirCheck = 1;
                }
                break;
            case 2:
                if (target.posX < posX) {
                    dirCheck = 1;
                }
                break;
            case 3:
                if (target.posX > posX) {
                    dirCheck = 1;
                }
                break;
        }
        if (dirCheck != 0 && distanceTo(target) < 64) {
            return true;
        }
        return false;
    }

    /**
     * Draws the hint 60 pixels above posY, in coordinates relative to the battle map's view.
     */
    public final void drawButtonHint(Graphics g, BattleScene battle) {
        if (buttonSprite == null) {
            buttonSprite = new Animation("/anjian");
        }
        buttonSprite.update();
        buttonSprite.draw(g, getPosX() - battle.map.viewX, (getPosY() - battle.map.viewY) - 60);
    }

    /**
     * Strict comparison: a distance of exactly the limit returns false, as does any hidden target.
     */
    public final boolean isWithinDistance(Actor target, int distance) {
        if (target.hidden) {
            return false;
        }
        if (distanceTo(target) < distance) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive box: a horizontal gap equal to halfWidth still passes; a hidden target never does.
     */
    public final boolean isWithinBox(Actor target, int halfWidth, int halfHeight) {
        if (target.hidden) {
            return false;
        }
        if (Math.abs(posX - target.posX) > halfWidth || Math.abs(posY - target.posY) > halfHeight) {
            return false;
        }
        return true;
    }

    // ---- Initialization / config ----

    public void init() {
        if (spriteId > -1) {
            name = Game.actorDefs[spriteId].name;
            sprite = new Animation(sprite, "/" + Game.actorDefs[spriteId].spriteFile);
            updateFrameSize();
        }
        idleSprite = new Animation(idleSprite, "/A_00");
        ready = true;
    }

    // ---- Facing ----

    public final void setLastMove(int dx, int dy) {
        lastMove[0] = dx;
        lastMove[1] = dy;
    }

    /**
     * Copies width and height from sprite.getFirstBounds(0); draw uses height to place the emote.
     */
    public final void updateFrameSize() {
        Rect rect = sprite.getFirstBounds(0);
        width = rect.width;
        height = rect.height;
    }

    /**
     * tryMove only walks the actor list when this actor is ready in this sense, being visible with
     * animDone set.
     */
    public final boolean isReady() {
        if (!visible || !animDone) {
            return false;
        }
        return true;
    }

    /**
     * Each call gives the new parent fresh trail vectors, discarding any trail it had. A null
     * parent leaves the old parent's trail as it was.
     */
    public final void setParent(Actor obj) {
        parent = obj;
        if (obj != null) {
            obj.historyX = new java.util.Vector();
            obj.historyY = new java.util.Vector();
            obj.hasHistory = true;
        }
    }

    /**
     * Signed look-ahead for a facing: with baseStepSize 8 and margin 4, facing 0 or 3 gives +12
     * and facing 1 or 2 gives -12. Any other value gives 0.
     */
    private int getSideOffset(int direction) {
        int offset = 0;
        switch (direction) {
            case 0:
                offset = baseStepSize + margin;
                break;
            case 1:
                offset = -baseStepSize - margin;
                break;
            case 2:
                offset = -baseStepSize - margin;
                break;
            case 3:
                offset = baseStepSize + margin;
                break;
        }
        return offset;
    }

    /**
     * Euclidean pixel distance, truncated to int by the cast.
     */
    private int distanceTo(Actor other) {
        return (int) Utils.sqrt((long) ((posX - other.posX) * (posX - other.posX) + (posY - other.posY) * (posY - other.posY)));
    }

    /**
     * The type argument is not used: the box comes from type-0 hotspots of the current frame,
     * moved into world space by posX and posY. If several match, the last one wins; if none match,
     * the result is all zeros.
     */
    public final int[] getHitBox(int type) {
        int[] result = new int[4];
        AnimFrame anim = sprite.currentFrame();
        Hotspot[] boxes = anim.hotspots;
        for (int i = 0; i < boxes.length; i++) {
            Hotspot box = boxes[i];
            if (box.type == 0) {
                try {
                    result[0] = posX + box.x;
                    result[1] = posY + box.y;
                    result[2] = box.width;
                    result[3] = box.height;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // ---- Stepping ----

    public final void setStepSize(int size) {
        if (stepSize != size) {
            stepSize = size;
            baseStepSize = size;
            clearMotion();
        }
    }

    /**
     * move() requests a new behavior step only when this is true.
     */
    public final boolean isStationary() {
        if (offsetX == 0 && offsetY == 0) {
            return true;
        }
        return false;
    }

    // ---- Reset ----

    public final void reset() {
        if (historyX != null) {
            historyX.removeAllElements();
            historyY.removeAllElements();
        }
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * In debug builds it prints the path length after the search, or a marker when path is null.
     */
    public final void moveTo(int x, int y) {
        manager.findPath(this, x, y);
        if (GameConfig.debug) {
            System.out.println(path == null ? "无" : path.length + "");
        }
    }

    /**
     * Builds an L-shaped path in tiles from this cell to the cell holding pixel (x, y). The start
     * cell is left out and the goal is the last entry. For example, from (2,3) to (5,4): dx 3, dy
     * 1, the longer leg is horizontal, so the vertical step to (2,4) comes first, followed by
     * (3,4), (4,4) and (5,4). When both legs are equal, the horizontal one is taken first; a zero
     * distance gives an empty path.
     */
    public final void buildPath(int x, int y) {
        int goalX = x / GameMap.tileSize;
        int goalY = y / GameMap.tileSize;
        int i = goalX - this.gridX;
        int j = goalY - this.gridY;
        path = new int[Math.abs(i) + Math.abs(j)];
        if (Math.abs(i) > Math.abs(j)) {
            int destX = this.gridX;
            int destY = goalY;
            for (int k = 0; k < Math.abs(j); k++) {
                if (j > 0) {
                    path[k] = (this.gridY + k + 1 << 16) + destX;
                } else {
                    path[k] = (this.gridY - k - 1 << 16) + destX;
                }
            }
            for (int k = 0; k < Math.abs(i); k++) {
                if (i > 0) {
                    path[k + Math.abs(j)] = (destY << 16) + destX + k + 1;
                } else {
                    path[k + Math.abs(j)] = (destY << 16) + destX - k - 1;
                }
            }
        } else {
            int destX = goalX;
            int destY = this.gridY;
            for (int k = 0; k < Math.abs(i); k++) {
                if (i > 0) {
                    path[k] = (destY << 16) + this.gridX + k + 1;
                } else {
                    path[k] = (destY << 16) + this.gridX - k - 1;
                }
            }
            for (int k = 0; k < Math.abs(j); k++) {
                if (j > 0) {
                    path[k + Math.abs(i)] = (destY + k + 1 << 16) + destX;
                } else {
                    path[k + Math.abs(i)] = (destY - k - 1 << 16) + destX;
                }
            }
        }
        pathIndex = 0;
    }

    /**
     * Cancels both the queued offset and the path.
     */
    public final void clearPath() {
        clearMotion();
        path = null;
        pathIndex = 0;
    }

    /**
     * Clears the path before the new behavior replaces the old one. Mode 0 and any unlisted mode
     * both get PathStepper2.
     */
    public final void setBehavior(int mode) {
        clearPath();
        behaviorMode = mode;
        Condition obj;
        switch (mode) {
            default:
                obj = new PathStepper2(this);
                break;
            case 1:
                obj = new PathMover(this);
                break;
            case 2:
                obj = new PatrolBehavior(this);
                break;
            case 3:
                obj = new PathStepper(this);
                break;
            case 4:
                obj = new FollowCondition(this);
                break;
            case 5:
                obj = new Wanderer(this);
                break;
            case 0:
                obj = new PathStepper2(this);
                break;
        }
        behavior = obj;
    }

    /**
     * False for no path, an empty path, or once every entry has been taken.
     */
    public final boolean hasPath() {
        if (path == null || pathIndex >= path.length) {
            return false;
        }
        return true;
    }

    /**
     * The value is cast to byte, so 200 is stored as -56.
     */
    public void setState(int state) {
        this.state = (byte) state;
    }

    /**
     * True while the actor is in play and no stun, freeze or block holds it, the gates move()
     * checks before asking the behavior for a step. Map triggers are tested only while the leading
     * hero is controllable.
     */
    public boolean isControllable() {
        return ready && !stunned && !frozen && !blocked;
    }

    /**
     * Only swaps the map reference; position, grid cell and trail are left unchanged.
     */
    public final void attachTo(GameMap map) {
        this.map = map;
    }

    // ---- Position / grid ----

    private boolean tryMove(int fromX, int fromY, int toX, int toY) {
        posX = toX;
        posY = toY;
        Actor gameObj = map.actorList.head;
        if (isReady()) {
            while (gameObj != null) {
                if (gameObj.isReady()) {
                    equals(gameObj);
                }
                gameObj = gameObj.next;
            }
        }
        return true;
    }

    /**
     * Refuses to turn during a one-shot, or once direction holds a value of 4 or more.
     */
    public final void trySetDirection(int direction) {
        if (this.direction < 4 && !playingOneShot) {
            this.direction = direction;
        }
    }

    /**
     * Besides placing the sprite, it refreshes the grid cell and restarts any trail with just the
     * new spot.
     */
    public final void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        updateGridCell();
        if (historyX != null) {
            historyX.removeAllElements();
            historyY.removeAllElements();
            historyX.addElement(new Integer(posX));
            historyY.addElement(new Integer(posY));
        }
    }

    /**
     * Divides pixels by tile size: with tile size 24, posX 50 gives column 2. gridChanged reports
     * only whether this call changed the cell.
     */
    private void updateGridCell() {
        int gx = posX / GameMap.tileSize;
        int gy = posY / GameMap.tileSize;
        if (gridX == gx && gridY == gy) {
            gridChanged = false;
            return;
        }
        gridChanged = true;
        gridX = gx;
        gridY = gy;
    }

    /**
     * Values below 4 are facings; 4 or more start a one-shot played as that sequence number, and
     * direction keeps the value.
     */
    public final void setDirection(int direction) {
        this.direction = direction;
        if (direction < 4) {
            playingOneShot = false;
        } else {
            playingOneShot = true;
        }
        sprite.advance(this.direction, -1);
    }

    /**
     * Saves the running sequence so updateAnimation can return to it after the one-shot; both
     * arguments go straight to sprite.advance.
     */
    public final void setFrameTarget(int state, int direction) {
        savedSequence = sprite.sequenceIndex;
        playingOneShot = true;
        sprite.advance(state, direction);
    }

    public final int getDirection() {
        return direction;
    }

    // ---- Collision ----

    public final int normalizeDirection() {
        if (direction == 2) {
            direction = 0;
        } else if (direction == 3) {
            direction = 1;
        }
        return direction;
    }

    /**
     * Turns toward -y and queues one baseStepSize only if the turn took effect. When the
     * look-ahead crosses into the row above and that tile refuses the actor, no vertical step is
     * queued; instead the actor may be nudged sideways toward a free diagonal neighbour.
     */
    public final void moveUp(GameMap map, boolean soundOff) {
        trySetDirection(1);
        if (direction != 1) {
            trySetDirection(1);
            return;
        }
        int tileX = posX / GameMap.tileSize;
        int tileY = getBottom() / GameMap.tileSize;
        int pixelX = posX % GameMap.tileSize;
        int pixelY = getBottom() % GameMap.tileSize;

        // The top row never lets the actor step further up.
        if (tileY <= 0) {
            return;
        }

        // With tile size 24, feet at pixel row 10, step 8 and margin 4, feetY is -2, so the row
        // above is tested. At pixel row 14 it is 2 and the step is queued without a test.
        int feetY = pixelY + getSideOffset(1);
        if (feetY < 0) {
            // Crossing the tile boundary — check collision ahead
            if (collisionMode == 1) {
                // In collision mode 1, the tile passes if canMoveTo accepts any of the values 0, 2
                // or 4; other modes use canStandAt.
                if (!map.canMoveTo(this, tileX, tileY - 1, 0) && !map.canMoveTo(this, tileX, tileY - 1, 2) && !map.canMoveTo(this, tileX, tileY - 1, 4)) {
                    // Corner sliding: a blocked actor in the left half of its tile is nudged left
                    // if the tile up-left is free, and one in the right half is nudged right.
                    // Exactly at the middle, neither applies.
                    if (pixelX < (GameMap.tileSize >> 1) && tileX > 0 &&
                            (map.canMoveTo(this, tileX - 1, tileY - 1, 0) || map.canMoveTo(this, tileX - 1, tileY - 1, 2) || map.canMoveTo(this, tileX - 1, tileY - 1, 4))) {
                        offsetX -= baseStepSize;
                        return;
                    }
                    if (pixelX > (GameMap.tileSize >> 1) && tileX < map.width - 1 &&
                            (map.canMoveTo(this, tileX + 1, tileY - 1, 0) || map.canMoveTo(this, tileX + 1, tileY - 1, 2) || map.canMoveTo(this, tileX + 1, tileY - 1, 4))) {
                        offsetX += baseStepSize;
                    }
                    return;
                }
            } else if (!map.canStandAt(this, tileX, tileY - 1)) {
                if (pixelX < (GameMap.tileSize >> 1) && tileX > 0 && map.canStandAt(this, tileX - 1, tileY - 1)) {
                    offsetX -= baseStepSize;
                    return;
                }
                if (pixelX > (GameMap.tileSize >> 1) && tileX < map.width - 1 && map.canStandAt(this, tileX + 1, tileY - 1)) {
                    offsetX += baseStepSize;
                    return;
                }
                return;
            }
        }
        offsetY -= baseStepSize;
    }

    /**
     * Mirror of moveUp toward +y, testing the row below when the look-ahead reaches the next tile.
     */
    public final void moveDown(GameMap map, boolean soundOff) {
        trySetDirection(0);
        if (direction != 0) {
            trySetDirection(0);
            return;
        }
        int tileX = posX / GameMap.tileSize;
        int tileY = getBottom() / GameMap.tileSize;
        int pixelX = posX % GameMap.tileSize;
        int pixelY = getBottom() % GameMap.tileSize;

        // No step is taken once the feet row is at or past the map height in tiles.
        if (tileY >= map.getHeightInTiles()) {
            return;
        }

        int feetY = pixelY + getSideOffset(0);
        if (feetY >= GameMap.tileSize) {
            // Crossing the tile boundary — check collision ahead
            if (collisionMode == 1) {
                if (!map.canMoveTo(this, tileX, tileY + 1, 0) && !map.canMoveTo(this, tileX, tileY + 1, 2) && !map.canMoveTo(this, tileX, tileY + 1, 4)) {
                    if (pixelX < (GameMap.tileSize >> 1) && tileX > 0 &&
                            (map.canMoveTo(this, tileX - 1, tileY + 1, 0) || map.canMoveTo(this, tileX - 1, tileY + 1, 2) || map.canMoveTo(this, tileX - 1, tileY + 1, 4))) {
                        offsetX -= baseStepSize;
                        return;
                    }
                    if (pixelX > (GameMap.tileSize >> 1) && tileX < map.width - 1 &&
                            (map.canMoveTo(this, tileX + 1, tileY + 1, 0) || map.canMoveTo(this, tileX + 1, tileY + 1, 2) || map.canMoveTo(this, tileX + 1, tileY + 1, 4))) {
                        offsetX += baseStepSize;
                    }
                    return;
                }
            } else if (!map.canStandAt(this, tileX, tileY + 1)) {
                if (pixelX < (GameMap.tileSize >> 1) && tileX > 0 && map.canStandAt(this, tileX - 1, tileY + 1)) {
                    offsetX -= baseStepSize;
                    return;
                }
                if (pixelX > (GameMap.tileSize >> 1) && tileX < map.width - 1 && map.canStandAt(this, tileX + 1, tileY + 1)) {
                    offsetX += baseStepSize;
                    return;
                }
                return;
            }
        }
        offsetY += baseStepSize;
    }

    /**
     * Unlike the vertical moves, a blocked tile to the left lets the actor slide up or down toward
     * a free diagonal tile, depending on which half of the tile the feet are in.
     */
    public final void moveLeft(GameMap map, boolean soundOff) {
        trySetDirection(2);
        if (direction != 2) {
            trySetDirection(2);
            return;
        }
        int tileX = posX / GameMap.tileSize;
        int tileY = getBottom() / GameMap.tileSize;
        int pixelX = posX % GameMap.tileSize;
        int pixelY = getBottom() % GameMap.tileSize;

        // tileX is never below 0 for non-negative posX, so this guard stops nothing there; the
        // tileX > 0 test below keeps the actor out of column -1 inside its own tile.
        if (tileX <= -1) {
            return;
        }

        int feetX = pixelX + getSideOffset(2);
        if (feetX < 0) {
            // Crossing the tile boundary — check collision ahead
            if (collisionMode == 1) {
                if (map.canMoveTo(this, tileX - 1, tileY, 0) || map.canMoveTo(this, tileX - 1, tileY, 2) || map.canMoveTo(this, tileX - 1, tileY, 4)) {
                    offsetX -= baseStepSize;
                    return;
                }
                if (pixelY < (GameMap.tileSize >> 1) && tileY > 0 &&
                        (map.canMoveTo(this, tileX - 1, tileY - 1, 0) || map.canMoveTo(this, tileX - 1, tileY - 1, 2) || map.canMoveTo(this, tileX - 1, tileY - 1, 4))) {
                    offsetY -= baseStepSize;
                    return;
                }
                if (pixelY > (GameMap.tileSize >> 1) && tileY < map.height - 1 &&
                        (map.canMoveTo(this, tileX - 1, tileY + 1, 0) || map.canMoveTo(this, tileX - 1, tileY + 1, 2) || map.canMoveTo(this, tileX - 1, tileY + 1, 4))) {
                    offsetY += baseStepSize;
                }
            } else if (map.canStandAt(this, tileX - 1, tileY)) {
                offsetX -= baseStepSize;
            } else if (pixelY < (GameMap.tileSize >> 1) && tileY > 0 && map.canStandAt(this, tileX - 1, tileY - 1)) {
                offsetY -= baseStepSize;
            } else if (pixelY > (GameMap.tileSize >> 1) && tileY < map.height - 1 && map.canStandAt(this, tileX - 1, tileY + 1)) {
                offsetY += baseStepSize;
            }
        } else if (tileX > 0) {
            offsetX -= baseStepSize;
        }
    }

    /**
     * Mirror of moveLeft toward +x; the only edge guard is tileX against the map width in tiles.
     */
    public final void moveRight(GameMap map, boolean soundOff) {
        trySetDirection(3);
        if (direction != 3) {
            trySetDirection(3);
            return;
        }
        int tileX = posX / GameMap.tileSize;
        int tileY = getBottom() / GameMap.tileSize;
        int pixelX = posX % GameMap.tileSize;
        int pixelY = getBottom() % GameMap.tileSize;

        if (tileX >= map.getWidthInTiles()) {
            return;
        }

        int feetX = pixelX + getSideOffset(3);
        if (feetX >= GameMap.tileSize) {
            // Crossing the tile boundary — check collision ahead
            if (collisionMode == 1) {
                if (map.canMoveTo(this, tileX + 1, tileY, 0) || map.canMoveTo(this, tileX + 1, tileY, 2) || map.canMoveTo(this, tileX + 1, tileY, 4)) {
                    offsetX += baseStepSize;
                    return;
                }
                if (pixelY < (GameMap.tileSize >> 1) && tileY > 0 &&
                        (map.canMoveTo(this, tileX + 1, tileY - 1, 0) || map.canMoveTo(this, tileX + 1, tileY - 1, 2) || map.canMoveTo(this, tileX + 1, tileY - 1, 4))) {
                    offsetY -= baseStepSize;
                    return;
                }
                if (pixelY > (GameMap.tileSize >> 1) && tileY < map.height - 1 &&
                        (map.canMoveTo(this, tileX + 1, tileY + 1, 0) || map.canMoveTo(this, tileX + 1, tileY + 1, 2) || map.canMoveTo(this, tileX + 1, tileY + 1, 4))) {
                    offsetY += baseStepSize;
                }
            } else if (map.canStandAt(this, tileX + 1, tileY)) {
                offsetX += baseStepSize;
            } else if (pixelY < (GameMap.tileSize >> 1) && tileY > 0 && map.canStandAt(this, tileX + 1, tileY - 1)) {
                offsetY -= baseStepSize;
            } else if (pixelY > (GameMap.tileSize >> 1) && tileY < map.height - 1 && map.canStandAt(this, tileX + 1, tileY + 1)) {
                offsetY += baseStepSize;
            }
        } else {
            offsetX += baseStepSize;
        }
    }

    /**
     * Moves at once rather than through offsets, one stepSize per pass, until distance drops to
     * zero or below or a tile refuses. Since whole steps are taken, distance 10 with step 8 moves
     * 16. Each pass tests the tile under the feet line one step ahead. A negative distance moves
     * toward -y.
     */
    public final void slideDown(GameMap map, int distance, boolean soundOff) {
        int origX = posX;
        int origY = posY;
        int newX = posX;
        int newY = posY;
        trySetDirection(0);
        int step = stepSize;

        if (distance > 0) {
            while (distance > 0) {
                int tileX = newX / GameMap.tileSize;
                int tileY = (getBottom() + step) / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX, newY + step)) {
                            break;
                        }
                        newY += step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX, newY + step)) {
                        break;
                    }
                    newY += step;
                } else {
                    break;
                }
                distance -= step;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int tileX = newX / GameMap.tileSize;
                int tileY = (getBottom() - step) / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX, newY - step)) {
                            break;
                        }
                        newY -= step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX, newY - step)) {
                        break;
                    }
                    newY -= step;
                } else {
                    break;
                }
                distance += step;
            }
        }

        // The sort order is marked dirty because y changed.
        if (Game.mainHeroId == spriteId) {
            map.cameraDirty = true;
        }
        updateGridCell();
        map.markSortDirty();
    }

    /**
     * Positive distance goes toward -y facing direction 1; negative goes toward +y. The whole-step
     * and stopping rules match slideDown.
     */
    public final void slideUp(GameMap map, int distance, boolean soundOff) {
        int origX = posX;
        int origY = posY;
        int newX = posX;
        int newY = posY;
        trySetDirection(1);
        int step = stepSize;

        if (distance > 0) {
            while (distance > 0) {
                int tileX = newX / GameMap.tileSize;
                int tileY = (getBottom() - step) / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX, newY - step)) {
                            break;
                        }
                        newY -= step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX, newY - step)) {
                        break;
                    }
                    newY -= step;
                } else {
                    break;
                }
                distance -= step;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int tileX = newX / GameMap.tileSize;
                int tileY = (getBottom() + step) / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX, newY + step)) {
                            break;
                        }
                        newY += step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX, newY + step)) {
                        break;
                    }
                    newY += step;
                } else {
                    break;
                }
                distance += step;
            }
        }

        if (Game.mainHeroId == spriteId) {
            map.cameraDirty = true;
        }
        updateGridCell();
        map.markSortDirty();
    }

    /**
     * Same stepping rules as slideDown along x: the column tested is one step ahead of posX, the
     * row is the feet row. Only x changes, and no sort flag is set.
     */
    public final void slideRight(GameMap map, int distance, boolean soundOff) {
        int origX = posX;
        int origY = posY;
        int newX = posX;
        int newY = posY;
        trySetDirection(3);
        int step = stepSize;

        if (distance > 0) {
            while (distance > 0) {
                int tileX = (newX + step) / GameMap.tileSize;
                int tileY = getBottom() / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX + step, newY)) {
                            break;
                        }
                        newX += step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX + step, newY)) {
                        break;
                    }
                    newX += step;
                } else {
                    break;
                }
                distance -= step;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int tileX = (newX - step) / GameMap.tileSize;
                int tileY = getBottom() / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX - step, newY)) {
                            break;
                        }
                        newX -= step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX - step, newY)) {
                        break;
                    }
                    newX -= step;
                } else {
                    break;
                }
                distance += step;
            }
        }

        if (Game.mainHeroId == spriteId) {
            map.cameraDirty = true;
        }
        updateGridCell();
    }

    /**
     * Mirror of slideRight: positive distance goes toward -x facing 2, negative toward +x.
     */
    public final void slideLeft(GameMap map, int distance, boolean soundOff) {
        int origX = posX;
        int origY = posY;
        int newX = posX;
        int newY = posY;
        trySetDirection(2);
        int step = stepSize;

        if (distance > 0) {
            while (distance > 0) {
                int tileX = (newX - step) / GameMap.tileSize;
                int tileY = getBottom() / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX - step, newY)) {
                            break;
                        }
                        newX -= step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX - step, newY)) {
                        break;
                    }
                    newX -= step;
                } else {
                    break;
                }
                distance -= step;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int tileX = (newX + step) / GameMap.tileSize;
                int tileY = getBottom() / GameMap.tileSize;
                if (collisionMode == 1) {
                    if (map.hasCollisionValue(tileX, tileY, 0) || map.hasCollisionValue(tileX, tileY, 4)) {
                        if (!tryMove(origX, origY, newX + step, newY)) {
                            break;
                        }
                        newX += step;
                    } else {
                        break;
                    }
                } else if (map.isWalkable(tileX, tileY)) {
                    if (!tryMove(origX, origY, newX + step, newY)) {
                        break;
                    }
                    newX += step;
                } else {
                    break;
                }
                distance += step;
            }
        }

        if (Game.mainHeroId == spriteId) {
            map.cameraDirty = true;
        }
        updateGridCell();
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other facing gives 1.
     */
    public final int getOppositeDirection() {
        int opp;
        switch (direction) {
            default:
                opp = 1;
                break;
            case 1:
                opp = 0;
                break;
            case 2:
                opp = 3;
                break;
            case 3:
                opp = 2;
                break;
            case 0:
                opp = 1;
                break;
        }
        return opp;
    }

    // ---- Hit detection ----

    public final boolean hitTest(int ax, int ay, int twoSided, int aw) {
        return true;
    }

    /**
     * True if the other actor could stand on any of the four cells next to this actor's cell; the
     * other actor's own position plays no part.
     */
    public final boolean isAdjacentTo(Actor other, GameMap map) {
        if (map.canStandAt(other, gridX - 1, gridY) || map.canStandAt(other, gridX + 1, gridY) || map.canStandAt(other, gridX, gridY - 1) || map.canStandAt(other, gridX, gridY + 1)) {
            return true;
        }
        return false;
    }

    /**
     * Like getHitBox but for the asked hotspot type and in frame-local coordinates; the last match
     * wins, and no match gives zeros.
     */
    public final int[] getBoxOfType(int type) {
        int[] result = new int[4];
        AnimFrame anim = sprite.currentFrame();
        Hotspot[] boxes = anim.hotspots;
        for (int i = 0; i < boxes.length; i++) {
            Hotspot box = boxes[i];
            if (box.type == type) {
                try {
                    result[0] = box.x;
                    result[1] = box.y;
                    result[2] = box.width;
                    result[3] = box.height;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Drops the queued offset; path and position stay.
     */
    private void clearMotion() {
        offsetX = 0;
        offsetY = 0;
    }

    // ---- Cleanup ----

    public final void release() {
        if (shadowSprite != null) {
            shadowSprite.release();
            shadowSprite = null;
        }
        if (overlaySprite != null) {
            overlaySprite.release();
            overlaySprite = null;
        }
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        if (buttonSprite != null) {
            buttonSprite.release();
            buttonSprite = null;
        }
    }

    /**
     * Reloads name, sprites and frame size and sets ready, as after construction.
     */
    public final void reinit() {
        init();
    }
}
