package y.layout.tree;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.DataProviderAdapter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.WrongGraphStructure;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.CanonicMultiStageLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/**
 * The classic, HV and balloon tree layouts.
 */
public class TreeLayoutersTest
{
  /**
   * Node i has parent PARENT[i]; node 0 is the root. The edges of the leaves
   * 4 and 8 point to their parents, so the layouters have to direct the tree.
   */
  static final int[] PARENT = {-1, 0, 0, 0, 1, 1, 3, 3, 3, 6};

  /**
   * Set by every call of tree(); the helpers below read the arrays of the tree built last.
   */
  static Node[] v;
  static Edge[] e;

  static DefaultLayoutGraph tree()
  {
    return tree(PARENT);
  }

  static DefaultLayoutGraph tree(int[] parent)
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    v = new Node[parent.length];
    e = new Edge[parent.length];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
      // Sizes vary with i mod 10, e.g. node 9 is 83 x 12, so the overlap checks meet mixed shapes.
      g.setSize(v[i], 20 + 7 * (i % 10), 30 - 2 * (i % 10));
    }
    for (int i = 1; i < v.length; i++)
      e[i] = (i == 4 || i == 8) ? g.createEdge(v[i], v[parent[i]]) : g.createEdge(v[parent[i]], v[i]);
    return g;
  }

  static YRectangle box(LayoutGraph g, Node n)
  {
    return new YRectangle(g.getX(n), g.getY(n), g.getWidth(n), g.getHeight(n));
  }

  static void assertNoOverlaps(LayoutGraph g)
  {
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++)
        assertFalse(i + "/" + j, YRectangle.intersects(box(g, v[i]), box(g, v[j])));
  }

  /** Edges are back in their first direction; the path runs from source to target. */
  static void assertDirectionKept(LayoutGraph g)
  {
    for (int i = 1; i < v.length; i++) {
      Node s = (i == 4 || i == 8) ? v[i] : v[PARENT[i]];
      assertSame(s, e[i].source());
      // The path starts at the source's centre, so the layouter did not swap the ends in the
      // drawing.
      assertEquals(g.getCenter(s), g.getPath(e[i]).toVector().firstElement());
    }
  }

  static void assertOrthogonal(LayoutGraph g)
  {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      java.util.Vector p = g.getPath(ec.edge()).toVector();
      for (int k = 1; k < p.size(); k++) {
        YPoint a = (YPoint) p.get(k - 1), b = (YPoint) p.get(k);
        assertTrue(p.toString(), Math.abs(a.getX() - b.getX()) < 1e-9 || Math.abs(a.getY() - b.getY()) < 1e-9);
      }
    }
  }

  static double dist(LayoutGraph g, Node a, Node b)
  {
    return YPoint.distance(g.getCenter(a), g.getCenter(b));
  }

  @Test
  public void classicTreeLayoutPutsChildrenBelowTheirParent()
  {
    for (int style = TreeLayouter.PLAIN_STYLE; style <= TreeLayouter.ORTHOGONAL_STYLE; style++) {
      DefaultLayoutGraph g = tree();
      TreeLayouter layouter = new TreeLayouter();
      layouter.setLayoutStyle(style);
      layouter.doLayout(g);
      for (int i = 1; i < v.length; i++)
        assertTrue(g.getY(v[i]) >= g.getY(v[PARENT[i]]) + g.getHeight(v[PARENT[i]]) + 40);
      // nodes 4, 5 under node 1 lie left of nodes 6, 7, 8 under node 3
      assertTrue(g.getX(v[6]) > g.getX(v[5]) + g.getWidth(v[5]));
      assertNoOverlaps(g);
      assertDirectionKept(g);
      if (style == TreeLayouter.ORTHOGONAL_STYLE) {
        assertOrthogonal(g);
        // e[6] leaves node 3, which has three children, and gets two bends; e[9] goes to the only
        // child of 6 and gets none.
        assertEquals(2, g.getLayout(e[6]).pointCount());
        assertEquals(0, g.getLayout(e[9]).pointCount());
      }
      else {
        assertEquals(0, g.getLayout(e[6]).pointCount());
      }
    }
  }

  @Test
  public void hvTreeLayoutKeepsEdgeDirections()
  {
    DefaultLayoutGraph g = tree();
    // the root's children are stacked vertically, all other subtrees are horizontal
    g.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, new DataProviderAdapter() {
      public Object get(Object n)
      {
        return n == v[0] ? HVTreeLayouter.VERTICAL_SUBTREE : HVTreeLayouter.HORIZONTAL_SUBTREE;
      }
    });
    new HVTreeLayouter().doLayout(g);
    assertDirectionKept(g);
    assertOrthogonal(g);
    assertNoOverlaps(g);
    for (int i = 1; i < v.length; i++) {
      Node p = v[PARENT[i]];
      if (p == v[0]) // right of the root, below each other
        assertTrue(g.getX(v[i]) >= g.getX(p) + g.getWidth(p));
      else // below the parent, side by side
        assertTrue(g.getY(v[i]) >= g.getY(p) + g.getHeight(p));
    }
    // 1 and 2, children of the root, are stacked; 6 and 7, children of 3, lie side by side.
    assertTrue(g.getY(v[2]) >= g.getY(v[1]) + g.getHeight(v[1]));
    assertTrue(g.getX(v[7]) >= g.getX(v[6]) + g.getWidth(v[6]));

    // a node the provider gives no orientation is laid out horizontally
    g = tree();
    g.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, new DataProviderAdapter() {
      public Object get(Object n)
      {
        return n == v[0] ? HVTreeLayouter.VERTICAL_SUBTREE : null;
      }
    });
    new HVTreeLayouter().doLayout(g);
    // Without an orientation, the children of 3 still lie side by side.
    assertTrue(g.getX(v[7]) >= g.getX(v[6]) + g.getWidth(v[6]));
  }

  @Test
  public void balloonLayoutPutsChildrenAroundTheirParent()
  {
    DefaultLayoutGraph g = tree();
    BalloonLayouter layouter = new BalloonLayouter();
    layouter.setPreferredChildWedge(180);
    layouter.doLayout(g);
    assertNoOverlaps(g);
    assertDirectionKept(g);
    for (int i = 1; i < v.length; i++) {
      Node p = v[PARENT[i]];
      assertTrue(dist(g, p, v[i]) >= 40);
      if (p != v[0]) { // in the half plane away from the grandparent
        Node gp = v[PARENT[PARENT[i]]];
        // Parent-to-child times parent-to-grandparent; a negative value means the angle between
        // them exceeds 90 degrees.
        double dot = (g.getCenterX(v[i]) - g.getCenterX(p)) * (g.getCenterX(gp) - g.getCenterX(p))
            + (g.getCenterY(v[i]) - g.getCenterY(p)) * (g.getCenterY(gp) - g.getCenterY(p));
        assertTrue(dot < 0);
      }
    }
    // the root's children all around it
    assertTrue(spread(g, v[0], new int[] {1, 2, 3}) < 1.5);

    // a path 0-1-3-6-9 with leaves: the centre root is node 3, its neighbours surround it
    g = tree();
    layouter.setRootNodePolicy(BalloonLayouter.CENTER_ROOT);
    layouter.doLayout(g);
    assertNoOverlaps(g);
    assertDirectionKept(g);
    assertTrue(spread(g, v[3], new int[] {0, 6, 7, 8}) < 1.5);
    // 9 hangs off 6 and so lies further out from the centre root.
    assertTrue(dist(g, v[3], v[9]) > dist(g, v[3], v[6]));

    // five children with four leaves each: the wedges of the subtrees must hold their hulls
    int[] broom = new int[26];
    // Nodes 1 to 5 hang off the root, 6 to 9 off node 1, 10 to 13 off node 2, and so on up to 22
    // to 25 off node 5.
    for (int i = 1; i < broom.length; i++)
      broom[i] = i <= 5 ? 0 : 1 + (i - 6) / 4;
    g = tree(broom);
    new BalloonLayouter().doLayout(g);
    assertNoOverlaps(g);
  }

  /** The length of the sum of the unit vectors from node c to the given nodes. */
  static double spread(LayoutGraph g, Node c, int[] to)
  {
    double x = 0, y = 0;
    for (int i = 0; i < to.length; i++) {
      double d = dist(g, c, v[to[i]]);
      x += (g.getCenterX(v[to[i]]) - g.getCenterX(c)) / d;
      y += (g.getCenterY(v[to[i]]) - g.getCenterY(c)) / d;
    }
    // E.g. three unit vectors 120 degrees apart sum to length 0, and three equal ones to 3; below
    // 1.5 the nodes are not bunched on one side.
    return Math.sqrt(x * x + y * y);
  }

  @Test
  public void aGraphThatIsNoTreeIsRejected()
  {
    CanonicMultiStageLayouter[] layouters = {new TreeLayouter(), new HVTreeLayouter(), new BalloonLayouter()};
    for (int i = 0; i < layouters.length; i++) {
      DefaultLayoutGraph g = tree();
      // Edge 4-5 closes the cycle 1-4-5, so the graph is no longer a tree.
      g.createEdge(v[4], v[5]);
      assertFalse(layouters[i].canLayout(g));
      try {
        layouters[i].doLayout(g);
        fail();
      }
      catch (WrongGraphStructure expected) {
      }
    }
  }
}
