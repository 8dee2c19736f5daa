/*
 * Lays out a 4 x 3 grid of nodes, optionally with a small tree hanging off node 0, using the
 * organic layouter, and checks the resulting drawings. The shared helpers build the graph, read
 * the node centres and test that adjacent nodes end up closer than the average pair. The tests
 * cover deterministic mode, moving only selected nodes, the tree beautifier, and the tree support
 * that is run by hand around moves of the core nodes.
 */
package y.layout.organic;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.DataProviderAdapter;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * The organic (spring embedder) layout.
 */
public class OrganicLayouterTest
{
  /** A 4 x 3 grid of 30 x 30 nodes, all at (0,0); with a tree (12-13, 12-14, 14-15) off node 0. */
  static DefaultLayoutGraph grid(boolean withTree)
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // The array always has 16 slots, but the last four are created and used only when withTree is
    // set.
    Node[] v = new Node[16];
    for (int i = 0; i < (withTree ? 16 : 12); i++)
      g.setSize(v[i] = g.createNode(), 30, 30);
    // Each node joins its right neighbour unless it is in the last column, and its lower neighbour
    // while it is in the first two rows. That gives 3 x 3 + 8 = 17 grid edges.
    for (int i = 0; i < 12; i++) {
      if (i % 4 < 3)
        g.createEdge(v[i], v[i + 1]);
      if (i < 8)
        g.createEdge(v[i], v[i + 4]);
    }
    if (withTree) {
      g.createEdge(v[0], v[12]);
      g.createEdge(v[12], v[13]);
      g.createEdge(v[12], v[14]);
      // Node 15 is the source of its edge to 14, so not every tree edge points away from node 12.
      g.createEdge(v[15], v[14]);
    }
    return g;
  }

  static YPoint[] centers(LayoutGraph g)
  {
    Node[] v = g.getNodeArray();
    YPoint[] p = new YPoint[v.length];
    for (int i = 0; i < v.length; i++)
      p[i] = g.getCenter(v[i]);
    return p;
  }

  /** Nodes apart, adjacent nodes closer than the average pair. */
  static void assertOrganic(LayoutGraph g)
  {
    YPoint[] p = centers(g);
    double all = 0;
    for (int i = 0; i < p.length; i++)
      for (int j = i + 1; j < p.length; j++) {
        assertTrue(i + "/" + j, YPoint.distance(p[i], p[j]) > 10);
        all += YPoint.distance(p[i], p[j]);
      }
    // The sum is divided by the number of unordered pairs, for example 12 * 11 / 2 = 66 pairs for
    // the plain grid.
    all /= p.length * (p.length - 1) / 2;
    double adjacent = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      adjacent += YPoint.distance(g.getCenter(ec.edge().source()), g.getCenter(ec.edge().target()));
    // Every graph built here has edges, so this never divides by zero.
    adjacent /= g.edgeCount();
    assertTrue(adjacent + " " + all, adjacent < all);
  }

  @Test
  public void organicLayoutIsDeterministicWhenAsked()
  {
    OrganicLayouter layouter = new OrganicLayouter();
    layouter.setActivateDeterministicMode(true);
    DefaultLayoutGraph g1 = grid(false), g2 = grid(false);
    layouter.doLayout(g1);
    layouter.doLayout(g2);
    assertOrganic(g1);
    // Both graphs are built the same way, so matching array positions refer to matching nodes.
    assertArrayEquals(centers(g1), centers(g2));
  }

  @Test
  public void onlySelectedNodesMove()
  {
    DefaultLayoutGraph g = grid(false);
    final Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++)
      g.setCenter(v[i], 100 * (i % 4), 100 * (i / 4));
    // nodes 5 and 6 are selected and lie on node 0
    g.setCenter(v[5], 0, 0);
    g.setCenter(v[6], 0, 0);
    g.addDataProvider(Layouter.SELECTED_NODES, new DataProviderAdapter() {
      public boolean getBool(Object n)
      {
        return n == v[5] || n == v[6];
      }
    });
    OrganicLayouter layouter = new OrganicLayouter();
    layouter.setSphereOfAction(OrganicLayouter.ONLY_SELECTION);
    layouter.setActivateDeterministicMode(true);
    layouter.doLayout(g);
    // the unselected nodes keep their places relative to node 0; the selected ones moved off it
    YPoint o = g.getCenter(v[0]);
    for (int i = 0; i < v.length; i++) {
      // Offsets are taken from node 0, so a shift of the whole drawing does not affect the check.
      YPoint d = new YPoint(g.getCenterX(v[i]) - o.getX(), g.getCenterY(v[i]) - o.getY());
      if (i != 5 && i != 6)
        assertEquals(new YPoint(100 * (i % 4), 100 * (i / 4)), d);
      else
        assertTrue(YPoint.distance(d, YPoint.ORIGIN) > 30);
    }
    // without iterations node 6 lies amid its unselected neighbours 2, 7 and 10
    layouter.setIterationFactor(0);
    layouter.doLayout(g);
    // The unselected neighbours of node 6 sit at offsets (200, 0), (300, 100) and (200, 200).
    assertEquals(new YPoint(233, 100), new YPoint(g.getCenterX(v[6]) - o.getX(), g.getCenterY(v[6]) - o.getY()));
  }

  @Test
  public void treeBeautifierLaysOutTheHangingTree()
  {
    DefaultLayoutGraph g = grid(true);
    OrganicLayouter layouter = new OrganicLayouter();
    layouter.setActivateDeterministicMode(true);
    layouter.setActivateTreeBeautifier(true);
    layouter.doLayout(g);
    // The 17 grid edges plus 4 tree edges give 21 edges; the layout leaves the graph's structure
    // unchanged.
    assertEquals(16, g.nodeCount());
    assertEquals(21, g.edgeCount());
    Node[] v = g.getNodeArray();
    assertOrganic(g);
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++)
        assertFalse(i + "/" + j, YRectangle.intersects(box(g, v[i]), box(g, v[j])));
  }

  /** A hanging tree is turned to point away from the core, whichever side that is. */
  @Test
  public void hangingTreePointsAwayFromTheCore()
  {
    // Each direction d puts core neighbours 1 and 4 at 100 against d and 50 to either side of the
    // axis. For example, d = (1, 0) gives (-100, 50) and (-100, -50), while root 0 stays at the
    // origin.
    int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int k = 0; k < d.length; k++) {
      DefaultLayoutGraph g = grid(true);
      Node[] v = g.getNodeArray();
      TreeSupport trees = new TreeSupport(g);
      // Core nodes are moved between preProcess and postProcess, and postProcess then places the
      // tree relative to them.
      trees.preProcess();
      // the core neighbours 1 and 4 of the tree root 0 lie opposite to d
      g.setCenter(v[1], -100 * d[k][0] + 50 * d[k][1], -100 * d[k][1] + 50 * d[k][0]);
      g.setCenter(v[4], -100 * d[k][0] - 50 * d[k][1], -100 * d[k][1] - 50 * d[k][0]);
      trees.postProcess();
      double dx = g.getCenterX(v[12]) - g.getCenterX(v[0]), dy = g.getCenterY(v[12]) - g.getCenterY(v[0]);
      assertTrue(k + ": " + dx + "," + dy, dx * d[k][0] + dy * d[k][1] > 50);
    }
  }

  /**
   * This is the full node rectangle, used to check that no two nodes overlap.
   */
  static YRectangle box(LayoutGraph g, Node n)
  {
    return new YRectangle(g.getX(n), g.getY(n), g.getWidth(n), g.getHeight(n));
  }
}
