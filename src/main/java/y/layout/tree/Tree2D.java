package y.layout.tree;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

/**
 * Root-oriented view to Tree-Graphs.
 * Works on
 * <code>LayoutGraph</code>-objects and tries to determine the root of the graph.
 */
class Tree2D {
    LayoutGraph graph;
    Node root;

    /**
     * Constructs a
     * <code>Tree</code>-view to
     * <code>aGraph</code>.
     * Its suggested that the
     * <code>aGraph</code>
     * is a correct tree. If the
     * <code>aGraph</code>
     * is not a correct tree the built in algorithms of
     * <code>Tree</code> may produce erroneous behavior.
     */
    public Tree2D(LayoutGraph aGraph) {
        graph = aGraph;
        // The root is looked up once here. Later changes to the graph do not update it unless it
        // is still null.
        this._findRoot();
    }

    /**
     * Retrieves the parent of
     * <code>n</code>
     * or null if it is the root node.
     */
    public Node parent(Node n) {
        Edge e = this.parentEdge(n);
        return (e == null) ? null : e.source();
    }

    /*
    * Retrieves the parent edge of <code>n</code> or
    * null if it is the root node.
    */
    public Edge parentEdge(Node n) {
        // assumes that the graph is a tree
        return n.inEdges().edge();
    }

    /**
     * Tells if
     * <code>n</code>
     * is the root of the
     * <code>Tree</code>.
     */
    public boolean isRoot(Node n) {
        return root == n;
    }

    /**
     * Retrieves the root of the
     * <code>Tree</code>.
     * If root == null, an attempt is made to find the root.
     */
    public Node getRoot() {
        // _findRoot leaves root null when no node has in-degree 0, so this can still return null.
        if (root == null)
            _findRoot();
        return root;
    }

    /**
     * Returns the depth of this tree, i.e. a rooted tree whose
     * root is an end point is assigned depth 1.
     * The depth is determined automatically by the invokation
     * of this method, since the tree my be changed.
     * Returns -1 if the root cannot be found.
     */
    public int getDepth() {
        // Unlike getRoot, no new root search is made here.
        if (root == null)
            return -1;
        else
            return getDepth(root);
    }

    /**
     * Returns the depth of the subtree rooted at the given node, i.e. a subtree whose
     * root is an end point is assigned depth 1.
     */
    private int getDepth(Node root) {
        // A leaf yields 1; each level above adds one to the deepest child.
        int depth = 0;
        for (NodeCursor nc = root.successors(); nc.ok(); nc.next()) {
            depth = Math.max(depth, getDepth(nc.node()));
        }
        return depth + 1;
    }

    /**
     * Tells if <code>n</code> is a leaf, i.e. has no children.
     */
    public boolean isLeaf(Node n) {
        return n.outDegree() == 0;
    }

    private void _findRoot() {
        // The first node with in-degree 0 in node order becomes the root; any further such nodes
        // are ignored.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            if (v.inDegree() == 0) {
                root = v;
                return;
            }
        }
    }
}
