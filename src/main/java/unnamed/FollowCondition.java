/*
 * Moves an actor after its parent one path step per call. When the parent reports the actor as
 * adjacent and the actor still has path steps, and the parent is not in directMove, it takes one
 * step. Otherwise it plans a new path to a tile two tiles to the left of, above, right of or below
 * the parent, keeps the shortest, and walks it only when the parent is in directMove. When the
 * parent does not report the actor as adjacent, seekTarget walks the stored path, or, if none is
 * left, plans a path to a random tile. step returns true only on a call that sets a step offset.
 */
package unnamed;

/**
 * Moves an actor toward its linked actor, walking one path step per call and otherwise planning a
 * path to a tile beside it.
 * This is behavior mode 4, which the heroes behind the leader get.
 */
public final class FollowCondition implements Condition {
    private Actor target;
    private Actor leader;
    /**
     * The actor's manager supplies findPath, which returns a packed int path or null.
     */
    private HeroController pathFinder;

    public FollowCondition(Actor actor) {
        this.target = actor;
        this.leader = actor.parent;
        this.pathFinder = actor.manager;
    }

    public final boolean step(GameMap gameMap) {
        // The linked actor is read again here, since setBehavior(4) runs before setParent sets it.
        this.leader = this.target.parent;
        if (this.leader.isAdjacentTo(this.target, gameMap)) {
            if (!this.leader.directMove && this.target.path != null && this.target.pathIndex < this.target.path.length) {
                FollowCondition self = this;
                GameMap stepMap = gameMap;
                if (self.target.path != null && self.target.pathIndex < self.target.path.length) {
                    // Each path entry packs the tile x in the low 16 bits and the tile y in the
                    // high 16. With tileSize 16, the entry 0x00030005 gives the tile centre
                    // (5*16+8, 3*16+8) = (88, 56).
                    int nextX = (self.target.path[self.target.pathIndex] & '\uffff') * GameMap.tileSize + (GameMap.tileSize >> 1);
                    int nextY = (self.target.path[self.target.pathIndex] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1);
                    int currentX = self.target.gridX * GameMap.tileSize + (GameMap.tileSize >> 1);
                    int currentY = self.target.gridY * GameMap.tileSize + (GameMap.tileSize >> 1);
                    // Direction codes: larger x gives 3, smaller x 2, larger y 0 and smaller y 1.
                    // Equal points or diagonal steps keep the previous direction.
                    if (nextY == currentY && nextX > currentX) {
                        self.target.setDirection(3);
                    } else if (nextY == currentY && nextX < currentX) {
                        self.target.setDirection(2);
                    } else if (nextX == currentX && nextY > currentY) {
                        self.target.setDirection(0);
                    } else if (nextX == currentX && nextY < currentY) {
                        self.target.setDirection(1);
                    }

                    // The standing check uses the actor's current pixel position converted to
                    // tiles, not the next tile.
                    if (stepMap.canStandAt(self.target, self.target.posX / GameMap.tileSize, self.target.posY / GameMap.tileSize)) {
                        if (self.target.getDirection() != -1) {
                            byte state = self.target.state;
                            // In states 7 and 8 the actor is forced to face 0 and play sequence 0,
                            // while the step itself still proceeds.
                            if (state != 7) {
                                state = self.target.state;
                                if (state != 8) {
                                    self.target.setDirection(self.target.getDirection());
                                    // Staying on the same tile plays the idle sequence equal to
                                    // the direction; moving plays sequence 4 plus the direction.
                                    // setSequence is called only on a change so the running frame
                                    // is not restarted.
                                    if (nextX == currentX && nextY == currentY) {
                                        if (self.target.sprite.sequenceIndex != self.target.getDirection()) {
                                            self.target.sprite.setSequence(self.target.getDirection());
                                        }
                                    } else if (self.target.sprite.sequenceIndex != 4 + self.target.getDirection()) {
                                        self.target.sprite.setSequence(4 + self.target.getDirection());
                                    }
                                } else {
                                    self.target.setDirection(0);
                                    self.target.sprite.setSequence(0);
                                }
                            } else {
                                self.target.setDirection(0);
                                self.target.sprite.setSequence(0);
                            }
                        }

                        // The pixel difference to the next tile centre becomes the movement
                        // offset, and pathIndex moves on so the next call reads the following
                        // step.
                        self.target.offsetX = nextX - currentX;
                        self.target.offsetY = nextY - currentY;
                        ++self.target.pathIndex;
                        return true;
                    } else {
                        // A blocked step discards the whole path, so a new one is planned on a
                        // later call.
                        self.target.clearPath();
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // Try the tiles two steps around the linked actor and keep the shortest path.
                int leaderTileX = this.leader.posX / GameMap.tileSize;
                int leaderTileY = this.leader.posY / GameMap.tileSize;
                int[][] candidates = new int[4][];
                int count = 0;
                // Each candidate tile is first checked with canStandAt, and a path is requested
                // only for standable tiles. Found paths fill candidates from index 0 in the order
                // left, up, right, down.
                if (gameMap.canStandAt(this.target, leaderTileX - 2, leaderTileY)) {
                    int[] pathLeft;
                    if ((pathLeft = this.pathFinder.findPath(this.target, this.leader.posX - (GameMap.tileSize << 1), this.leader.posY)) != null) {
                        ++count;
                        candidates[0] = pathLeft;
                    }
                }

                int[] pathUp;
                if (gameMap.canStandAt(this.target, leaderTileX, leaderTileY - 2) && (pathUp = this.pathFinder.findPath(this.target, this.leader.posX, this.leader.posY - (GameMap.tileSize << 1))) != null) {
                    candidates[count++] = pathUp;
                }

                if (gameMap.canStandAt(this.target, leaderTileX + 2, leaderTileY)) {
                    int[] pathRight;
                    if ((pathRight = this.pathFinder.findPath(this.target, this.leader.posX + (GameMap.tileSize << 1), this.leader.posY)) != null) {
                        candidates[count++] = pathRight;
                    }
                }

                int[] pathDown;
                if (gameMap.canStandAt(this.target, leaderTileX, leaderTileY + 2) && (pathDown = this.pathFinder.findPath(this.target, this.leader.posX, this.leader.posY + (GameMap.tileSize << 1))) != null) {
                    candidates[count++] = pathDown;
                }

                // If no path was found, shortest stays null and the actor's path is cleared to
                // null. Ties keep the earlier candidate because the comparison is strict.
                int[] shortest = candidates[0];

                for (int i = 1; i < count; ++i) {
                    shortest = candidates[i].length < shortest.length ? candidates[i] : shortest;
                }

                this.target.path = shortest;
                this.target.pathIndex = 0;
                // Outside directMove the new path is only stored, and this call reports no step.
                return this.leader.directMove ? this.seekTarget(gameMap) : false;
            }
        } else {
            return this.seekTarget(gameMap);
        }
    }

    private boolean seekTarget(GameMap gameMap) {
        if (this.target.path != null && this.target.pathIndex < this.target.path.length) {
            if (this.target.path != null && this.target.pathIndex < this.target.path.length) {
                // Same packed-entry decoding and direction choice as in step.
                int nextX = (this.target.path[this.target.pathIndex] & '\uffff') * GameMap.tileSize + (GameMap.tileSize >> 1);
                int nextY = (this.target.path[this.target.pathIndex] >>> 16) * GameMap.tileSize + (GameMap.tileSize >> 1);
                int currentX = this.target.gridX * GameMap.tileSize + (GameMap.tileSize >> 1);
                int currentY = this.target.gridY * GameMap.tileSize + (GameMap.tileSize >> 1);
                if (nextY == currentY && nextX > currentX) {
                    this.target.setDirection(3);
                } else if (nextY == currentY && nextX < currentX) {
                    this.target.setDirection(2);
                } else if (nextX == currentX && nextY > currentY) {
                    this.target.setDirection(0);
                } else if (nextX == currentX && nextY < currentY) {
                    this.target.setDirection(1);
                }

                // Unlike step, this checks canMoveDirection on the current tile with direction -1
                // before moving.
                if (!gameMap.canMoveDirection(this.target.posX / GameMap.tileSize, this.target.posY / GameMap.tileSize, -1)) {
                    this.target.clearPath();
                    return false;
                } else {
                    this.target.offsetX = nextX - currentX;
                    this.target.offsetY = nextY - currentY;
                    ++this.target.pathIndex;
                    return true;
                }
            } else {
                return false;
            }
        } else {
            // With no path left, a random tile's top-left pixel position becomes the goal.
            // buildPath plans toward it and the call reports no step, so walking starts on the
            // next call.
            this.targetX = Utils.randomInt(0, gameMap.width) * GameMap.tileSize;
            this.targetY = Utils.randomInt(0, gameMap.height) * GameMap.tileSize;
            this.target.buildPath(this.targetX, this.targetY);
            return false;
        }
    }

    /**
     * Last random goal chosen by seekTarget.
     */
    private int targetX;
    private int targetY;
}
