package unnamed;

/**
 * The path service of a BattleScene, handed to every actor as its manager: an A* search over the
 * tiles of the scene's map, moving between the four neighbours of a cell.
 */
public final class HeroController {
    /**
     * The goal tile of the search under way; PathNode measures its heuristic against it.
     */
    public static int targetX;
    /**
     * Shared by every HeroController, since PathNode reads them; one search must finish before
     * another starts.
     */
    public static int targetY;
    public BattleScene level;

    public HeroController(BattleScene level) {
        this.level = level;
    }

    /**
     * Searches a path for the actor from its cell to the cell holding pixel (px, py), over cells
     * the actor can stand on. The result lists the cells after the start, each packed as
     * (row << 16) | column, and is also set as the actor's path from index 0. It is null when the
     * goal cannot be reached, and empty when the actor already stands on the goal.
     */
    public final int[] findPath(Actor actor, int px, int py) {
        GameMap map = level.map;
        // Integer division: pixel 31 with tileSize 16 is column 1.
        int startX = actor.posX / GameMap.tileSize;
        int startY = actor.posY / GameMap.tileSize;
        targetX = px / GameMap.tileSize;
        targetY = py / GameMap.tileSize;
        int[] result = null;
        // The goal cell equal to the start gives an empty path, even if the actor could not stand
        // there.
        if (targetX == startX && targetY == startY) {
            result = new int[0];
        } else if (map.canStandAt(actor, targetX, targetY)) {
            boolean[][] closed = new boolean[map.height][map.width];
            int[][] bestDepth = new int[map.height][map.width];
            for (int y = 0; y < map.height; y++) {
                for (int x = 0; x < map.width; x++) {
                    bestDepth[y][x] = Integer.MAX_VALUE;
                }
            }
            // The open list is kept sorted by totalCost, lowest first, through PathNode.next.
            PathNode open = new PathNode(startX, startY, null);
            bestDepth[startY][startX] = 0;
            PathNode goal = null;
            while (open != null) {
                PathNode node = open;
                open = open.next;
                // A cell can be queued again when a shorter depth reaches it later; the stale
                // copies are skipped here.
                if (closed[node.posY][node.posX]) {
                    continue;
                }
                // The goal is tested when taken off the open list, not when queued, so the path
                // found is the cheapest.
                if (node.posX == targetX && node.posY == targetY) {
                    goal = node;
                    break;
                }
                closed[node.posY][node.posX] = true;
                int depth = depthOf(node) + 1;
                for (int dir = 0; dir < 4; dir++) {
                    // dir 0 is down (y + 1), 1 up, 2 left, 3 right: the same numbering PathMover
                    // passes to setDirection.
                    int x = node.posX + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
                    int y = node.posY + (dir == 1 ? -1 : dir == 0 ? 1 : 0);
                    if (x < 0 || y < 0 || x >= map.width || y >= map.height || closed[y][x]
                            || depth >= bestDepth[y][x] || !map.canStandAt(actor, x, y)) {
                        continue;
                    }
                    bestDepth[y][x] = depth;
                    open = insert(open, new PathNode(x, y, node));
                }
            }
            if (goal != null) {
                // Length is the goal's depth; the start, having no parent, is not stored.
                result = new int[depthOf(goal)];
                for (PathNode node = goal; node.parent != null; node = node.parent) {
                    // Row 3, column 5 packs as 0x30005; a column must fit in 16 bits.
                    result[depthOf(node) - 1] = (node.posY << 16) | node.posX;
                }
            }
        }
        // Set even when null, so a failed search replaces any older path.
        actor.path = result;
        actor.pathIndex = 0;
        return result;
    }

    /**
     * Steps from the start: PathNode keeps its depth private, so it is its cost less the Manhattan
     * distance to the goal.
     */
    private static int depthOf(PathNode node) {
        // A node of cost 7 at Manhattan distance 4 from the goal is 3 steps from the start.
        return node.totalCost - (Math.abs(targetY - node.posY) + Math.abs(targetX - node.posX));
    }

    /**
     * Inserts the node after every node of equal or lower cost and returns the new head.
     */
    private static PathNode insert(PathNode head, PathNode node) {
        // Strict < here and <= below keep nodes of equal cost in the order they were added.
        if (head == null || node.totalCost < head.totalCost) {
            node.next = head;
            return node;
        }
        PathNode p = head;
        while (p.next != null && p.next.totalCost <= node.totalCost) {
            p = p.next;
        }
        node.next = p.next;
        p.next = node;
        return head;
    }
}
