/*
 * Runs one boss enemy on a GameMap. The constructor maps the boss id to a behaviour family, stored
 * in facing, and to frame, state and move tables, and applyConfig loads the sprite and scales
 * stats by the level's speed. updateAnimation drives each tick: it animates drops and projectiles,
 * counts down cooldowns and timed phases, then steps a state machine. In it, state 0 picks a
 * script from stateTable by health band, random roll, screen and distance tests, state 4 runs the
 * script to its end, state 3 idles for 12 ticks, and states 5 and 6 handle death, dialog and
 * hiding. setPhase starts the timed specials that the facing 3 and facing 5 branches later end.
 * draw paints the body, a health bar for some families, projectiles, floating text and loot, and
 * the static exitReached and lastDirection are shared by all bosses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Boss extends Tower {
    /**
     * Per-sequence movement offsets. isBlocked reads frameTable2[sequenceIndex][0][frameIndex] as
     * the x part and [1][frameIndex] as the y part of lastMove. Every boss whose id maps to the
     * same table set shares this array, and it stays null when the id matches no case of the
     * constructor's switch.
     */
    private byte[][][] frameTable2;
    /**
     * Decision table read by the state machine, with columns whose meaning depends on the family.
     * In the facing 2 pattern, row k holds a box size in columns 0 and 1 for isWithinBox and
     * script indices in columns 3 and 4. Single-cell rows such as [3][0] or [6][0] give the
     * scripts used on state changes, and facings 3 and 5 also read timer lengths from columns 5
     * and 6.
     */
    private byte[][] stateTable;
    /**
     * Script table handed to runScript together with bossId. isBlocked treats a step value from 0
     * to 4 at moveTable[scriptIndex][pathIndex2] as needing no slide, and facing 5 takes the
     * projectileType of each volley from moveTable[3][5].
     */
    private byte[][] moveTable;
    /**
     * Template passed to the constructor as lv. This class reads only its dialogName, where the
     * string "0" means the boss starts no dialog on death.
     */
    private ActorTemplate info;
    /**
     * The id the boss was made for: it picks the AI tables, the StageConfig entry and the sprite.
     */
    private int bossId;
    /**
     * Scratch reference to the hotspots of the sprite's current frame, fetched again on every
     * draw. Each hotspot of type 0 anchors one health bar at its y offset, so a frame with two
     * such hotspots draws two bars.
     */
    private Hotspot[] barParts;
    /**
     * Health values for ids 42 to 47, read at fixedHealth[bossId - 42]. For id 45 both current and
     * maximum health become 5. An id of 48 or more would index past the six entries.
     */
    private int[] fixedHealth = {1, 1, 2, 5, 1, 1};
    /**
     * Static, so the last write by any facing 8 boss wins. It holds one of eight codes from 0 to
     * 7, derived from the signs of dirVector in state 0.
     */
    static byte lastDirection;
    /**
     * Counts ticks spent in state 3. It goes back to 0 when it reaches 12, so the byte never
     * overflows, and each reset sends the boss back to state 0 for a fresh decision.
     */
    private byte animTick;
    /**
     * Static, so it is shared by every Boss. Once any boss dies while Game.allowExit is set, the
     * death dialog of every boss is suppressed. Nothing in this class sets it back to false.
     * While set, BattleScene shows the reward chest, and it clears the flag when the chest closes.
     */
    public static boolean exitReached = false;
    /**
     * Facing 5 only: ticks since the last volley of the locked phase. It goes back to 0 each time
     * it reaches stateTable[2][6].
     */
    private int frameCounter;
    /**
     * Facing 5 only: volleys armed in the current locked phase. The phase ends on the volley that
     * pushes this past stateTable[2][5], and that volley is still armed, so a limit of 2 gives
     * three volleys before the boss unlocks.
     */
    private int cycleCount;
    /**
     * Roll thresholds, one row per health band: above 70%, above 40%, above 20%, and the rest.
     * With roll r from Utils.random(100), r <= row[0] picks the basic attack, otherwise r < row[1]
     * tries special 1 and anything else tries special 2. The top band skips the second test and
     * always tries special 1. For row {30, 50, 20}, r = 25 gives basic, r = 40 gives special 1 and
     * r = 75 gives special 2.
     */
    private final byte[][] chanceTable = {{70, 30}, {30, 50, 20}, {20, 30, 50}, {10, 20, 70}};
    /**
     * Per-instance cooldown pairs of {remaining, reset}. Row 0 gates special 1 and row 1 gates
     * special 2. A special may start only when remaining is 0, copying reset into remaining starts
     * the wait, and the countdown in updateAnimation brings it back. A reset of 30 therefore
     * blocks the special for 30 running ticks.
     */
    private final byte[][] cooldowns = {{0, 30}, {0, 50}};
    /**
     * Projectile sprite for facing 6. It is loaded by the first draw or update that needs it and
     * reused after that.
     */
    private Animation lsSprite;
    /**
     * Projectile sprite for facings 8 and 9, loaded lazily in the same way as lsSprite.
     */
    private Animation gongjianSprite;

    /**
     * Builds the boss for id bossId. Speed comes from the level whose map file name matches
     * combat.mapName, and the facing chosen in the switch selects the AI block, projectile sprite
     * and health bar used later.
     */
    public Boss(BattleScene level, int bossId, HeroController hero, Actor owner, GameMap combat, ActorTemplate lv) {
        super(-1, owner, hero, combat);
        // Finds the level whose name plus ".map" equals combat.mapName, so a level named "a"
        // matches "a.map", and takes its level number as speed. The first match wins. With no
        // match, speed keeps the value it already had, and every stat scaled from it in
        // applyConfig follows that value.
        for (int i = 0; i < MapLevelTable.levelInfos.length; i++) {
            String mapFile = new StringBuffer().append(MapLevelTable.levelInfos[i].name).append(".map").toString();
            if (mapFile.equals(combat.mapName)) {
                this.speed = MapLevelTable.levelInfos[i].level;
                break;
            }
        }

        this.bossId = bossId;
        // Picks the behaviour family, stored in facing, and the three AI tables. Several ids share
        // a family: 4, 18 and 19 all become facing 3 with table set 4. Ids 0 and 2 share facing 0
        // but keep separate tables, so the family decides the AI code path while the tables decide
        // the numbers it uses.
        switch (this.bossId) {
            case 0:
                this.facing = 0;
                this.frameTable2 = ActorTables.frameTable0;
                this.stateTable = ActorTables.stateTable0;
                this.moveTable = ActorTables.moveTable0;
                break;
            case 1:
                this.facing = 9;
                this.frameTable2 = ActorTables.frameTable1;
                this.stateTable = ActorTables.stateTable1;
                this.moveTable = ActorTables.moveTable1;
                break;
            case 2:
                this.facing = 0;
                this.frameTable2 = ActorTables.frameTable2;
                this.stateTable = ActorTables.stateTable2;
                this.moveTable = ActorTables.moveTable2;
                break;
            case 3:
                this.facing = 2;
                this.frameTable2 = ActorTables.frameTable3;
                this.stateTable = ActorTables.stateTable3;
                this.moveTable = ActorTables.moveTable3;
                break;
            case 4:
            case 18:
            case 19:
                this.facing = 3;
                this.frameTable2 = ActorTables.frameTable4;
                this.stateTable = ActorTables.stateTable4;
                this.moveTable = ActorTables.moveTable4;
                break;
            case 5:
            case 15:
            case 16:
            case 17:
                this.facing = 4;
                this.frameTable2 = ActorTables.frameTable5;
                this.stateTable = ActorTables.stateTable5;
                this.moveTable = ActorTables.moveTable5;
                break;
            case 6:
            case 11:
            case 13:
            case 14:
                this.facing = 1;
                this.frameTable2 = ActorTables.frameTable6;
                this.stateTable = ActorTables.stateTable6;
                this.moveTable = ActorTables.moveTable6;
                break;
            case 7:
            case 10:
            case 12:
            case 20:
            case 21:
                this.facing = 5;
                this.frameTable2 = ActorTables.frameTable7;
                this.stateTable = ActorTables.stateTable7;
                this.moveTable = ActorTables.moveTable7;
                break;
            case 8:
                this.facing = 6;
                this.frameTable2 = ActorTables.frameTable8;
                this.stateTable = ActorTables.stateTable8;
                this.moveTable = ActorTables.moveTable8;
                break;
            case 9:
                this.facing = 8;
                this.frameTable2 = ActorTables.frameTable9;
                this.stateTable = ActorTables.stateTable9;
                this.moveTable = ActorTables.moveTable9;
                break;
            case 22:
                this.facing = 7;
                this.frameTable2 = ActorTables.frameTable10;
                this.stateTable = ActorTables.stateTable10;
                this.moveTable = ActorTables.moveTable10;
                break;
            // Any other id only prints a message. It leaves the three tables unset and facing at
            // the value it already had.
            default:
                System.out.println("未找到匹配敌人.");
        }

        // This must come after the speed lookup above, because applyConfig derives health,
        // attackPower and defensePower from speed.
        this.applyConfig(this.bossId);
        // info and manager are set only after applyConfig. The stats and sprite built there do not
        // depend on them.
        this.info = lv;
        this.manager = hero;
        // collisionMode 3 puts this boss among the actors that hideBosses hides, itself
        // included.
        this.collisionMode = 3;
        int id;
        // Ids of 42 and above get a fixed health from fixedHealth in place of the speed-based value,
        // which applyConfig skips for them.
        if ((id = this.bossId) >= 42) {
            this.health[0] = this.fixedHealth[id - 42];
            this.health[1] = this.health[0];
        }

        // Only the families with facing 1 to 5 are registered through level.addTarget. Facings 0,
        // 6, 7, 8 and 9 are left out.
        if (this.facing == 2 || this.facing == 3 || this.facing == 4 || this.facing == 1 || this.facing == 5) {
            level.addTarget(this);
        }

    }

    /**
     * Loads the sprite and base stats for the given index, which is used both for
     * Game.spriteConfigs and for StageConfig.entries. Any earlier sprite is released first, so a
     * repeated call does not hold two. The method also sets up the projectile slot arrays and ends
     * by selecting behaviour 0 once everything else is in place.
     */
    private void applyConfig(int stage) {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }

        // The resource path is the config path with a leading slash, so a config path of "boss"
        // loads "/boss".
        String path = Game.spriteConfigs[stage].path;
        this.sprite = new Animation(new StringBuffer().append("/").append(path).toString());
        this.name = Game.spriteConfigs[stage].name;
        this.sprite.advance(0, -1);
        this.flagF3 = true;
        this.updateFrameSize();
        this.ready = true;
        this.selected = true;
        this.baseHealth = StageConfig.entries[stage].health;
        this.bonus = StageConfig.entries[stage].attack;
        this.baseDefense = StageConfig.entries[stage].defense;
        this.ratio = 100;
        this.setStepSize(StageConfig.entries[stage].stepSize);
        // Only slots 0 to 6 get storage. Any slot index of 7 or more in slotCounts stays null in
        // projectiles.
        byte[] slotIds = new byte[]{0, 1, 2, 3, 4, 5, 6};
        this.projectiles = new int[ActorTables.slotCounts.length][][];

        // Each listed slot gets slotCounts[slot][4] rows of 15 ints. If slotCounts[2][4] is 3,
        // slot 2 becomes a 3 by 15 array.
        for (int slot = 0; slot < this.projectiles.length; slot++) {
            if (Utils.indexOf((byte) slot, slotIds) >= 0) {
                this.projectiles[slot] = new int[ActorTables.slotCounts[slot][4]][15];
            }
        }

        // Below id 42, values scale with level speed. With speed 3 and baseHealth 40, health starts at
        // 120 of 120.
        if (stage < 42) {
            this.health = new int[]{this.speed * this.baseHealth, this.speed * this.baseHealth};
            this.attackPower = this.speed * this.bonus;
            this.defensePower = this.speed * this.baseDefense;
        }

        this.setBehavior(0);
    }

    /**
     * Replaces any existing targets with exactly one new Effect2 at the boss position. setReward
     * receives (speed * 5, speed * 40), for example (10, 80) at speed 2.
     */
    private void dropLoot() {
        this.targets = new Effect2[1];

        for (int i = 0; i < this.targets.length; ++i) {
            this.targets[i] = new Effect2(this.posX, this.posY, 0);
            this.targets[i].setReward(this.speed * 5, this.speed * 40);
        }

    }

    /**
     * Draws the body and optional health bar, then the projectiles, sprite frame entries, floating
     * text and loot, so later items paint over earlier ones. Only the body and bar depend on
     * visible. Everything after them is drawn even when visible is false.
     */
    public final void draw(Graphics g, int cameraX, int cameraY) {
        if (this.sprite != null && this.visible) {
            super.draw(g, cameraX, cameraY);
            // The bar appears only for facings 0, 6, 8 and 9 and disappears once health reaches 0.
            if ((this.facing == 0 || this.facing == 8 || this.facing == 6 || this.facing == 9) && this.health[0] > 0) {
                this.barParts = null;
                this.barParts = this.sprite.currentFrame().hotspots;

                for (int j = 0; j < this.barParts.length; ++j) {
                    if (this.barParts[j].type == 0) {
                        g.setColor(0);
                        // The outline is 24 by 4, centred on posX and placed 4 pixels above the
                        // hotspot's y.
                        g.drawRect(this.posX - 12 - cameraX, this.posY + this.barParts[j].y - 4 - cameraY, 24, 4);
                        // 16711680 is 0xFF0000, pure red in the RGB form that setColor takes.
                        g.setColor(16711680);
                        // The fill width scales current over maximum health into 23 pixels with
                        // integer division, and it starts one pixel inside the 24-pixel outline.
                        // At 60 of 120 health, 60 * 23 / 120 is 11.5, truncated to 11. The
                        // division needs health[1] to be nonzero.
                        int k = this.health[0] * 23 / this.health[1];
                        g.fillRect(this.posX - 11 - cameraX, this.posY + this.barParts[j].y - 3 - cameraY, k, 3);
                    }
                }
            }
        }

        int i;
        // Chooses the projectile sprite: facing 6 uses the LS sprite, facings 8 and 9 use the
        // gongjian sprite, and every other facing reuses the body sprite. updateAnimation makes
        // the same choice, so drawn and updated projectiles share one Animation.
        if (this.facing == 6) {
            if (this.lsSprite == null) {
                this.lsSprite = new Animation("/LS");
            }

            this.drawProjectiles(g, cameraX, cameraY, this.projectileType, this.lsSprite);
        } else if (this.facing != 8 && this.facing != 9) {
            this.drawProjectiles(g, cameraX, cameraY, this.projectileType, this.sprite);
        } else {
            if (this.gongjianSprite == null) {
                this.gongjianSprite = new Animation("/gongjian");
            }

            this.drawProjectiles(g, cameraX, cameraY, this.projectileType, this.gongjianSprite);
        }

        // Draws each frame table entry whose column 7 is positive and whose column 0 is 0. Each
        // entry uses its matching sub-animation at the boss position, shifted by the camera.
        for (i = 0; i < this.sprite.frameTable.length; ++i) {
            if (this.sprite.frameTable[i][7] > 0 && this.sprite.frameTable[i][0] == 0) {
                Animation.drawEntry(this.sprite.frameTable[i], this.posX - cameraX, this.posY - cameraY, g, this.sprite.subAnimations[i]);
            }
        }

        // Floating text is drawn once per slot, every time from the shared floatingTextRows.
        for (i = 0; i < this.slots.length; ++i) {
            this.drawFloatingText(g, this.floatingTextRows, cameraX, cameraY, this.slots[i]);
        }

        // Loot is drawn last, and each entry is null-checked, so a partly filled targets array is
        // allowed.
        if (this.targets != null) {
            for (i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != null) {
                    this.targets[i].draw(g, cameraX, cameraY);
                }
            }
        }

    }

    /**
     * If the board's health is at or below 0, this sets game over, clears dead, fires
     * event 16 and restores the board's health to 10.
     */
    private static void checkHeroDefeat() {
        if (Game.hero.health[0] <= 0) {
            Game.gameOver = true;
            Game.hero.dead = false;
            Game.hero.setAction((byte) 16);
            Game.hero.health[0] = 10;
        }

    }

    /**
     * Bounds are inclusive and measured from the map's view origin, not from the camera arguments
     * of draw. With screenWidth 240, an x offset of 240 counts as on screen and 241 does not. Only
     * the boss position is tested, not its frame size.
     */
    private boolean isOnScreen() {
        boolean onScreen = false;
        if (this.posX - this.map.viewX >= 0 && this.posX - this.map.viewX <= Game.screenWidth && this.posY - this.map.viewY >= 0 && this.posY - this.map.viewY <= Game.screenHeight) {
            onScreen = true;
        }

        return onScreen;
    }

    /**
     * Walks the map's actor list from head and hides and deactivates every actor with
     * collisionMode 3. If this boss is in that list, it hides itself too. That clears its selected
     * flag, which keeps its AI group blocks from running on later ticks.
     */
    private void hideBosses() {
        for (Actor actor = this.map.actorList.head; actor != null; actor = actor.next) {
            if (actor.collisionMode == 3) {
                actor.visible = false;
                actor.ready = false;
                actor.selected = false;
                // This clears the boss's own lock, not the lock of the matched actor. It runs once
                // per match, but repeating it has the same effect as running it once.
                this.locked = false;
            }
        }

    }

    /**
     * Returns false when no script is running (scriptIndex -1) or when the current step code is 0
     * to 4. Otherwise it copies the current frame's offsets into lastMove, slides the boss along
     * getDirection() and returns true.
     */
    public final boolean isBlocked(GameMap combat) {
        if (this.scriptIndex == -1) {
            return false;
        } else if (this.moveTable[this.scriptIndex][this.pathIndex2] >= 0 && this.moveTable[this.scriptIndex][this.pathIndex2] <= 4) {
            return false;
        } else {
            // Without a sprite, lastMove keeps its previous offsets, and the slide below still
            // uses them.
            if (this.sprite != null) {
                this.setLastMove(this.frameTable2[this.sprite.sequenceIndex][0][this.sprite.frameIndex], this.frameTable2[this.sprite.sequenceIndex][1][this.sprite.frameIndex]);
            }

            // Directions 0 and 1 slide by the y offset and directions 2 and 3 by the x offset,
            // each scaled by DIRECTION_SIGNS. Any other direction slides nothing, but the method
            // still returns true.
            switch (this.getDirection()) {
                case 0:
                    this.slideDown(combat, DIRECTION_SIGNS[0] * this.lastMove[1], true);
                    break;
                case 1:
                    this.slideUp(combat, DIRECTION_SIGNS[1] * this.lastMove[1], true);
                    break;
                case 2:
                    this.slideLeft(combat, DIRECTION_SIGNS[2] * this.lastMove[0], true);
                    break;
                case 3:
                    this.slideRight(combat, DIRECTION_SIGNS[3] * this.lastMove[0], true);
            }

            return true;
        }
    }

    /**
     * Per-tick update. Drops animate first. Then, if a sprite exists, projectiles spawn and
     * update, the AI runs while Game.running is set, and finally attacks and the sprite animation
     * advance. Inside each group the state checks are separate if statements, not else-if, so a
     * state set earlier in the tick runs the later blocks in the same tick. State 0 moving to 4
     * runs runScript at once, while 4 moving to 3 waits a tick because the state 3 block comes
     * first.
     */
    public final void updateAnimation(GameMap combat) {
        int i;
        // Loot effects keep animating even when the sprite is null.
        if (this.targets != null) {
            for (i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != null) {
                    this.targets[i].animate();
                }
            }
        }

        if (this.sprite != null) {
            // Projectiles always spawn from the body sprite with the map's view origin, whichever
            // sprite is later used to update them.
            this.spawnProjectiles(combat, combat.viewX, combat.viewY, this.sprite);
            if (this.facing == 6) {
                if (this.lsSprite == null) {
                    this.lsSprite = new Animation("/LS");
                }

                this.updateProjectiles(combat, this.lsSprite);
            } else if (this.facing != 8 && this.facing != 9) {
                this.updateProjectiles(combat, this.sprite);
            } else {
                if (this.gongjianSprite == null) {
                    this.gongjianSprite = new Animation("/gongjian");
                }

                this.updateProjectiles(combat, this.gongjianSprite);
            }

            // AI update; breaking out of it skips the rest of this tick's decisions
            aiTick:
            if (Game.running) {
                // Cooldowns count down only while the game runs, and they stop at 0.
                for (i = 0; i < this.cooldowns.length; ++i) {
                    if (this.cooldowns[i][0] > 0) {
                        --this.cooldowns[i][0];
                    }
                }

                // Facing 3 timers. pendingX times the defence-up phase started by setPhase(0).
                // Special 1's cooldown starts only when that phase runs out, so the full wait is
                // the phase length plus 30 ticks.
                if (this.facing == 3) {
                    if (this.pendingX > 0) {
                        --this.pendingX;
                        if (this.pendingX <= 0) {
                            this.defensePower /= 3;
                            this.cooldowns[0][0] = this.cooldowns[0][1];
                        }
                    }

                    // pendingY times the locked phase of setPhase(1). On expiry the boss unlocks,
                    // returns to the sequence for its current direction played once, and special
                    // 2's 50-tick cooldown begins.
                    if (this.pendingY > 0) {
                        --this.pendingY;
                        if (this.pendingY <= 0) {
                            this.locked = false;
                            this.sprite.setSequence(this.getDirection());
                            this.sprite.setRepeats(1);
                            this.cooldowns[1][0] = this.cooldowns[1][1];
                        }
                    }
                } else if (this.facing == 5 && this.locked) {
                    // Facing 5 locked phase: every stateTable[2][6] ticks, one volley is armed
                    // through targeting, fireReady and projectileType.
                    ++this.frameCounter;
                    if (this.frameCounter >= this.stateTable[2][6]) {
                        ++this.cycleCount;
                        this.frameCounter = 0;
                        this.targeting = true;
                        this.fireReady = true;
                        this.projectileType = this.moveTable[3][5];
                        // Ending the phase also clears the marker that setPhase(1) placed and
                        // starts special 2's cooldown, so the next special 2 waits 50 running
                        // ticks from here.
                        if (this.cycleCount > this.stateTable[2][5]) {
                            this.locked = false;
                            this.cycleCount = 0;
                            this.sprite.setSequence(this.getDirection());
                            this.sprite.setRepeats(1);
                            this.map.clearMarker();
                            this.cooldowns[1][0] = this.cooldowns[1][1];
                        }
                    }
                }

                // layer and enemy are local aliases for the hero and this boss. They are set
                // again, to the same values, before the second group.
                Board layer = Game.hero;
                Boss enemy = this;
                // First group: facings 0, 6, 7, 8 and 9. Nothing in this class sets state to 1 or
                // 2. When either one is set, its block below starts a script and moves the boss to
                // state 4.
                if (this.selected && (this.facing == 0 || this.facing == 7 || this.facing == 6 || this.facing == 8 || this.facing == 9)) {
                    // State 0 decision. Facing 7 always takes stateTable[0][0]. Facing 6 skips the
                    // screen test and takes [0][4] within stateTable[0][1] + 300 of parent, else
                    // [0][2]. The other families take [0][4] when on screen and within [0][1], and
                    // [0][3] when on screen but farther away.
                    if (this.state == 0) {
                        if (this.facing == 7) {
                            this.scriptIndex = this.stateTable[0][0];
                            this.pathIndex2 = 0;
                        } else if (this.facing == 6) {
                            if (this.isWithinDistance(this.parent, this.stateTable[0][1] + 300)) {
                                this.scriptIndex = this.stateTable[0][4];
                                this.pathIndex2 = 0;
                            } else {
                                this.scriptIndex = this.stateTable[0][2];
                                this.pathIndex2 = 0;
                            }
                        } else if (this.isOnScreen()) {
                            if (this.isWithinDistance(this.parent, this.stateTable[0][1])) {
                                if (this.facing == 8) {
                                    // directionTo fills dirVector, and the sign pair becomes an
                                    // eight-way code. For example, (-5, 0) gives 3 and (3, 4)
                                    // gives 7. A zero vector matches no branch, so lastDirection
                                    // keeps its old value.
                                    this.directionTo(this.map, 10);
                                    if (this.dirVector[0] < 0 && this.dirVector[1] == 0) {
                                        lastDirection = 3;
                                    } else if (this.dirVector[0] < 0 && this.dirVector[1] < 0) {
                                        lastDirection = 2;
                                    } else if (this.dirVector[0] == 0 && this.dirVector[1] < 0) {
                                        lastDirection = 0;
                                    } else if (this.dirVector[0] > 0 && this.dirVector[1] < 0) {
                                        lastDirection = 5;
                                    } else if (this.dirVector[0] > 0 && this.dirVector[1] == 0) {
                                        lastDirection = 6;
                                    } else if (this.dirVector[0] > 0 && this.dirVector[1] > 0) {
                                        lastDirection = 7;
                                    } else if (this.dirVector[0] == 0 && this.dirVector[1] > 0) {
                                        lastDirection = 1;
                                    } else if (this.dirVector[0] < 0 && this.dirVector[1] > 0) {
                                        lastDirection = 4;
                                    }
                                }

                                this.scriptIndex = this.stateTable[0][4];
                                this.pathIndex2 = 0;
                            } else {
                                this.scriptIndex = this.stateTable[0][3];
                                this.pathIndex2 = 0;
                            }
                        } else {
                            // Off screen, the boss plays stateTable[3][0], the same row that state
                            // 4 later uses as the idle script of a living boss.
                            this.scriptIndex = this.stateTable[3][0];
                            this.pathIndex2 = 0;
                        }

                        // Every newly chosen script starts at step 0 with flagF3 set, and state 4
                        // then runs it until it ends.
                        this.flagF3 = true;
                        this.state = (byte) 4;
                    }

                    // Drops one loot effect at the current position, then plays stateTable[2][0].
                    // Unlike the other two groups, this group leaves ready set here.
                    if (this.state == 1) {
                        this.clearPath();
                        this.dropLoot();
                        this.scriptIndex = this.stateTable[2][0];
                        Game.pathResult = this.enemiesCleared();
                        this.pathIndex2 = 0;
                        this.flagF3 = true;
                        this.state = (byte) 4;
                    }

                    // State 2 abandons the current path and plays stateTable[1][0].
                    if (this.state == 2) {
                        this.clearPath();
                        this.scriptIndex = this.stateTable[1][0];
                        this.pathIndex2 = 0;
                        this.flagF3 = true;
                        this.state = (byte) 4;
                    }

                    // State 3 keeps running the current script for 12 ticks, then returns to state
                    // 0 to decide again. Consecutive decisions are therefore at least 12 ticks
                    // apart.
                    if (this.state == 3) {
                        this.runScript(this.moveTable, this.bossId, layer.posX, layer.posY);
                        ++this.animTick;
                        if (this.animTick >= 12) {
                            this.animTick = 0;
                            this.state = (byte) 0;
                        }
                    }

                    // A script counts as finished only when scriptIndex is -1 and moved is false.
                    // The boss then restarts, idles or dies according to its facing and health.
                    if (this.state == 4) {
                        this.runScript(this.moveTable, this.bossId, layer.posX, layer.posY);
                        if (this.scriptIndex == -1 && !this.moved) {
                            // Facing 7 ignores health here and loops stateTable[0][0] through
                            // state 3.
                            if (this.facing == 7) {
                                this.scriptIndex = this.stateTable[0][0];
                                this.state = (byte) 3;
                                this.pathIndex2 = 0;
                                this.flagF3 = true;
                                // For facing 7, each finished script is counted. After the
                                // 11th (more than 10), the boss is hidden and deactivated.
                                ++enemy.finishedScripts;
                                if (enemy.finishedScripts > 10L) {
                                    enemy.selected = false;
                                    enemy.ready = false;
                                    enemy.visible = false;
                                }
                            } else if (this.health[0] > 0) {
                                // A living boss idles on stateTable[3][0] in state 3.
                                this.scriptIndex = this.stateTable[3][0];
                                this.state = (byte) 3;
                                this.pathIndex2 = 0;
                                this.flagF3 = true;
                            } else {
                                // At 0 health or below, the death script stateTable[4][0] starts
                                // and state 5 follows. Because state 4 is left here, the rage gain
                                // and the killCount increment happen once per death.
                                this.scriptIndex = this.stateTable[4][0];
                                this.pathIndex2 = 0;
                                this.flagF3 = true;
                                this.state = (byte) 5;
                                // The rage gauge grows by 2 only while below rage[1], and it is
                                // clamped at 100 regardless of rage[1]. For example, 99 becomes
                                // 100.
                                if (Game.hero.rage[0] < Game.hero.rage[1]) {
                                    Game.hero.rage[0] += 2;
                                    if (Game.hero.rage[0] > 100) {
                                        Game.hero.rage[0] = 100;
                                    }
                                }

                                ++Game.killCount;
                            }
                        }
                    }

                    // This group has no move to state 6, so state 5 repeats every tick and the
                    // death script keeps running. The dialog path repeats until hideBosses, by
                    // hiding this boss, clears selected.
                    if (this.state == 5) {
                        this.runScript(this.moveTable, this.bossId, layer.posX, layer.posY);
                        // In this group, the dialog depends on the enemiesCleared() result stored
                        // when state 1 ran.
                        if (Game.pathResult == 1) {
                            if (!this.info.dialogName.equals("0")) {
                                // checkHeroDefeat runs before the dialog: if the board's health is
                                // at or below 0, it flags game over and restores that health to
                                // 10.
                                checkHeroDefeat();
                                // The dialog script is loaded from "/" plus dialogName with this
                                // boss as its owner. Right after it starts, every collisionMode 3
                                // actor is hidden.
                                String dialog = this.info.dialogName;
                                ControlState.run(ControlState.loadScript(new StringBuffer().append("/").append(dialog).toString(), this, true));
                                this.hideBosses();
                            }
                        }
                    }
                }

                layer = Game.hero;
                enemy = this;
                if (this.selected) {
                    // Second group, facing 2: the specials here start purely by script index and
                    // cooldown, with no setPhase call.
                    if (this.facing == 2) {
                        int targetId;
                        // State 0 decision. Off screen, the boss takes stateTable[0][2]. On
                        // screen, it picks a health band, rolls against chanceTable and tests the
                        // box for the chosen move: row 0 for basic, row 1 for special 1, row 2 for
                        // special 2. It takes [0][4] in range and [0][3] to approach when out of
                        // range, and falls back to [0][4] while a special is still cooling down.
                        if (this.state == 0) {
                            if (enemy.isOnScreen()) {
                                // Band limits use integer percentages of maximum health. With
                                // health[1] at 120 they are 84, 48 and 24, and the tests are
                                // strict, so 84 health is already in the second band and 24 is in
                                // the last.
                                if (enemy.health[0] > enemy.health[1] * 70 / 100) {
                                    targetId = Utils.random(100);
                                    if (targetId <= enemy.chanceTable[0][0]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                        // A ready special 1 plays stateTable[1][4] and restarts
                                        // cooldown row 0 in the same step.
                                        if (enemy.cooldowns[0][0] == 0) {
                                            enemy.scriptIndex = enemy.stateTable[1][4];
                                            enemy.cooldowns[0][0] = enemy.cooldowns[0][1];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        }
                                    } else {
                                        enemy.scriptIndex = enemy.stateTable[0][3];
                                    }
                                } else if (enemy.health[0] > enemy.health[1] * 40 / 100) {
                                    targetId = Utils.random(100);
                                    if (targetId <= enemy.chanceTable[1][0]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (targetId < enemy.chanceTable[1][1]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                            if (enemy.cooldowns[0][0] == 0) {
                                                enemy.scriptIndex = enemy.stateTable[1][4];
                                                enemy.cooldowns[0][0] = enemy.cooldowns[0][1];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                        // A ready special 2 plays stateTable[2][4] and restarts
                                        // cooldown row 1.
                                        if (enemy.cooldowns[1][0] == 0) {
                                            enemy.scriptIndex = enemy.stateTable[2][4];
                                            enemy.cooldowns[1][0] = enemy.cooldowns[1][1];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        }
                                    } else {
                                        enemy.scriptIndex = enemy.stateTable[0][3];
                                    }
                                } else if (enemy.health[0] > enemy.health[1] * 20 / 100) {
                                    targetId = Utils.random(100);
                                    if (targetId <= enemy.chanceTable[2][0]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (targetId < enemy.chanceTable[2][1]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                            if (enemy.cooldowns[0][0] == 0) {
                                                enemy.scriptIndex = enemy.stateTable[1][4];
                                                enemy.cooldowns[0][0] = enemy.cooldowns[0][1];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                        if (enemy.cooldowns[1][0] == 0) {
                                            enemy.scriptIndex = enemy.stateTable[2][4];
                                            enemy.cooldowns[1][0] = enemy.cooldowns[1][1];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        }
                                    } else {
                                        enemy.scriptIndex = enemy.stateTable[0][3];
                                    }
                                } else {
                                    targetId = Utils.random(100);
                                    if (targetId <= enemy.chanceTable[3][0]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (targetId < enemy.chanceTable[3][1]) {
                                        if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                            if (enemy.cooldowns[0][0] == 0) {
                                                enemy.scriptIndex = enemy.stateTable[1][4];
                                                enemy.cooldowns[0][0] = enemy.cooldowns[0][1];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                        if (enemy.cooldowns[1][0] == 0) {
                                            enemy.scriptIndex = enemy.stateTable[2][4];
                                            enemy.cooldowns[1][0] = enemy.cooldowns[1][1];
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][4];
                                        }
                                    } else {
                                        enemy.scriptIndex = enemy.stateTable[0][3];
                                    }
                                }
                            } else {
                                // When off screen, the boss skips the roll and the cooldowns
                                // entirely.
                                enemy.scriptIndex = enemy.stateTable[0][2];
                            }

                            // The chosen script always restarts at step 0, even when it is the
                            // same one that just finished.
                            enemy.pathIndex2 = 0;
                            enemy.flagF3 = true;
                            enemy.state = (byte) 4;
                        }

                        // State 1 in this group drops loot, plays stateTable[5][0] and clears
                        // ready. The pathResult stored here is not read by this group's state 5.
                        if (enemy.state == 1) {
                            enemy.clearPath();
                            enemy.dropLoot();
                            enemy.scriptIndex = enemy.stateTable[5][0];
                            enemy.ready = false;
                            Game.pathResult = enemy.enemiesCleared();
                            enemy.pathIndex2 = 0;
                            enemy.flagF3 = true;
                            enemy.state = (byte) 4;
                        }

                        if (enemy.state == 2) {
                            enemy.clearPath();
                            enemy.scriptIndex = enemy.stateTable[4][0];
                            enemy.pathIndex2 = 0;
                            enemy.flagF3 = true;
                            enemy.state = (byte) 4;
                        }

                        if (enemy.state == 3) {
                            enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                            ++enemy.animTick;
                            if (enemy.animTick >= 12) {
                                enemy.animTick = 0;
                                enemy.state = (byte) 0;
                            }
                        }

                        // When its script finishes, a living boss idles on stateTable[6][0]. A
                        // dead one goes straight to state 5 with scriptIndex still -1, since this
                        // group chooses no death script.
                        if (enemy.state == 4) {
                            enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                            if (enemy.scriptIndex == -1 && !enemy.moved) {
                                if (enemy.health[0] > 0) {
                                    enemy.scriptIndex = enemy.stateTable[6][0];
                                    enemy.pathIndex2 = 0;
                                    enemy.flagF3 = true;
                                    enemy.state = (byte) 3;
                                } else {
                                    enemy.pathIndex2 = 0;
                                    enemy.flagF3 = true;
                                    enemy.state = (byte) 5;
                                    if (Game.allowExit) {
                                        exitReached = true;
                                    }
                                }
                            }
                        }

                        // While exitReached is set, the state stays 5 and only the script keeps
                        // running. Otherwise the dialog, if there is one, starts once, and state
                        // 6, which has no block, leaves the boss inert.
                        if (enemy.state == 5) {
                            enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                            if (!exitReached) {
                                if (!enemy.info.dialogName.equals("0")) {
                                    checkHeroDefeat();
                                    String dialog = enemy.info.dialogName;
                                    ControlState.run(ControlState.loadScript(new StringBuffer().append("/").append(dialog).toString(), enemy, true));
                                    enemy.hideBosses();
                                }

                                enemy.state = (byte) 6;
                            }
                        }
                    } else if (this.facing != 1 && this.facing != 3 && this.facing != 4) {
                        // Facings 0, 5, 6, 7, 8 and 9 reach this branch, but only an unlocked
                        // facing 5 acts. A locked facing 5 is driven by the volley counter above
                        // instead.
                        if (this.facing == 5 && !this.locked) {
                            int targetId;
                            if (this.state == 0) {
                                if (enemy.isOnScreen()) {
                                    if (enemy.health[0] > enemy.health[1] * 70 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[0][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                            // setPhase(0) has no branch for facing 5, so this
                                            // special only sets the script index.
                                            if (enemy.cooldowns[0][0] == 0) {
                                                enemy.scriptIndex = enemy.stateTable[1][4];
                                                enemy.setPhase(0);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.health[0] > enemy.health[1] * 40 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[1][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[1][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            if (enemy.cooldowns[1][0] == 0) {
                                                // setPhase(1) locks the boss and marks its position
                                                // but leaves scriptIndex as it was. In this band,
                                                // the tail below still moves the boss to state 4.
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.health[0] > enemy.health[1] * 20 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[2][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[2][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            if (enemy.cooldowns[1][0] == 0) {
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                            // In the two lower bands, the special 2 branch breaks
                                            // out of the AI update whether or not the special was
                                            // ready. State stays 0, the tail is skipped, and so
                                            // are the state 1 to 5 blocks for this tick. The
                                            // attack and animation step after the AI still runs,
                                            // and an unlocked boss decides again on the next tick.
                                            break aiTick;
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[3][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[3][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            if (enemy.cooldowns[1][0] == 0) {
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                            // Same early exit as in the band above, whether or not
                                            // the special was ready.
                                            break aiTick;
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    }
                                } else {
                                    enemy.scriptIndex = enemy.stateTable[0][2];
                                }

                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            // States 1 to 5 here use the same rows and transitions as the facing 2
                            // group.
                            if (enemy.state == 1) {
                                enemy.clearPath();
                                enemy.dropLoot();
                                enemy.scriptIndex = enemy.stateTable[5][0];
                                enemy.ready = false;
                                Game.pathResult = enemy.enemiesCleared();
                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            if (enemy.state == 2) {
                                enemy.clearPath();
                                enemy.scriptIndex = enemy.stateTable[4][0];
                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            if (enemy.state == 3) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                ++enemy.animTick;
                                if (enemy.animTick >= 12) {
                                    enemy.animTick = 0;
                                    enemy.state = (byte) 0;
                                }
                            }

                            if (enemy.state == 4) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                if (enemy.scriptIndex == -1 && !enemy.moved) {
                                    if (enemy.health[0] > 0) {
                                        enemy.scriptIndex = enemy.stateTable[6][0];
                                        enemy.pathIndex2 = 0;
                                        enemy.flagF3 = true;
                                        enemy.state = (byte) 3;
                                    } else {
                                        enemy.pathIndex2 = 0;
                                        enemy.flagF3 = true;
                                        enemy.state = (byte) 5;
                                        if (Game.allowExit) {
                                            exitReached = true;
                                        }
                                    }
                                }
                            }

                            if (enemy.state == 5) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                if (!exitReached) {
                                    if (!enemy.info.dialogName.equals("0")) {
                                        checkHeroDefeat();
                                        String dialog = enemy.info.dialogName;
                                        ControlState.run(ControlState.loadScript(new StringBuffer().append("/").append(dialog).toString(), enemy, true));
                                        enemy.hideBosses();
                                    }

                                    enemy.state = (byte) 6;
                                }
                            }
                        }
                    } else {
                        // Third group: facings 1, 3 and 4. While locked, which only setPhase(1)
                        // causes and only for facing 3, the boss just keeps running its script and
                        // makes no decisions.
                        if (this.locked) {
                            enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                        } else {
                            // The unlocked decision follows the facing 2 pattern, but it calls
                            // setPhase for specials and also tests pendingX and pendingY. setPhase
                            // acts only for facing 3, so for facings 1 and 4 the specials just set
                            // the script index.
                            int targetId;
                            if (this.state == 0) {
                                if (enemy.isOnScreen()) {
                                    if (enemy.health[0] > enemy.health[1] * 70 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[0][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                            // The extra pendingX check stops a new first special
                                            // from starting while the tripled defensePower phase is
                                            // still running.
                                            if (enemy.cooldowns[0][0] == 0 && enemy.pendingX <= 0) {
                                                enemy.scriptIndex = enemy.stateTable[1][4];
                                                enemy.setPhase(0);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.health[0] > enemy.health[1] * 40 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[1][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[1][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0 && enemy.pendingX <= 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            // Special 2 likewise waits for pendingY to run out,
                                            // and setPhase(1) then locks the boss for
                                            // stateTable[2][5] ticks.
                                            if (enemy.cooldowns[1][0] == 0 && enemy.pendingY <= 0) {
                                                enemy.scriptIndex = enemy.stateTable[2][4];
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else if (enemy.health[0] > enemy.health[1] * 20 / 100) {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[2][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[2][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0 && enemy.pendingX <= 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            if (enemy.cooldowns[1][0] == 0 && enemy.pendingY <= 0) {
                                                enemy.scriptIndex = enemy.stateTable[2][4];
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    } else {
                                        targetId = Utils.random(100);
                                        if (targetId <= enemy.chanceTable[3][0]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[0][0], enemy.stateTable[0][1])) {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (targetId < enemy.chanceTable[3][1]) {
                                            if (enemy.isWithinBox(enemy.parent, enemy.stateTable[1][0], enemy.stateTable[1][1])) {
                                                if (enemy.cooldowns[0][0] == 0 && enemy.pendingX <= 0) {
                                                    enemy.scriptIndex = enemy.stateTable[1][4];
                                                    enemy.setPhase(0);
                                                } else {
                                                    enemy.scriptIndex = enemy.stateTable[0][4];
                                                }
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][3];
                                            }
                                        } else if (enemy.isWithinBox(enemy.parent, enemy.stateTable[2][0], enemy.stateTable[2][1])) {
                                            if (enemy.cooldowns[1][0] == 0 && enemy.pendingY <= 0) {
                                                enemy.scriptIndex = enemy.stateTable[2][4];
                                                enemy.setPhase(1);
                                            } else {
                                                enemy.scriptIndex = enemy.stateTable[0][4];
                                            }
                                        } else {
                                            enemy.scriptIndex = enemy.stateTable[0][3];
                                        }
                                    }
                                } else {
                                    enemy.scriptIndex = enemy.stateTable[0][2];
                                }

                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            // This group's rows are shifted by one from the facing 2 group. State
                            // 1 plays stateTable[4][0], state 2 plays [3][0], and the idle row is
                            // [5][0].
                            if (enemy.state == 1) {
                                enemy.clearPath();
                                enemy.dropLoot();
                                enemy.scriptIndex = enemy.stateTable[4][0];
                                enemy.ready = false;
                                Game.pathResult = enemy.enemiesCleared();
                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            if (enemy.state == 2) {
                                enemy.clearPath();
                                enemy.scriptIndex = enemy.stateTable[3][0];
                                enemy.pathIndex2 = 0;
                                enemy.flagF3 = true;
                                enemy.state = (byte) 4;
                            }

                            if (enemy.state == 3) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                ++enemy.animTick;
                                if (enemy.animTick >= 12) {
                                    enemy.animTick = 0;
                                    enemy.state = (byte) 0;
                                }
                            }

                            if (enemy.state == 4) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                if (enemy.scriptIndex == -1 && !enemy.moved) {
                                    if (enemy.health[0] > 0) {
                                        enemy.scriptIndex = enemy.stateTable[5][0];
                                        enemy.pathIndex2 = 0;
                                        enemy.flagF3 = true;
                                        enemy.state = (byte) 3;
                                    } else {
                                        enemy.pathIndex2 = 0;
                                        enemy.flagF3 = true;
                                        enemy.state = (byte) 5;
                                        enemy.locked = false;
                                        if (Game.allowExit) {
                                            exitReached = true;
                                        }
                                    }
                                }
                            }

                            if (enemy.state == 5) {
                                enemy.runScript(enemy.moveTable, enemy.bossId, layer.posX, layer.posY);
                                if (!exitReached) {
                                    if (!enemy.info.dialogName.equals("0")) {
                                        checkHeroDefeat();
                                        String dialog = enemy.info.dialogName;
                                        // Unlike the other two groups, this group loads the dialog
                                        // script with false as its third argument.
                                        ControlState.run(ControlState.loadScript(new StringBuffer().append("/").append(dialog).toString(), enemy, false));
                                        enemy.hideBosses();
                                    }

                                    enemy.state = (byte) 6;
                                }
                            }
                        }
                    }
                }
            }

            // This step runs on every tick that has a sprite, including ticks where the AI broke
            // out early or Game.running is false.
            if (this.sprite != null) {
                this.updateAttacks(combat, this.sprite);
                // Facing 7 always calls advance(0, -1). A locked facing 5 also clears its path and
                // calls advance(20, -1), a locked facing 3 calls advance(20, -1) alone, and locked
                // bosses of any other family skip the advance.
                if (this.facing == 7) {
                    this.sprite.advance(0, -1);
                } else if (this.locked) {
                    if (this.facing == 5) {
                        this.clearPath();
                        this.sprite.advance(20, -1);
                    } else if (this.facing == 3) {
                        this.sprite.advance(20, -1);
                    }
                } else {
                    // An unlocked boss advances its current sequence. Each family then checks
                    // whether a reaction sequence range has finished and clears the matching
                    // stunned, frozen or blocked flag. The sequence numbers differ per family: for
                    // facings 0 and 9, stunned is 8 to 11 and frozen is 16 to 19.
                    this.sprite.advance(this.sprite.sequenceIndex, 1);
                    // Recovery returns to 0 plus the direction, so with getDirection() at 2 a
                    // finished stun goes to sequence 2. A finished 12 to 15 range instead starts a
                    // looping 20 plus the direction, which is sequence 22 for direction 2.
                    if (this.facing == 0 || this.facing == 9) {
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 11) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(0 + this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 16 && this.sprite.sequenceIndex <= 19) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(0 + this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 12 && this.sprite.sequenceIndex <= 15 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.sprite.setSequence(20 + this.getDirection());
                            this.sprite.setRepeats(-1);
                        }
                    } else if (this.facing == 6) {
                        // For facing 6, stunned is 4 to 7 and frozen is 0 to 3, and the blocked
                        // range 8 to 11 leads into a looping sequence at 12 plus the direction.
                        if (this.sprite.sequenceIndex >= 4 && this.sprite.sequenceIndex <= 7) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 0 && this.sprite.sequenceIndex <= 3) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 11 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.sprite.setSequence(12 + this.getDirection());
                            this.sprite.setRepeats(-1);
                        }
                    } else if (this.facing == 8) {
                        // Facing 8 ignores direction here. Stun (0 to 7) and freeze (10) both
                        // return to sequence 11, and a finished sequence 8 starts sequence 9
                        // looping.
                        if (this.sprite.sequenceIndex >= 0 && this.sprite.sequenceIndex <= 7) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(11);
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex == 10) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(11);
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex == 8 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.sprite.setSequence(9);
                            this.sprite.setRepeats(-1);
                        }
                    } else if (this.facing == 2) {
                        // For facing 2, stunned spans 8 to 15 and frozen 22 to 25, and both return
                        // to the plain direction sequence played once.
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 15) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 22 && this.sprite.sequenceIndex <= 25) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 16 && this.sprite.sequenceIndex <= 19 && this.sprite.isFinished()) {
                            // For facings 2, 3, 4, 1 and 5, a finished blocked range hides the
                            // boss instead of looping, which stops draw from painting the body.
                            this.blocked = false;
                            this.visible = false;
                        }
                    } else if (this.facing == 3) {
                        // Facing 3 treats sequence 20 as part of its stun range as well as 8 to
                        // 15.
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 15 || this.sprite.sequenceIndex == 20) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 21 && this.sprite.sequenceIndex <= 24) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 16 && this.sprite.sequenceIndex <= 19 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.visible = false;
                        }
                    } else if (this.facing == 4) {
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 19) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 24 && this.sprite.sequenceIndex <= 27) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 20 && this.sprite.sequenceIndex <= 23 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.visible = false;
                        }
                    } else if (this.facing == 1) {
                        // Facing 1 treats both 8 to 15 and 20 to 23 as stun ranges, with freeze at
                        // 24 to 27.
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 15 || this.sprite.sequenceIndex >= 20 && this.sprite.sequenceIndex <= 23) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 24 && this.sprite.sequenceIndex <= 27) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 16 && this.sprite.sequenceIndex <= 19 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.visible = false;
                        }
                    } else if (this.facing == 5) {
                        // Facing 5 treats 8 to 11 and 17 to 20 as stun, 21 to 25 as freeze and 12
                        // to 15 as blocked.
                        if (this.sprite.sequenceIndex >= 8 && this.sprite.sequenceIndex <= 11 || this.sprite.sequenceIndex >= 17 && this.sprite.sequenceIndex <= 20) {
                            if (this.sprite.isFinished()) {
                                this.stunned = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 21 && this.sprite.sequenceIndex <= 25) {
                            if (this.sprite.isFinished()) {
                                this.frozen = false;
                                this.sprite.setSequence(this.getDirection());
                                this.sprite.setRepeats(1);
                            }
                        } else if (this.sprite.sequenceIndex >= 12 && this.sprite.sequenceIndex <= 15 && this.sprite.isFinished()) {
                            this.blocked = false;
                            this.visible = false;
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts a timed special. For facing 3, phase 0 raises defence for stateTable[1][5] ticks and
     * phase 1 locks the boss for stateTable[2][5] ticks, and the facing 3 branch of
     * updateAnimation counts both down. For facing 5, phase 1 locks the boss and marks its
     * position until the volley cycle ends. Every other facing and phase combination does nothing.
     */
    private void setPhase(int phase) {
        if (this.facing == 3) {
            if (phase == 0) {
                // defensePower is tripled here and divided by 3 when pendingX runs out. The product is
                // a multiple of 3, so the round trip is exact (7 → 21 → 7) as long as nothing else
                // writes defensePower in between.
                this.defensePower *= 3;
                this.pendingX = this.stateTable[1][5];
            }

            // Phase 1 for facing 3 moves the running script one step forward and sets moved, which
            // keeps the state 4 completion test false for as long as moved stays set.
            if (phase == 1) {
                this.pendingY = this.stateTable[2][5];
                this.locked = true;
                this.setBehavior(1);
                this.moved = true;
                ++this.pathIndex2;
                this.flagF3 = false;
                this.pendingMove = true;
                this.stunned = false;
            }
        } else if (this.facing == 5 && phase == 1) {
            // The marker is placed at the position where the boss locks and is removed when the
            // volley count runs out.
            this.locked = true;
            this.map.setMarker(this.posX, this.posY);
        }

    }
}
