package y.layout.tree;

import y.algo.TreeTool;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * A Layout algorithm for drawing graphs - that are trees. The resulting
 * layout is built in horizontal and vertical manner.
 *
 */
public class HVTreeLayouter extends CanonicMultiStageLayouter {
    /**
     * Key of a DataProvider which is responsible for the layout orientation
     * of the subtree of each local root node. The
     * possible values for this provider are <code>HORIZONTAL_SUBTREE</code> or
     * <code>VERTICAL_SUBTREE</code>. If no such provider is registered, all
     * subtrees are laid out horizontally.
     */
    public static final Object SUBTREE_ORIENTATION = new Object();

    /**
     * Possible value for <code>SUBTREE_ORIENTATION</code>.
     */
    public static final Object HORIZONTAL_SUBTREE = new Object();

    /**
     * Possible value for <code>SUBTREE_ORIENTATION</code>.
     */
    public static final Object VERTICAL_SUBTREE = new Object();

    private double horizontalSpace = 10;
    private double verticalSpace = 10;
    private NodeMap layoutMap;
    private Tree2D tree;

    protected LayoutGraph graph;

    public void setHorizontalSpace(double space) {
        this.horizontalSpace = space;
    }

    public double getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setVerticalSpace(double space) {
        this.verticalSpace = space;
    }

    public double getVerticalSpace() {
        return verticalSpace;
    }

    public void doLayoutCore(LayoutGraph g) {
        if (!TreeTool.isTree(g))
            throw new WrongGraphStructure("Graph is not a tree");

        graph = g;

        // directTree reverses the edges needed to point away from the root. The list lets them be
        // turned back at the end.
        EdgeList removed = TreeTool.directTree(graph);
        // Built after directTree, so its root is the node with in-degree 0.
        tree = new Tree2D(graph);

        Node root = tree.getRoot();

        layoutMap = graph.createNodeMap();
        buildLayout(root);
        assignLayout(root);
        graph.disposeNodeMap(layoutMap);

        while (!removed.isEmpty()) {
            Edge e = removed.popEdge();
            EdgeLayout el = graph.getLayout(e);
            // The points are reversed together with the edge, so the bend stays on the same spot
            // of the drawing.
            LayoutTool.reverseEdgeLayout(el);
            graph.reverseEdge(e);
        }
    }

    public boolean canLayoutCore(LayoutGraph g) {
        return TreeTool.isTree(g);
    }

    protected boolean isVerticalRoot(Node n) {
        DataProvider dpo = graph.getDataProvider(SUBTREE_ORIENTATION);
        if (dpo == null)
            return false;
        return (dpo.get(n) == VERTICAL_SUBTREE);
    }

    /**
     * This is always the complement of isVerticalRoot, so buildLayout and assignLayout always take
     * one of their branches.
     */
    protected boolean isHorizontalRoot(Node n) {
        DataProvider dpo = graph.getDataProvider(SUBTREE_ORIENTATION);
        if (dpo == null)
            return true;
        return (dpo.get(n) != VERTICAL_SUBTREE);
    }

    void assignLayout(Node n) {
        if (isVerticalRoot(n))
            assignVerticalLayout(n);
        else if (isHorizontalRoot(n))
            assignHorizontalLayout(n);
    }

    void buildLayout(Node n) {
        if (isVerticalRoot(n))
            buildVerticalLayout(n);
        else if (isHorizontalRoot(n))
            buildHorizontalLayout(n);
    }

    /**
     * Width is the node width plus each child width plus the space. Height is the node height plus
     * the space plus the tallest child. Example: node 30x20, children 40x10 and 50x30, spaces 10:
     * width 30 + 50 + 60 = 140, height 20 + 10 + 30 = 60.
     */
    void buildHorizontalLayout(Node n) {
        TreeLayout aLayout = new TreeLayout();
        aLayout.width = graph.getWidth(n);
        aLayout.height = graph.getHeight(n);

        layoutMap.set(n, aLayout);
        if (tree.isLeaf(n))
            return;

        /** first process children then calculate local layout */
        double cWidth = 0;
        double cHeight = 0;
        for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
            Node child = nc.node();
            buildLayout(child);
            TreeLayout childinf =
                (TreeLayout) layoutMap.get(child);
            cHeight = Math.max(cHeight, childinf.height);
            cWidth += childinf.width + horizontalSpace;
        }

        aLayout.height = aLayout.height + verticalSpace + cHeight;
        aLayout.width += cWidth;
    }

    /**
     * Mirrors the horizontal case with the roles swapped: the widest child adds to the width, and
     * the child heights plus spaces add to the height.
     */
    void buildVerticalLayout(Node n) {
        TreeLayout aLayout = new TreeLayout();
        aLayout.width = graph.getWidth(n);
        aLayout.height = graph.getHeight(n);

        layoutMap.set(n, aLayout);
        if (tree.isLeaf(n))
            return;

        /** first process children then calculate local layout */
        double cWidth = 0;
        double cHeight = 0;
        for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
            Node child = nc.node();
            // Children must be measured before this node, since its size depends on theirs.
            buildLayout(child);
            TreeLayout childinf =
                (TreeLayout) layoutMap.get(child);
            cWidth = Math.max(cWidth, childinf.width);
            cHeight += childinf.height + verticalSpace;
        }

        aLayout.width = aLayout.width + horizontalSpace + cWidth;
        aLayout.height += cHeight;
    }

    void assignVerticalLayout(Node n) {
        // All children share one x right of the node and are stacked downward, starting one
        // vertical space below it.
        double yo = graph.getY(n) + graph.getHeight(n) + verticalSpace;
        double xo = graph.getX(n) + graph.getWidth(n) + horizontalSpace;
        for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node child = e.target();

            TreeLayout childLayout =
                (TreeLayout) layoutMap.get(child);

            graph.setLocation(child, xo, yo);
            yo += childLayout.height + verticalSpace;

            // Run only after the child is placed, because its subtree is positioned from the
            // child's location.
            assignLayout(child);

            EdgeLayout el = graph.getLayout(e);
            //delete existing points and calculate it new
            el.clearPoints();
            // One bend at the parent's center x and the child's center y gives an L-shaped edge.
            el.addPoint(graph.getCenterX(n), graph.getCenterY(child));
        }
    }

    void assignHorizontalLayout(Node n) {
        double yo = graph.getY(n) + graph.getHeight(n) + verticalSpace;
        // Children share one y below the node and are lined up to the right, starting one
        // horizontal space past it.
        double xo = graph.getX(n) + graph.getWidth(n) + horizontalSpace;
        for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node child = e.target();

            TreeLayout childLayout =
                (TreeLayout) layoutMap.get(child);
            graph.setLocation(child, xo, yo);
            xo += childLayout.width + horizontalSpace;

            assignLayout(child);
            //delete existing points and calculate it new
            EdgeLayout el = graph.getLayout(e);
            el.clearPoints();
            // One bend at the child's center x and the parent's center y gives an L-shaped edge.
            el.addPoint(graph.getCenterX(child), graph.getCenterY(n));
        }
    }

    /**
     * simple data structure to cache width and height and relative position
     * coordinates for a node
     **/
    class TreeLayout {
        double width;
        double height;
        double relX;
        double relY;
    }
}
