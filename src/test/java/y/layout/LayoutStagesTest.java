package y.layout;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.random.RandomLayouter;

/**
 * The stages a CanonicMultiStageLayouter wraps around its core: components,
 * self loops, parallel edges and the selected subgraph.
 */
public class LayoutStagesTest
{
  /** A layouter whose core does nothing, as ParallelEdgeLayoutModule runs it. */
  static CanonicMultiStageLayouter noCore()
  {
    // Only the enabled stages change the graph; the core leaves it as given.
    return new CanonicMultiStageLayouter() {
      protected void doLayoutCore(LayoutGraph graph)
      {
      }

      protected boolean canLayoutCore(LayoutGraph graph)
      {
        return true;
      }
    };
  }

  static YPoint[] points(LayoutGraph g, Edge e)
  {
    // The full path, from the source port through the bends to the target port.
    return (YPoint[]) g.getPath(e).toVector().toArray(new YPoint[0]);
  }

  static YRectangle box(LayoutGraph g, Node v)
  {
    return new YRectangle(g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v));
  }

  @Test
  public void componentsAreArrangedWithoutOverlap()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // 60 single nodes of mixed sizes, all at (0,0), and one edge a-b with a bend
    Random r = new Random(0);
    for (int i = 0; i < 60; i++) {
      Node v = g.createNode();
      g.setSize(v, 1 + r.nextInt(200), 1 + r.nextInt(200));
      g.setLocation(v, 0, 0);
    }
    Node a = g.createNode(), b = g.createNode();
    g.setSize(a, 10, 10);
    g.setLocation(a, 0, 0);
    g.setSize(b, 10, 10);
    g.setLocation(b, 50, 0);
    Edge e = g.createEdge(a, b);
    g.getLayout(e).addPoint(30, -20);

    noCore().doLayout(g);
    Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++)
        if (v[i] != a || v[j] != b)
          assertFalse(YRectangle.intersects(box(g, v[i]), box(g, v[j])));
    // the component a-b moved as a whole
    assertEquals(50, g.getX(b) - g.getX(a), 0);
    // The bend kept its offset (30, -20) from a.
    assertEquals(new YPoint(g.getX(a) + 30, g.getY(a) - 20), g.getLayout(e).getPoint(0));
    // rows of the tallest first keep the whole about as high as wide
    Rectangle bb = g.getBoundingBox();
    assertTrue(bb.toString(), bb.width < 1.5 * bb.height && bb.height < 1.5 * bb.width);
  }

  @Test
  public void selfLoopsGoToTheFreeCorner()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node v = g.createNode(), w = g.createNode();
    g.setSize(v, 40, 20);
    g.setLocation(v, 100, 100);
    final Edge loop = g.createEdge(v, v);
    g.createEdge(v, w); // w at (0,0): the upper left corner is taken
    // the core sees no self loop
    new SelfLoopLayouter(new Layouter() {
      public void doLayout(LayoutGraph graph)
      {
        assertFalse(graph.contains(loop));
      }

      public boolean canLayout(LayoutGraph graph)
      {
        return true;
      }
    }).doLayout(g);
    assertTrue(g.contains(loop));
    // the loop runs around the lower left corner
    LayoutGraphTest.assertPath(new double[] {110, 140, 80, 140, 80, 115}, g.getPoints(loop));
    assertEquals(new YPoint(-10, 5), g.getSourcePointRel(loop));
    assertEquals(new YPoint(-10, 5), g.getTargetPointRel(loop));
  }

  @Test
  public void parallelEdgesAreSpreadApart()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    g.setSize(a, 20, 20);
    g.setLocation(a, 0, 0);
    g.setSize(b, 20, 20);
    g.setLocation(b, 100, 0);
    g.setLocation(c, 0, 100);
    Edge ab = g.createEdge(a, b), ba = g.createEdge(b, a), ab2 = g.createEdge(a, b);
    Edge ac = g.createEdge(a, c), loop = g.createEdge(a, a);
    g.getLayout(ac).addPoint(50, 50);

    CanonicMultiStageLayouter layouter = noCore();
    // Only the parallel edge stage runs around the empty core.
    layouter.enableOnlyCore();
    layouter.setParallelEdgeLayouterEnabled(true);
    layouter.doLayout(g);
    // three straight lines from source to target, 10 apart, centred on the line between the centres
    double[] ys = new double[3];
    // The centres are (10, 10) and (110, 10), so the lines lie at y 0, 10 and 20. ba is grouped
    // with the two a-b edges despite its direction.
    Edge[] group = {ab, ba, ab2};
    for (int i = 0; i < 3; i++) {
      YPoint[] p = points(g, group[i]);
      assertEquals(2, p.length);
      assertEquals(g.getCenterX(group[i].source()), p[0].getX(), 0);
      assertEquals(g.getCenterX(group[i].target()), p[1].getX(), 0);
      assertEquals(p[0].getY(), p[1].getY(), 1e-9);
      ys[i] = p[0].getY();
    }
    Arrays.sort(ys);
    assertArrayEquals(new double[] {0, 10, 20}, ys, 1e-9);
    // two edges along a bend at a right angle: the bends move apart so that
    // both segments lie 10 apart
    Edge ca = g.createEdge(c, a);
    layouter.doLayout(g);
    double[] bx = {points(g, ac)[1].getX(), points(g, ca)[1].getX()};
    Arrays.sort(bx);
    // The segment from a's centre (10, 10) to the bend (50, 50) runs at 45 degrees. A horizontal
    // shift of 5 * sqrt(2), about 7.07, moves it 5 sideways, half of the 10.
    assertArrayEquals(new double[] {50 - 5 * Math.sqrt(2), 50 + 5 * Math.sqrt(2)}, bx, 1e-9);
    assertEquals(50, points(g, ca)[1].getY(), 1e-9);
    // self loops are left alone
    assertEquals(0, g.getLayout(loop).pointCount());
  }

  @Test
  public void onlyTheSelectedNodesAreLaidOut()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), ac = g.createEdge(a, c);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      g.getLayout(ec.edge()).addPoint(5, 5);
    NodeMap selected = g.createNodeMap();
    selected.setBool(a, true);
    selected.setBool(b, true);
    g.addDataProvider(Layouter.SELECTED_NODES, selected);

    RandomLayouter layouter = new RandomLayouter();
    // The bounds start at (1000, 1000), far from the nodes at the origin, so a moved node is easy
    // to tell.
    layouter.setLayoutBounds(new Rectangle(1000, 1000, 100, 100));
    layouter.setSubgraphLayouterEnabled(true);
    layouter.doLayout(g);
    assertTrue(g.getX(a) >= 1000 && g.getY(b) >= 1000);
    // The edge between two selected nodes is laid out anew and loses its bend.
    assertEquals(0, g.getLayout(ab).pointCount());
    // the unselected node and its edge stay as they were
    assertEquals(new YPoint(0, 0), g.getLocation(c));
    assertEquals(1, g.getLayout(ac).pointCount());
    // The stage puts back everything it takes out, so no node or edge is lost.
    assertEquals(3, g.nodeCount());
    assertEquals(2, g.edgeCount());
  }
}
