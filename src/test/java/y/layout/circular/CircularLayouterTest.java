package y.layout.circular;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/**
 * Circular layouts: all nodes on one cycle, or each biconnected component on a
 * cycle of its own.
 */
public class CircularLayouterTest
{
  /**
   * Each call of graph() sets this array, so the helpers always work on the last graph built.
   */
  static Node[] v;

  /** A graph with n nodes of the given sizes and the edges i-j of the pairs {i, j, ...}. */
  static DefaultLayoutGraph graph(int n, int[] edges, int w, int h)
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    v = new Node[n];
    for (int i = 0; i < n; i++)
      g.setSize(v[i] = g.createNode(), w + 3 * i, h);
    for (int i = 0; i < edges.length; i += 2)
      g.createEdge(v[edges[i]], v[edges[i + 1]]);
    return g;
  }

  /**
   * Cycle 0-1-2-3-4 and cycle 5-6-7-8, joined by the bridge 0-5; the tree
   * 9-{10,11} hangs off node 7.
   */
  static final int[] BRIDGED = {0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 5, 6, 6, 7, 7, 8, 8, 5, 0, 5, 7, 9, 9, 10, 9, 11};

  /** The centre of the circle through the nodes a, b and c. */
  static YPoint center(LayoutGraph g, int a, int b, int c)
  {
    double ax = g.getCenterX(v[a]), ay = g.getCenterY(v[a]);
    double bx = g.getCenterX(v[b]) - ax, by = g.getCenterY(v[b]) - ay;
    double cx = g.getCenterX(v[c]) - ax, cy = g.getCenterY(v[c]) - ay;
    // Zero when the three centres are collinear; the result is then infinite or NaN.
    double d = 2 * (bx * cy - by * cx);
    double b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
    return new YPoint(ax + (cy * b2 - by * c2) / d, ay + (bx * c2 - cx * b2) / d);
  }

  /** Asserts that the nodes lie on one circle and returns its radius. */
  static double assertOnCircle(LayoutGraph g, int[] nodes)
  {
    // Needs at least three nodes; the circle through the first three is the reference.
    YPoint c = center(g, nodes[0], nodes[1], nodes[2]);
    double r = YPoint.distance(c, g.getCenter(v[nodes[0]]));
    for (int i = 0; i < nodes.length; i++)
      assertEquals(r, YPoint.distance(c, g.getCenter(v[nodes[i]])), 1e-6);
    return r;
  }

  static void assertNoOverlaps(LayoutGraph g)
  {
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++)
        assertFalse(i + "/" + j, YRectangle.intersects(box(g, v[i]), box(g, v[j])));
  }

  static YRectangle box(LayoutGraph g, Node n)
  {
    return new YRectangle(g.getX(n), g.getY(n), g.getWidth(n), g.getHeight(n));
  }

  @Test
  public void singleCycleLayoutFollowsTheSequencer()
  {
    // a cycle 0..6 with the chords 0-3 and 3-5, given in a mixed order
    int[] edges = {3, 4, 0, 1, 5, 6, 1, 2, 6, 0, 2, 3, 4, 5, 0, 3, 3, 5};
    int[] order = new int[7];
    // These are the indices of the sequencer's nodes in v. A graph built later with the same
    // arguments has its nodes at the same indices.
    NodeCursor nc = new OuterplanarNodeSequencer().nodes(graph(7, edges, 30, 30));
    assertEquals(7, nc.size());
    for (int i = 0; nc.ok(); nc.next(), i++)
      order[i] = java.util.Arrays.asList(v).indexOf(nc.node());
    for (int i = 0; i < 7; i++) { // along the cycle, in one or the other direction
      int d = Math.abs(order[i] - order[(i + 1) % 7]);
      // 6 is the step between nodes 6 and 0 across the wrap.
      assertTrue(d == 1 || d == 6);
    }

    for (int fixed = 0; fixed < 2; fixed++) {
      DefaultLayoutGraph g = graph(7, edges, 30, 30);
      SingleCycleLayouter layouter = new SingleCycleLayouter();
      layouter.setAutomaticRadius(fixed == 0);
      layouter.setFixedRadius(150);
      layouter.doLayout(g);
      int[] all = {0, 1, 2, 3, 4, 5, 6};
      double r = assertOnCircle(g, all);
      // The widths 30 + 3 * i sum to 210 + 63 = 273. Adding 7 * 30 gives a radius of 483 / (2 *
      // pi), about 76.87.
      assertEquals(fixed == 0 ? (7 * 30 + 3 * 21 + 7 * 30) / (2 * Math.PI) : 150, r, 1e-6);
      assertEquals(r, layouter.getLastAppliedRadius(), 1e-6);
      assertNoOverlaps(g);
      // the nodes follow each other around the centre in the sequencer's order
      YPoint c = center(g, 0, 1, 2);
      double last = 0;
      for (int i = 0; i < 7; i++) {
        Node n = v[order[i]];
        double a = Math.atan2(g.getCenterY(n) - c.getY(), g.getCenterX(n) - c.getX());
        if (i > 0) {
          double step = a - last;
          // Each angle step is between 0.1 and 1.5 radians, or the same less 2 * pi where atan2
          // wraps past pi. An even spread would be 2 * pi / 7, about 0.90.
          assertTrue(step + " at " + i, step > 0.1 && step < 1.5 || step > 0.1 - 2 * Math.PI && step < 1.5 - 2 * Math.PI);
        }
        last = a;
      }
    }
  }

  @Test
  public void compactLayoutPutsEachComponentOnItsOwnCircle()
  {
    DefaultLayoutGraph g = graph(12, BRIDGED, 30, 20);
    new CircularLayouter().doLayout(g);
    double ra = assertOnCircle(g, new int[] {0, 1, 2, 3, 4});
    double rb = assertOnCircle(g, new int[] {5, 6, 7, 8});
    YPoint ca = center(g, 0, 1, 2), cb = center(g, 5, 6, 7);
    // The two circles do not meet.
    assertTrue(YPoint.distance(ca, cb) > ra + rb);
    assertNoOverlaps(g);
    // BRIDGED has 13 edges, and the layout adds or removes none for good.
    assertEquals(13, g.edgeCount());
    // the partitions turn the ends of the edges between them towards each other
    assertEquals(0, nearest(g, cb, new int[] {0, 1, 2, 3, 4}));
    assertEquals(5, nearest(g, ca, new int[] {5, 6, 7, 8}));
    assertEquals(7, nearest(g, g.getCenter(v[9]), new int[] {5, 6, 7, 8}));

    // the cycle 0..4, the largest block, keeps its nodes 0, 1, 2 that triangles share
    g = graph(11, new int[] {0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 5, 5, 6, 6, 0, 1, 7, 7, 8, 8, 1, 2, 9, 9, 10, 10, 2}, 30, 20);
    new CircularLayouter().doLayout(g);
    assertOnCircle(g, new int[] {0, 1, 2, 3, 4});
    assertNoOverlaps(g);
  }

  @Test
  public void childrenStayWithinTheMaximalDeviationAngle()
  {
    // cycle 0-1-2-3; three triangles hang off node 0, so they all prefer its direction
    int[] edges = {0, 1, 1, 2, 2, 3, 3, 0, 0, 4, 4, 5, 5, 0, 0, 6, 6, 7, 7, 0, 0, 8, 8, 9, 9, 0};
    double[] spread = new double[2];
    for (int k = 0; k < 2; k++) {
      DefaultLayoutGraph g = graph(10, edges, 30, 20);
      CircularLayouter layouter = new CircularLayouter();
      layouter.setMaximalDeviationAngle(k == 0 ? 90 : 10);
      layouter.doLayout(g);
      assertNoOverlaps(g);
      YPoint c = center(g, 0, 1, 2);
      double dir = Math.atan2(g.getCenterY(v[0]) - c.getY(), g.getCenterX(v[0]) - c.getX());
      for (int i = 4; i < 10; i++) {
        double a = Math.atan2(g.getCenterY(v[i]) - c.getY(), g.getCenterX(v[i]) - c.getX()) - dir;
        // Folds the difference into 0 to 180 degrees.
        a = Math.toDegrees(Math.abs(Math.atan2(Math.sin(a), Math.cos(a))));
        spread[k] = Math.max(spread[k], a);
      }
    }
    // With 10 degrees allowed, all six nodes stay within 20 of node 0's direction, and closer than
    // with 90.
    assertTrue(spread[1] < 20);
    assertTrue(spread[0] > spread[1]);
  }

  /** The one of the given nodes that is nearest to p. */
  static int nearest(LayoutGraph g, YPoint p, int[] nodes)
  {
    // On a tie the earlier node wins.
    int best = nodes[0];
    for (int i = 1; i < nodes.length; i++)
      if (YPoint.distance(p, g.getCenter(v[nodes[i]])) < YPoint.distance(p, g.getCenter(v[best])))
        best = nodes[i];
    return best;
  }

  @Test
  public void isolatedAndSingleCycleLayouts()
  {
    DefaultLayoutGraph g = graph(12, BRIDGED, 30, 20);
    CircularLayouter layouter = new CircularLayouter();
    layouter.setLayoutStyle(CircularLayouter.BCC_ISOLATED);
    layouter.doLayout(g);
    double ra = assertOnCircle(g, new int[] {1, 2, 3, 4});
    // Node 0, which joins the bridge, lies more than 20 outside the circle of 1..4.
    assertTrue(YPoint.distance(center(g, 1, 2, 3), g.getCenter(v[0])) > ra + 20);
    assertNoOverlaps(g);
    assertEquals(13, g.edgeCount());

    // a triangle of articulation nodes, each with a leaf: its partition is empty when isolated
    for (byte style = CircularLayouter.BCC_COMPACT; style <= CircularLayouter.BCC_ISOLATED; style++) {
      g = graph(6, new int[] {0, 1, 1, 2, 2, 0, 0, 3, 1, 4, 2, 5}, 30, 20);
      layouter.setLayoutStyle(style);
      layouter.doLayout(g);
      assertNoOverlaps(g);
      assertEquals(6, g.edgeCount());
    }

    g = graph(12, BRIDGED, 30, 20);
    layouter.setLayoutStyle(CircularLayouter.SINGLE_CYCLE);
    layouter.doLayout(g);
    // SINGLE_CYCLE puts all twelve nodes, the tree included, on one circle.
    assertOnCircle(g, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
    assertNoOverlaps(g);
    assertEquals(13, g.edgeCount());
  }
}
