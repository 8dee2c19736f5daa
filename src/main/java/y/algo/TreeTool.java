package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * Tools for trees: recognition, rooting and directing, and the search
 * for trees that hang off the rest of a graph.
 * Edge directions are ignored unless stated otherwise.
 */
public class TreeTool
{
  public TreeTool()
  {
  }

  /**
   * Tests if the graph, taken as undirected, is a tree.
   * The empty graph is a tree.
   */
  public static boolean isTree(Graph g)
  {
    // The empty graph is tested on its own, as nodeCount() - 1 would be -1 there.
    return g.isEmpty()
        || (g.edgeCount() == g.nodeCount() - 1 && GraphComponentTool.isConnected(g));
  }

  /**
   * Returns the first node without incoming edges or, if there is none,
   * the first node of the graph (<CODE>null</CODE> for the empty graph).
   */
  public static Node getRoot(Graph g)
  {
    // In a tree directed away from its root, only the root has in-degree 0.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      if (nc.node().inDegree() == 0)
        return nc.node();
    }
    return g.firstNode();
  }

  /**
   * Returns a centre of the tree, the node that remains when leaves are
   * stripped off repeatedly (<CODE>null</CODE> for the empty graph).
   */
  public static Node getCenterRoot(Graph g)
  {
    // For the path a-b-c, the order of stripping is a, c, b, so b is returned.
    ListCell last = peelLeaves(g, null).lastCell();
    return (last != null) ? (Node) last.getInfo() : null;
  }

  /**
   * Directs the tree away from its root (see {@link #getRoot(Graph)}).
   * @return the edges that were reversed.
   */
  public static EdgeList directTree(Graph g)
  {
    return directTree(g, getRoot(g));
  }

  /**
   * Reverses the edges of the tree that point towards the given root, so that
   * every edge points from parent to child.
   * @return the edges that were reversed.
   */
  public static EdgeList directTree(final Graph g, Node root)
  {
    final EdgeList reversed = new EdgeList();
    // With a null root, as for the empty graph, nothing is reversed.
    if (root == null)
      return reversed;
    Dfs dfs = new Dfs()
    {
      protected void preTraverse(Edge e, Node child, boolean firstVisit)
      {
        // The tree edge points to the parent, so it is reversed to point to the child.
        if (firstVisit && e.target() != child)
        {
          g.reverseEdge(e);
          reversed.add(e);
        }
      }
    };
    dfs.setLookFurtherMode(false);
    dfs.start(g, root);
    return reversed;
  }

  /**
   * Finds the trees that hang off the graph, by stripping nodes of degree one
   * repeatedly. Each tree is rooted at the node it hangs off, which is not removed
   * by the stripping; all trees hanging off one node form one tree.
   * A component that is a tree is stripped down to one node, its root.
   * @return a list of {@link NodeList}s, one per tree, each starting with the root.
   */
  public YList getTreeNodes(Graph g)
  {
    YList trees = new YList();
    NodeMap parent = g.createNodeMap();
    NodeMap rootOf = g.createNodeMap();
    NodeMap treeOf = g.createNodeMap();
    // parents are stripped after their children: go from the last stripped node back
    for (ListCell c = peelLeaves(g, parent).lastCell(); c != null; c = c.pred())
    {
      Node v = (Node) c.getInfo();
      Node p = (Node) parent.get(v);
      // A node stripped with no neighbour left gets no parent. It only ever appears as a root.
      if (p == null)
        continue;
      // A parent without a root of its own is the node the tree hangs off.
      Node root = (rootOf.get(p) != null) ? (Node) rootOf.get(p) : p;
      rootOf.set(v, root);
      NodeList tree = (NodeList) treeOf.get(root);
      if (tree == null)
      {
        treeOf.set(root, tree = new NodeList(root));
        trees.add(tree);
      }
      tree.add(v);
    }
    g.disposeNodeMap(parent);
    g.disposeNodeMap(rootOf);
    g.disposeNodeMap(treeOf);
    return trees;
  }

  /**
   * Returns the edges of the trees found by {@link #getTreeNodes(Graph)}.
   * @return a list of {@link EdgeList}s, one per node list of <code>treeNodes</code>.
   */
  public YList getTreeEdges(Graph g, YList treeNodes)
  {
    YList result = new YList();
    NodeMap treeOf = g.createNodeMap();
    for (YCursor yc = treeNodes.cursor(); yc.ok(); yc.next())
    {
      NodeList tree = (NodeList) yc.current();
      EdgeList edges = new EdgeList();
      for (NodeCursor nc = tree.nodes(); nc.ok(); nc.next())
        treeOf.set(nc.node(), tree);
      for (NodeCursor nc = tree.nodes(); nc.ok(); nc.next())
      {
        for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          // Only out-edges are walked, so each edge inside a tree is taken once, from its source.
          if (treeOf.get(e.target()) == tree && !e.isSelfLoop())
            edges.add(e);
        }
      }
      result.add(edges);
    }
    g.disposeNodeMap(treeOf);
    return result;
  }

  /**
   * Strips nodes of degree one (or zero) off the graph, one after the other,
   * until none is left. Returns the stripped nodes in that order. If
   * <code>parent</code> is given, it receives for each stripped node its one
   * neighbour that was still there when the node was stripped.
   */
  private static NodeList peelLeaves(Graph g, NodeMap parent)
  {
    NodeList stripped = new NodeList();
    // The arrays are indexed by index(), which runs densely from 0 to nodeCount() - 1.
    int[] degree = new int[g.nodeCount()];
    boolean[] gone = new boolean[g.nodeCount()];
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      Node v = nc.node();
      degree[v.index()] = v.degree();
      // Isolated nodes, of degree 0, are stripped as well.
      if (v.degree() <= 1)
        stripped.add(v);
    }
    // the list grows at its end while it is walked through
    for (ListCell c = stripped.firstCell(); c != null; c = c.succ())
    {
      Node v = (Node) c.getInfo();
      gone[v.index()] = true;
      for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next())
      {
        Node w = nc.node();
        if (!gone[w.index()])
        {
          // At most one neighbour is still there at this point, so parent gets that one.
          if (parent != null)
            parent.set(v, w);
          // A node is added exactly once, when its count of remaining edges drops to 1. Nodes on
          // cycles never get there.
          if (--degree[w.index()] == 1)
            stripped.add(w);
        }
      }
    }
    return stripped;
  }
}
