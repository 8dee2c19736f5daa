package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Drawer that places the nodes in the style of a layered tree.
 * <p>
 *   Every node below the first layer gets a tree parent on the layer above:
 *   the leftmost of its predecessors that keeps the parents in layer order,
 *   or, if there is none, the parent of its left neighbour. The subtrees are
 *   then placed side by side bottom-up, as close as the minimal node distance
 *   permits on every layer, and each parent is centred over its first and its
 *   last child. The order of the nodes within each layer is kept.
 * </p>
 */
public class TreeDrawer extends AbstractDrawer
{
  private NodeList[] children;
  private double[] offset;
  private double[][] leftContour;
  private double[][] rightContour;

  /**
   * Creates a new instance of TreeDrawer.
   */
  public TreeDrawer()
  {
  }

  protected void assignCoordinates(NodeList[] layers, DataProvider layerMap)
  {
    assignYCoords(graph, layers);

    int n = graph.nodeCount();
    children = new NodeList[n];
    offset = new double[n];
    leftContour = new double[n][];
    rightContour = new double[n][];
    // Position of each node within its own layer, used to keep the tree parents in layer order.
    int[] pos = new int[n];
    for (int i = 0; i < layers.length; i++)
    {
      int p = 0;
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next())
      {
        pos[nc.node().index()] = p++;
        children[nc.node().index()] = new NodeList();
      }
    }

    // choose the tree parents, monotone in the layer order
    for (int i = 1; i < layers.length; i++)
    {
      // The parent only moves right along a layer. A leftmost node without a fitting predecessor
      // gets the first node of the layer above.
      Node parent = layers[i - 1].firstNode();
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next())
      {
        Node v = nc.node();
        Node best = null;
        for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next())
        {
          Node s = ec.edge().source();
          if (pos[s.index()] >= pos[parent.index()]
              && (best == null || pos[s.index()] < pos[best.index()]))
          {
            best = s;
          }
        }
        // Without a predecessor at or right of the current parent, the node shares the parent of
        // its left neighbour.
        if (best != null) parent = best;
        children[parent.index()].add(v);
      }
    }

    // place the subtrees bottom-up, each parent over its children
    for (int i = layers.length - 1; i >= 0; i--)
    {
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next())
      {
        Node v = nc.node();
        NodeList kids = children[v.index()];
        double[][] below = arrange(kids);
        double centre = kids.isEmpty() ? 0 :
          (offset[kids.firstNode().index()] + offset[((Node)kids.last()).index()]) / 2;
        for (NodeCursor kc = kids.nodes(); kc.ok(); kc.next())
        {
          offset[kc.node().index()] -= centre;
        }
        // Index d is the depth below v; entry 0 is v's own extent.
        double[] left = new double[below[0].length + 1];
        double[] right = new double[below[0].length + 1];
        left[0] = -getLeftHalf(v);
        right[0] = getRightHalf(v);
        for (int d = 0; d < below[0].length; d++)
        {
          left[d + 1] = below[0][d] - centre;
          right[d + 1] = below[1][d] - centre;
        }
        leftContour[v.index()] = left;
        rightContour[v.index()] = right;
      }
    }

    // the subtrees of the first layer side by side, then absolute positions
    if (layers.length > 0)
    {
      double[][] all = arrange(layers[0]);
      // Starting at 0 means the drawing is only shifted right: the leftmost contour point ends at
      // x = 0.
      double minX = 0;
      for (int d = 0; d < all[0].length; d++)
      {
        minX = Math.min(minX, all[0][d]);
      }
      for (NodeCursor nc = layers[0].nodes(); nc.ok(); nc.next())
      {
        place(nc.node(), offset[nc.node().index()] - minX);
      }
    }

    // The arrays are released so that only the graph keeps the result.
    children = null;
    offset = null;
    leftContour = rightContour = null;
  }

  /**
   * Places the subtrees of the given nodes side by side, storing each node's
   * offset to the first one, and returns the left and right contour of the row.
   */
  private double[][] arrange(NodeList row)
  {
    double[] left = new double[0];
    double[] right = new double[0];
    for (NodeCursor nc = row.nodes(); nc.ok(); nc.next())
    {
      int v = nc.node().index();
      double[] l = leftContour[v];
      double[] r = rightContour[v];
      // The first subtree stays at 0; each later one is compared with the row on the depths both
      // have.
      double shift = 0;
      if (left.length > 0)
      {
        shift = -Double.MAX_VALUE;
        for (int d = 0; d < Math.min(left.length, l.length); d++)
        {
          // Example: row right edge 20, distance 10, new left edge -15 gives a shift of at least
          // 45.
          shift = Math.max(shift, right[d] + minimalNodeDistance - l[d]);
        }
      }
      offset[v] = shift;
      // The left contour only grows at new depths, since the earlier subtrees lie further left
      // wherever they reach.
      if (l.length > left.length)
      {
        double[] newLeft = new double[l.length];
        double[] newRight = new double[l.length];
        System.arraycopy(left, 0, newLeft, 0, left.length);
        System.arraycopy(right, 0, newRight, 0, right.length);
        for (int d = left.length; d < l.length; d++)
        {
          newLeft[d] = l[d] + shift;
        }
        left = newLeft;
        right = newRight;
      }
      // The new subtree is rightmost on its depths, so it replaces the right contour there. Deeper
      // parts of earlier subtrees stay.
      for (int d = 0; d < l.length; d++)
      {
        right[d] = r[d] + shift;
      }
    }
    return new double[][]{left, right};
  }

  /**
   * Moves the given node's centre to x and its subtree along.
   */
  private void place(Node v, double x)
  {
    graph.setCenter(v, x, graph.getCenterY(v));
    for (NodeCursor nc = children[v.index()].nodes(); nc.ok(); nc.next())
    {
      // Offsets are relative to the parent, so each child is placed from its parent's x. The
      // recursion is as deep as the tree.
      place(nc.node(), x + offset[nc.node().index()]);
    }
  }
}
