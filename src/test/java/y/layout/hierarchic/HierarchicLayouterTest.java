package y.layout.hierarchic;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;

/**
 * Hierarchic layouts of a small DAG and of a graph with a cycle: the layerers,
 * the node placement styles, the edge routings and the HierarchicModule facade.
 */
public class HierarchicLayouterTest
{
  /** 0-1, 0-2, 1-3, 2-3, 3-4 and the long edges 0-3 and 2-4. */
  static final int[][] DAG = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {0, 3}, {2, 4}};
  /** the cycle 0-1-2-0 (edge 2), then 2-3, 0-3 and 3-4. */
  static final int[][] CYCLE = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {0, 3}, {3, 4}};
  /** longest path layers of DAG, and of CYCLE once its edge 2-0 is reversed */
  static final int[] DAG_ROWS = {0, 1, 1, 2, 3}, CYCLE_ROWS = {0, 1, 2, 3, 4};

  /**
   * Rebuilt by every call of build: v[i] is node i and e[k] the edge made from the k-th pair of
   * the edge list, so the tests address both by index.
   */
  DefaultLayoutGraph g;
  Node[] v;
  Edge[] e;

  /** Builds the graph; the nodes are 20 high and of different widths. */
  void build(int nodes, int[][] edges)
  {
    g = new DefaultLayoutGraph();
    v = new Node[nodes];
    for (int i = 0; i < nodes; i++) {
      v[i] = g.createNode();
      // Widths cycle through 20, 30 and 40 with i % 3, so node 4 is 30 wide; the height is always
      // 20.
      g.setSize(v[i], 20 + 10 * (i % 3), 20);
    }
    e = new Edge[edges.length];
    for (int i = 0; i < edges.length; i++)
      e[i] = g.createEdge(v[edges[i][0]], v[edges[i][1]]);
  }

  /**
   * Strict test against the node's box grown by margin on every side; a negative margin shrinks
   * the box, so a point on the border then lies outside.
   */
  boolean inside(YPoint p, Node n, double margin)
  {
    return p.getX() > g.getX(n) - margin && p.getX() < g.getX(n) + g.getWidth(n) + margin
        && p.getY() > g.getY(n) - margin && p.getY() < g.getY(n) + g.getHeight(n) + margin;
  }

  /**
   * Checks the layout: the nodes lie in rows 60 apart, without overlaps and
   * at least the minimal distance 20 apart within a row; every edge keeps
   * its ends, its path runs from its source to its target, monotone in y,
   * and passes through no other node; the edges in <code>up</code> point
   * upwards, all others that join two rows downwards.
   * @return the row of each node.
   */
  int[] check(int[] expectedRows, Edge[] up, int[][] edges)
  {
    // The distinct centre ys in ascending order; nodes on one row collapse to one entry, and an
    // entry's index is the row.
    TreeSet ys = new TreeSet();
    for (int i = 0; i < v.length; i++)
      ys.add(Double.valueOf(g.getCenterY(v[i])));
    Double[] y = (Double[]) ys.toArray(new Double[0]);
    int[] row = new int[v.length];
    for (int i = 0; i < v.length; i++)
      row[i] = Arrays.asList(y).indexOf(Double.valueOf(g.getCenterY(v[i])));
    assertArrayEquals(expectedRows, row);
    // Centres 80 apart: with nodes 20 high this leaves 60 between rows.
    for (int r = 0; r + 1 < y.length; r++)
      assertEquals(80, y[r + 1].doubleValue() - y[r].doubleValue(), 1e-9);
    // Ordered pairs on one row with i not right of j; two nodes at equal x are checked both ways,
    // and any overlap gives a negative gap and fails.
    for (int i = 0; i < v.length; i++)
      for (int j = 0; j < v.length; j++)
        if (i != j && row[i] == row[j] && g.getX(v[i]) <= g.getX(v[j]))
          assertTrue(g.getX(v[j]) - g.getX(v[i]) - g.getWidth(v[i]) >= 20 - 1e-9);

    for (int k = 0; k < e.length; k++) {
      Node s = v[edges[k][0]], t = v[edges[k][1]];
      // The layout must leave every edge, reversed during layering or not, with its source and
      // target as built.
      assertTrue(e[k].source() == s && e[k].target() == t);
      YPoint[] p = (YPoint[]) g.getPath(e[k]).toVector().toArray(new YPoint[0]);
      // Margin 1e-9, so an end lying on the node's border passes.
      assertTrue(inside(p[0], s, 1e-9) && inside(p[p.length - 1], t, 1e-9));
      // Negative when the edge points upward, zero for an edge within one row.
      double dir = g.getCenterY(t) - g.getCenterY(s);
      // Within a row dir is 0, and neither up nor down applies.
      if (row[edges[k][0]] != row[edges[k][1]])
        assertEquals(Arrays.asList(up).contains(e[k]), dir < 0);
      for (int j = 1; j < p.length; j++) {
        // A segment may run level but never against the edge's direction; with dir 0 every segment
        // passes.
        assertTrue((p[j].getY() - p[j - 1].getY()) * dir >= -1e-9);
        // Samples 21 points per segment, both ends included; the margin -1e-9 lets a path graze a
        // node's border without failing.
        for (int q = 0; q <= 20; q++) {
          YPoint m = new YPoint(p[j - 1].getX() + (p[j].getX() - p[j - 1].getX()) * q / 20,
                                p[j - 1].getY() + (p[j].getY() - p[j - 1].getY()) * q / 20);
          for (int n = 0; n < v.length; n++)
            assertTrue(v[n] == s || v[n] == t || !inside(m, v[n], -1e-9));
        }
      }
    }
    return row;
  }

  /** The left to right order of the nodes in each row, as a string. */
  String order()
  {
    // Sorts a copy, since v must keep its index order for the other checks.
    Node[] n = (Node[]) v.clone();
    Arrays.sort(n, new Comparator() {
      public int compare(Object a, Object b)
      {
        double d = g.getCenterY((Node) a) - g.getCenterY((Node) b);
        // Row first, then x. The signum keeps differences below 1 from truncating to 0 in the int
        // cast.
        return (int) Math.signum(d != 0 ? d : g.getX((Node) a) - g.getX((Node) b));
      }
    });
    return Arrays.toString(n);
  }

  @Test
  public void topologicalLayeringPointsEveryEdgeDownward()
  {
    // the layerer itself: longest path layers, the back edge 2-0 reversed and reported
    build(5, CYCLE);
    NodeMap layer = g.createNodeMap();
    EdgeList reversed = new EdgeList();
    // The return value is the layer count, 5 for rows 0 to 4.
    assertEquals(5, new TopologicalLayerer().assignNodeLayer(g, layer, reversed));
    assertEquals(1, reversed.size());
    assertSame(e[2], reversed.firstEdge());
    // The layerer reverses the edge in place: e[2] now runs from 0 to 2.
    assertSame(v[0], e[2].source());
    for (int i = 0; i < v.length; i++)
      assertEquals(CYCLE_ROWS[i], layer.getInt(v[i]));
    build(5, DAG);
    // The list still holds the edge of the graph just replaced.
    reversed.clear();
    // A new map, since the old one belongs to the replaced graph; the DAG needs 4 layers and no
    // reversal.
    assertEquals(4, new TopologicalLayerer().assignNodeLayer(g, layer = g.createNodeMap(), reversed));
    assertTrue(reversed.isEmpty());
    for (int i = 0; i < v.length; i++)
      assertEquals(DAG_ROWS[i], layer.getInt(v[i]));

    // the layouter gives the reversed edge its direction back
    build(5, DAG);
    new HierarchicLayouter().doLayout(g);
    check(DAG_ROWS, new Edge[0], DAG);
    build(5, CYCLE);
    new HierarchicLayouter().doLayout(g);
    // After the layout e[2] runs from 2 to 0 again, and so from row 2 up to row 0.
    check(CYCLE_ROWS, new Edge[]{e[2]}, CYCLE);
  }

  @Test
  public void asIsLayererKeepsTheRowsOfTheInput()
  {
    // rows y 0, 100, 200; same row edges 0-1 on the first and 3-4 on the last
    // row, and 4-0 points upwards
    int[][] edges = {{0, 2}, {1, 2}, {0, 1}, {2, 3}, {2, 4}, {3, 4}, {4, 0}};
    build(5, edges);
    // Tops at y 0, 100 and 200 become rows 0, 1 and 2, which the layerer must keep.
    int[] y = {0, 0, 100, 200, 200};
    for (int i = 0; i < 5; i++)
      g.setLocation(v[i], 50 * i, y[i]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayerer(new AsIsLayerer());
    layouter.doLayout(g);
    // e[6] is 4-0, from the last row to the first.
    check(new int[]{0, 0, 1, 2, 2}, new Edge[]{e[6]}, edges);
  }

  @Test
  public void bfsLayererLayersByDistanceFromTheCoreNodes()
  {
    // One layouter for both graphs; the core map is attached only to the first graph, so the
    // second has none.
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayerer(new BFSLayerer());
    // core node 4: 0-1 lies on the last row, 2-3 on the middle one
    build(5, DAG);
    NodeMap core = g.createNodeMap();
    core.setBool(v[4], true);
    g.addDataProvider(BFSLayerer.CORE_NODES, core);
    layouter.doLayout(g);
    // Rows by undirected distance from 4: 2 and 3 are next to it, 0 and 1 two steps off. Every
    // edge from a farther row to a nearer one points upward: 0-2, 1-3, 3-4, 0-3 and 2-4.
    check(new int[]{2, 2, 1, 1, 0}, new Edge[]{e[1], e[2], e[4], e[5], e[6]}, DAG);
    // no core nodes: from the root, here the first node
    build(5, CYCLE);
    layouter.doLayout(g);
    // 1, 2 and 3 are neighbours of 0 whatever the edge direction, and 4 is reached through 3; only
    // 2-0 leads from row 1 up to row 0.
    check(new int[]{0, 1, 1, 1, 2}, new Edge[]{e[2]}, CYCLE);
  }

  @Test
  public void eachNodePlacementStyleKeepsTheLayerOrder()
  {
    // besides DAG and CYCLE the 6-cycle 0-4-2-3-1-5-0 on two layers, which must cross
    int[][] crossed = {{0, 4}, {0, 5}, {1, 3}, {1, 5}, {2, 3}, {2, 4}};
    int[][][] graphs = {DAG, CYCLE, crossed};
    int[][] rows = {DAG_ROWS, CYCLE_ROWS, {0, 0, 0, 1, 1, 1}};
    // Parallel to styles: where a drawer is given it is set instead of a style, so the -1 beside
    // it is never used.
    Drawer[] drawers = {null, null, null, new LinearSegmentsDrawer(), null};
    byte[] styles = {HierarchicLayouter.PENDULUM, HierarchicLayouter.POLYLINE,
                     HierarchicLayouter.LINEAR_SEGMENTS, -1, HierarchicLayouter.TREE};
    String[] order = new String[3];
    for (int i = 0; i < styles.length; i++)
      for (int k = 0; k < 3; k++) {
        HierarchicLayouter layouter = new HierarchicLayouter();
        if (drawers[i] != null)
          layouter.setDrawer(drawers[i]);
        else
          layouter.setLayoutStyle(styles[i]);
        build(rows[k].length, graphs[k]);
        layouter.doLayout(g);
        // Only CYCLE, at k == 1, has an upward edge.
        check(rows[k], k == 1 ? new Edge[]{e[2]} : new Edge[0], graphs[k]);
        // The first style's order for each graph is the reference; every other style must keep the
        // nodes of each row in that same order.
        if (order[k] == null)
          order[k] = order();
        assertEquals("style " + i, order[k], order());
      }
  }

  @Test
  public void treeStyleCentresEachParentOverItsChildren()
  {
    // r-a, r-b; a-c, a-d, a-e; b-f, b-g
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 5}, {2, 6}, {2, 7}};
    build(8, edges);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayoutStyle(HierarchicLayouter.TREE);
    layouter.doLayout(g);
    check(new int[]{0, 1, 1, 2, 2, 2, 2, 2}, new Edge[0], edges);
    // The leaves 3 to 7 are 20, 30, 40, 20 and 30 wide, 140 in all; with 4 gaps of 20 the leaf row
    // spans 220.
    double left = Double.MAX_VALUE, right = -Double.MAX_VALUE, width = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Start values for the children's extent; they are used only for nodes with out-edges.
      double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        min = Math.min(min, g.getCenterX(ec.edge().target()));
        max = Math.max(max, g.getCenterX(ec.edge().target()));
      }
      if (n.outDegree() > 0)
        assertEquals((min + max) / 2, g.getCenterX(n), 1e-9);
      else {
        left = Math.min(left, g.getX(n));
        right = Math.max(right, g.getX(n) + g.getWidth(n));
        width += g.getWidth(n);
      }
    }
    // the subtrees of a and b are packed side by side on the leaf row
    assertEquals(width + 4 * 20, right - left, 1e-9);

    // a layer order with a crossing is kept: 0-4 crosses 1-3, so 4 hangs below 2
    build(5, new int[][]{{0, 4}, {2, 4}, {1, 3}});
    // Nodes 0, 1 and 2 form the upper layer and 3 and 4 the lower, in list order; the node map
    // gives the same layering.
    NodeList[] layers = {new NodeList(), new NodeList()};
    for (int i = 0; i < 5; i++)
      layers[i / 3].add(v[i]);
    NodeMap layer = g.createNodeMap();
    for (int i = 0; i < 5; i++)
      layer.setInt(v[i], i / 3);
    TreeDrawer drawer = new TreeDrawer();
    // A fresh map with nothing set on it.
    drawer.setDummyMap(g.createNodeMap());
    // The drawer gets the hand-made layers directly, with no layering or sequencing, and must keep
    // their order.
    drawer.assignCoordinates(g, layers, layer);
    // 3 stays left of 4, at least the minimal distance 20 away.
    assertTrue(g.getX(v[4]) - g.getX(v[3]) - g.getWidth(v[3]) >= 20);
    assertEquals(g.getCenterX(v[1]), g.getCenterX(v[3]), 1e-9);
    assertEquals(g.getCenterX(v[2]), g.getCenterX(v[4]), 1e-9);
  }

  @Test
  public void medianLinearSegmentsKeepTheMinimalDistanceBesideBlocksWithPorts()
  {
    // the ports of 1's and 2's edges lie off centre; 1-4 runs through a dummy beside 2
    int[][] edges = {{0, 1}, {1, 2}, {0, 3}, {2, 4}, {2, 5}, {1, 4}};
    build(6, edges);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayoutStyle(HierarchicLayouter.LINEAR_SEGMENTS);
    layouter.doLayout(g);
    // Rows: 0; 1 and 3; 2; 4 and 5. Edge 1-4 spans rows 1 to 3.
    check(new int[]{0, 1, 2, 1, 3, 3}, new Edge[0], edges);
  }

  @Test
  public void randomRestartsOrderAWideFanOut()
  {
    // 0 has 34 children; 1 and 2 both join 35 and 36, a crossing that the
    // sequencer's restarts try to remove, each reordering 0's edges at random
    int[][] edges = new int[38][];
    // Nodes 1 to 34 hang from 0 on row 1; 35 and 36 hang from 1, and through the two pairs added
    // after the loop from 2, on row 2. rows[0] stays 0.
    int[] rows = new int[37];
    for (int i = 1; i < 37; i++) {
      edges[i - 1] = new int[]{i < 35 ? 0 : 1, i};
      rows[i] = i < 35 ? 1 : 2;
    }
    edges[36] = new int[]{2, 35};
    edges[37] = new int[]{2, 36};
    build(37, edges);
    new HierarchicLayouter().doLayout(g);
    check(rows, new Edge[0], edges);
  }

  @Test
  public void polylineDrawerSwingsTouchingNodesTogether()
  {
    // 3 and 4 start the minimal distance apart and both pull towards their parent 2
    build(5, new int[][]{{2, 3}, {2, 4}});
    NodeList[] layers = {new NodeList(), new NodeList()};
    NodeMap layer = g.createNodeMap();
    for (int i = 0; i < 5; i++) {
      // All nodes become 20 x 20, replacing the widths from build.
      g.setSize(v[i], 20, 20);
      layers[i / 3].add(v[i]);
      layer.setInt(v[i], i / 3);
    }
    PolylineDrawer drawer = new PolylineDrawer();
    drawer.setDummyMap(g.createNodeMap());
    drawer.assignCoordinates(g, layers, layer);
    // 2's centre lies midway between the centres of its children.
    assertEquals(g.getCenterX(v[2]), (g.getCenterX(v[3]) + g.getCenterX(v[4])) / 2, 1e-9);
  }

  @Test
  public void linearSegmentsDrawerPutsAParentOverItsMedianChild()
  {
    // children 1, 2, 3 less than a unit apart, the edge to 3 listed first
    build(4, new int[][]{{0, 3}, {0, 1}, {0, 2}});
    NodeList[] layers = {new NodeList(), new NodeList()};
    NodeMap layer = g.createNodeMap();
    for (int i = 0; i < 4; i++) {
      // 0.5 wide nodes 0.25 apart put neighbouring centres 0.75 apart: with 1's box at x 0 the
      // centres are 0.25, 1.0 and 1.75.
      g.setSize(v[i], 0.5, 0.5);
      // Node 0 is the whole upper layer, and 1, 2 and 3 form the lower one in that order.
      layers[Math.min(i, 1)].add(v[i]);
      layer.setInt(v[i], Math.min(i, 1));
    }
    LinearSegmentsDrawer drawer = new LinearSegmentsDrawer();
    drawer.setMinimalNodeDistance(0.25);
    drawer.setDummyMap(g.createNodeMap());
    drawer.assignCoordinates(g, layers, layer);
    assertEquals(1.0, g.getCenterX(v[2]), 1e-9);
    // The median by position is 2, although the edge to 3 comes first.
    assertEquals(g.getCenterX(v[2]), g.getCenterX(v[0]), 1e-9);
  }

  @Test
  public void medianHeuristicWeighsParallelEdges()
  {
    // node 3 has three edges from each of 0 and 2: more relatives than nodes
    // and no spread on either side of its median
    int[][] edges = {{2, 3}, {2, 3}, {2, 3}, {0, 3}, {0, 3}, {0, 3}, {0, 1}};
    build(4, edges);
    ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
    sequencer.setWeightHeuristic(ClassicLayerSequencer.MEDIAN_HEURISTIC);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayerSequencer(sequencer);
    layouter.doLayout(g);
    check(new int[]{0, 1, 0, 1}, new Edge[0], edges);
    // Node 1 has its one edge from 0, and 3 has its six from 0 and 2, so an order without
    // crossings exists and must be found.
    assertEquals(0, sequencer.getRecentCrossingNumber());
  }

  @Test
  public void polylineAndOrthogonalRouting()
  {
    // The routing styles are taken as the bytes 0 and 1; segments are held orthogonal only where
    // style equals ROUTE_ORTHOGONAL.
    for (byte style = 0; style <= 1; style++)
      for (int k = 0; k < 2; k++) {
        HierarchicLayouter layouter = new HierarchicLayouter();
        layouter.setRoutingStyle(style);
        build(5, k == 0 ? DAG : CYCLE);
        layouter.doLayout(g);
        check(k == 0 ? DAG_ROWS : CYCLE_ROWS, k == 0 ? new Edge[0] : new Edge[]{e[2]}, k == 0 ? DAG : CYCLE);
        for (int i = 0; i < e.length; i++) {
          // A centre y difference above 80 means the edge spans more than one row.
          YPoint[] p = (YPoint[]) g.getPath(e[i]).toVector().toArray(new YPoint[0]);
          // a long edge bends; orthogonally every segment is horizontal or vertical
          if (Math.abs(g.getCenterY(e[i].target()) - g.getCenterY(e[i].source())) > 80)
            assertTrue(p.length > 2);
          for (int j = 1; j < p.length && style == HierarchicLayouter.ROUTE_ORTHOGONAL; j++)
            assertTrue(Math.abs(p[j].getX() - p[j - 1].getX()) < 1e-6
                       || Math.abs(p[j].getY() - p[j - 1].getY()) < 1e-6);
        }
      }
  }

  @Test
  public void orthogonalRoutingStaysBetweenCloseLayers()
  {
    build(5, DAG);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setRoutingStyle(HierarchicLayouter.ROUTE_ORTHOGONAL);
    // Far below the 60 between rows that the other layouts give; every DAG edge points down, so no
    // path may climb.
    layouter.setMinimalLayerDistance(10);
    layouter.doLayout(g);
    for (int i = 0; i < e.length; i++) {
      YPoint[] p = (YPoint[]) g.getPath(e[i]).toVector().toArray(new YPoint[0]);
      for (int j = 1; j < p.length; j++)
        assertTrue(p[j].getY() >= p[j - 1].getY() - 1e-9);
    }
  }

  @Test
  public void hierarchicModuleLaysOutInEachStyle()
  {
    byte[] styles = {HierarchicModule.POLYLINE, HierarchicModule.LINEAR_SEGMENTS, HierarchicModule.TREE};
    for (int i = 0; i < styles.length; i++)
      for (int k = 0; k < 2; k++) {
        HierarchicModule module = new HierarchicModule();
        module.setLayoutStyle(styles[i]);
        // Used only through the Layouter interface.
        Layouter layouter = module;
        build(5, k == 0 ? DAG : CYCLE);
        assertTrue(layouter.canLayout(g));
        layouter.doLayout(g);
        check(k == 0 ? DAG_ROWS : CYCLE_ROWS, k == 0 ? new Edge[0] : new Edge[]{e[2]}, k == 0 ? DAG : CYCLE);
      }
  }
}
