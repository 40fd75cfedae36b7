/*
 * Search node for grid path finding, scored as steps from the start plus the Manhattan distance to
 * HeroController's target at the moment the node is built.
 */
package unnamed;

public final class PathNode
{
    public PathNode next;
    public int totalCost;
    public int posX;
    public int posY;
    private int depth;
    private int heuristic;
    public PathNode parent;

    public PathNode()
    {
        next = null;
    }

    public PathNode(int _x, int _y, PathNode _parent)
    {
        next = null;
        posX = _x;
        posY = _y;
        parent = _parent;
        heuristic = Math.abs(HeroController.targetY - posY) + Math.abs(HeroController.targetX - posX);

        if (_parent != null)
            depth = _parent.depth + 1;
        else
            depth = 0;

        // Example: parent depth 3, position (2,3), target (5,5) gives 4 + 5 = 9.
        totalCost = depth + heuristic;
    }
}
