package y.layout.orthogonal;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.orthogonal.kandinsky.KandinskyStatistics;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.NodeRealizer;

/**
 * The jobs of the orthogonal layouter: valid orthogonal drawings of all kinds of
 * graphs, with both node models and every compaction setting, on a LayoutGraph
 * and on a Graph2D.
 */
public class OrthogonalLayouterTest
{
  /**
   * Edge lists hold source and target flat in pairs: PATH is 0-1, 1-2, 2-3.
   */
  static final int[] PATH = {0, 1, 1, 2, 2, 3};
  static final int[] CYCLE = {0, 1, 1, 2, 2, 3, 3, 4, 4, 0};
  static final int[] K4 = {0, 1, 0, 2, 0, 3, 1, 2, 1, 3, 2, 3};
  static final int[] K5 = {0, 1, 0, 2, 0, 3, 0, 4, 1, 2, 1, 3, 1, 4, 2, 3, 2, 4, 3, 4};
  static final int[] STAR6 = {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6};
  /**
   * self-loops, three parallel edges (one reversed) and a triangle: node 0 has
   * six darts, and a side of it starts before the first dart of its rotation
   */
  static final int[] LOOPS = {0, 0, 0, 1, 0, 1, 1, 0, 0, 2, 1, 2, 2, 2};
  /**
   * two self-loops at node 0 and one at 2, parallel edges and a triangle: the
   * box of node 0 is stretched, and ports of two of its sides come round the
   * same corner of the node
   */
  static final int[] CORNER = {0, 1, 1, 2, 0, 1, 0, 0, 1, 2, 2, 2, 2, 0, 0, 0};
  /** a triangle, an edge and node 5 alone */
  static final int[] APART = {0, 1, 1, 2, 2, 0, 3, 4};
  static final int[][] GRAPHS = {PATH, CYCLE, K4, K5, STAR6, LOOPS, CORNER, APART};
  /**
   * Node count for each entry of GRAPHS; APART's node 5 has no edge.
   */
  static final int[] NODES = {4, 5, 4, 5, 7, 3, 3, 6};

  static final double EPS = 1e-6;

  /** The graph's nodes, of sizes from 20 x 20 to 40 x 35, and its edges, in g. */
  static Object[] graph(LayoutGraph g, int n, int[] edges)
  {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      // Widths 20, 30, 40 by i % 3 and heights 20, 25, 30, 35 by i % 4; node 5 is 40 x 25.
      g.setSize(v[i], 20 + 10 * (i % 3), 20 + 5 * (i % 4));
    }
    Edge[] e = new Edge[edges.length / 2];
    for (int i = 0; i < e.length; i++)
      e[i] = g.createEdge(v[edges[2 * i]], v[edges[2 * i + 1]]);
    return new Object[] {v, e};
  }

  static OrthogonalLayouter layouter()
  {
    OrthogonalLayouter layouter = new OrthogonalLayouter();
    // Without randomization, repeated runs give the same drawing.
    layouter.setUseRandomization(false);
    return layouter;
  }

  /** Whether p lies on the border of the rectangle of v. */
  static boolean onBorder(LayoutGraph g, Node v, YPoint p)
  {
    double x0 = g.getX(v), y0 = g.getY(v), x1 = x0 + g.getWidth(v), y1 = y0 + g.getHeight(v);
    // Inside the box grown by EPS and within EPS of one of its four sides.
    return p.getX() > x0 - EPS && p.getX() < x1 + EPS && p.getY() > y0 - EPS && p.getY() < y1 + EPS
        && (Math.abs(p.getX() - x0) < EPS || Math.abs(p.getX() - x1) < EPS
            || Math.abs(p.getY() - y0) < EPS || Math.abs(p.getY() - y1) < EPS);
  }

  /** Whether the rectangle of v and the rectangle from (x0, y0) to (x1, y1) overlap, borders aside. */
  static boolean overlap(LayoutGraph g, Node v, double x0, double y0, double x1, double y1)
  {
    // EPS shrinks the test, so boxes that only touch do not overlap.
    return x0 < g.getX(v) + g.getWidth(v) - EPS && g.getX(v) < x1 - EPS
        && y0 < g.getY(v) + g.getHeight(v) - EPS && g.getY(v) < y1 - EPS;
  }

  /**
   * Checks the drawing: the same nodes, and the same edges between the same
   * nodes; every edge from the border of its source to the border of its target
   * in horizontal and vertical segments, none through a node; no two nodes
   * overlapping; as many crossings of edges as the statistics tell.
   */
  static void assertDrawing(LayoutGraph g, Object[] graph, int[] edges, KandinskyStatistics statistics)
  {
    Vector segments = new Vector();
    Node[] v = (Node[]) graph[0];
    Edge[] e = (Edge[]) graph[1];
    assertEquals(v.length, g.nodeCount());
    assertEquals(e.length, g.edgeCount());
    for (int i = 0; i < v.length; i++) {
      assertSame(g, v[i].getGraph());
      // Each pair of nodes once.
      for (int j = 0; j < i; j++)
        assertFalse(overlap(g, v[i], g.getX(v[j]), g.getY(v[j]), g.getX(v[j]) + g.getWidth(v[j]), g.getY(v[j]) + g.getHeight(v[j])));
    }
    for (int i = 0; i < e.length; i++) {
      assertSame(g, e[i].getGraph());
      assertSame(v[edges[2 * i]], e[i].source());
      assertSame(v[edges[2 * i + 1]], e[i].target());
      Vector path = g.getPath(e[i]).toVector();
      assertTrue(onBorder(g, e[i].source(), (YPoint) path.firstElement()));
      assertTrue(onBorder(g, e[i].target(), (YPoint) path.lastElement()));
      for (int j = 1; j < path.size(); j++) {
        YPoint a = (YPoint) path.get(j - 1), b = (YPoint) path.get(j);
        assertTrue(e[i] + " " + path, Math.abs(a.getX() - b.getX()) < EPS || Math.abs(a.getY() - b.getY()) < EPS);
        // The segment's bounding box, then the edge index, so segments of one edge never count as
        // crossing each other.
        double[] r = {Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
            Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), i};
        for (int k = 0; k < v.length; k++)
          assertFalse(overlap(g, v[k], r[0], r[1], r[2], r[3]));
        segments.add(r);
      }
    }
    // a crossing: a horizontal and a vertical segment of two edges meet inside both
    int crossings = 0;
    for (int i = 0; i < segments.size(); i++) {
      double[] h = (double[]) segments.get(i);
      // Only horizontal segments act as h, found by exact equality of their ys.
      for (int j = 0; h[1] == h[3] && j < segments.size(); j++) {
        double[] w = (double[]) segments.get(j);
        if (w[0] == w[2] && h[4] != w[4] && w[0] > h[0] - EPS && w[0] < h[2] + EPS && h[1] > w[1] - EPS && h[1] < w[3] + EPS) {
          // Segments that meet must cross strictly inside both; meeting at an end or a bend fails
          // the check instead of counting.
          assertTrue(w[0] > h[0] + EPS && w[0] < h[2] - EPS && h[1] > w[1] + EPS && h[1] < w[3] - EPS);
          crossings++;
        }
      }
    }
    // The counted crossings must equal the number the layouter reports.
    assertEquals(statistics.getCrossings(), crossings);
  }

  static boolean onGrid(double x, int grid)
  {
    // True when x lies within EPS of a multiple of grid.
    return Math.abs(x / grid - Math.rint(x / grid)) < EPS;
  }

  @Test
  public void drawsEachKindOfGraph()
  {
    for (int i = 0; i < GRAPHS.length; i++) {
      LayoutGraph g = new DefaultLayoutGraph();
      Object[] graph = graph(g, NODES[i], GRAPHS[i]);
      OrthogonalLayouter layouter = layouter();
      layouter.doLayout(g);
      assertDrawing(g, graph, GRAPHS[i], layouter.getStatistics());
      // the node sizes stay
      Node[] v = (Node[]) graph[0];
      for (int j = 0; j < v.length; j++)
        assertTrue(g.getWidth(v[j]) == 20 + 10 * (j % 3) && g.getHeight(v[j]) == 20 + 5 * (j % 4));
      // Of these graphs only K5 is non-planar, so only it must have crossings.
      assertEquals(GRAPHS[i] == K5, layouter.getStatistics().getCrossings() > 0);
    }
  }

  @Test
  public void uniformNodesLieOnTheGrid()
  {
    int[][] graphs = {K4, STAR6, APART};
    for (int i = 0; i < graphs.length; i++) {
      LayoutGraph g = new DefaultLayoutGraph();
      Object[] graph = graph(g, new int[] {4, 7, 6}[i], graphs[i]);
      OrthogonalLayouter layouter = layouter();
      layouter.setNodeModel(OrthogonalLayouter.NODEMODEL_UNIFORM);
      layouter.setGrid(10);
      layouter.doLayout(g);
      assertDrawing(g, graph, graphs[i], layouter.getStatistics());
      Node[] v = (Node[]) graph[0];
      for (int j = 0; j < v.length; j++) {
        // The uniform model makes every node 15 x 15, whatever its size before.
        assertEquals(15, g.getWidth(v[j]), 0);
        assertEquals(15, g.getHeight(v[j]), 0);
        assertTrue(onGrid(g.getCenterX(v[j]), 10) && onGrid(g.getCenterY(v[j]), 10));
      }
    }
    // with one edge on each side of the nodes, the bends lie on the grid too
    LayoutGraph g = new DefaultLayoutGraph();
    Object[] graph = graph(g, 5, CYCLE);
    OrthogonalLayouter layouter = layouter();
    // The node model is left at its default here.
    layouter.setGrid(20);
    layouter.doLayout(g);
    Node[] v = (Node[]) graph[0];
    Edge[] e = (Edge[]) graph[1];
    for (int j = 0; j < v.length; j++)
      assertTrue(onGrid(g.getCenterX(v[j]), 20) && onGrid(g.getCenterY(v[j]), 20));
    for (int j = 0; j < e.length; j++) {
      // The control points between the edge's ends.
      for (int k = 0; k < g.getPoints(e[j]).length(); k++) {
        YPoint p = (YPoint) g.getPoints(e[j]).toVector().get(k);
        assertTrue(onGrid(p.getX(), 20) && onGrid(p.getY(), 20));
      }
    }
  }

  @Test
  public void everyCompactionGivesAValidDrawing()
  {
    int[][] graphs = {K5, STAR6, APART};
    for (int i = 0; i < graphs.length; i++) {
      for (int c = 0; c < 4; c++) {
        LayoutGraph g = new DefaultLayoutGraph();
        Object[] graph = graph(g, new int[] {5, 7, 6}[i], graphs[i]);
        OrthogonalLayouter layouter = layouter();
        // c from 0 to 3 covers all four combinations of the two flags.
        layouter.setUseSpacePostprocessing(c % 2 == 0);
        layouter.setUseLengthReduction(c < 2);
        layouter.doLayout(g);
        assertDrawing(g, graph, graphs[i], layouter.getStatistics());
        KandinskyStatistics statistics = layouter.getStatistics();
        // APART has three components: the triangle, the edge 3-4 and node 5.
        assertEquals(graphs[i] == APART ? 3 : 1, statistics.getComponents());
        assertEquals(graphs[i] == K5 ? 1 : 0, statistics.getCrossings());
        assertTrue(statistics.getBends() >= statistics.getShapeBends());
        assertTrue(statistics.toString().startsWith("components: "));
      }
    }
  }

  @Test
  public void realizersOfAGraph2DTakeTheResult()
  {
    Graph2D g = new Graph2D();
    // K4 plus a self-loop at 3.
    int[] edges = {0, 1, 0, 2, 0, 3, 1, 2, 1, 3, 2, 3, 3, 3};
    Object[] graph = graph(g, 4, edges);
    OrthogonalLayouter layouter = layouter();
    layouter.doLayout(g);
    assertDrawing(g, graph, edges, layouter.getStatistics());
    Edge[] e = (Edge[]) graph[1];
    for (int i = 0; i < e.length; i++) {
      EdgeRealizer r = g.getRealizer(e[i]);
      NodeRealizer s = r.getSourceRealizer(), t = r.getTargetRealizer();
      // Port offsets are relative to the node's centre.
      YPoint sp = new YPoint(s.getCenterX() + r.getSourcePort().getOffsetX(), s.getCenterY() + r.getSourcePort().getOffsetY());
      YPoint tp = new YPoint(t.getCenterX() + r.getTargetPort().getOffsetX(), t.getCenterY() + r.getTargetPort().getOffsetY());
      assertTrue(onBorder(g, e[i].source(), sp) && onBorder(g, e[i].target(), tp));
      // The first segment from the source port goes to the first bend, or straight to the target
      // port if there is none.
      YPoint first = r.bendCount() > 0 ? r.getPoint(0) : tp;
      assertTrue(Math.abs(first.getX() - sp.getX()) < EPS || Math.abs(first.getY() - sp.getY()) < EPS);
    }
  }

  @Test
  public void nodeModelOutOfRangeIsRefused()
  {
    OrthogonalLayouter layouter = layouter();
    // Tries -1 and then 3; the loop ends at 7.
    for (int m = -1; m <= 3; m += 4) {
      try {
        layouter.setNodeModel(m);
        fail("node model " + m);
      } catch (IllegalArgumentException expected) {
      }
    }
    // A fresh layouter's node model, left unchanged by both refused values.
    assertEquals(OrthogonalLayouter.NODEMODEL_UNCHANGED, layouter.getNodeModel());
  }
}
