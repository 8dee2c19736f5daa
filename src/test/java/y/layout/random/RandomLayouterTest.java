package y.layout.random;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.GraphLayout;
import y.layout.NodeLayout;

/**
 * Random layout inside a rectangle, directly and through a BufferedLayouter.
 */
public class RandomLayouterTest
{
  /**
   * Spans x 100 to 400 and y 200 to 350; every node of chain() starts at (0,0), outside it.
   */
  static final Rectangle BOUNDS = new Rectangle(100, 200, 300, 150);

  /** 20 nodes of two sizes in a chain, all at (0,0), each edge with a bend. */
  static DefaultLayoutGraph chain()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node last = null;
    for (int i = 0; i < 20; i++) {
      Node v = g.createNode();
      // Even nodes are 20 x 10 and odd ones 60 x 40, so the target of the first edge is 60 wide.
      g.setSize(v, i % 2 == 0 ? 20 : 60, i % 2 == 0 ? 10 : 40);
      g.setLocation(v, 0, 0);
      // The bend at (-5,-5) lies outside BOUNDS; the layouter is expected to drop it.
      if (last != null)
        g.getLayout(g.createEdge(last, v)).addPoint(-5, -5);
      last = v;
    }
    return g;
  }

  static void assertInBounds(NodeLayout nl)
  {
    assertTrue(BOUNDS.contains(nl.getX(), nl.getY()));
    // Checking the bottom-right corner too keeps the whole node inside, not just its top-left.
    assertTrue(BOUNDS.contains(nl.getX() + nl.getWidth(), nl.getY() + nl.getHeight()));
  }

  @Test
  public void nodesLandInsideTheBounds()
  {
    DefaultLayoutGraph g = chain();
    RandomLayouter layouter = new RandomLayouter();
    layouter.setLayoutBounds(BOUNDS);
    layouter.doLayout(g);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      assertInBounds(g.getLayout(nc.node()));
    assertEquals(0, g.getLayout(g.firstNode().firstOutEdge()).pointCount());
  }

  @Test
  public void calcLayoutLeavesTheGraphAndReturnsTheLayout()
  {
    DefaultLayoutGraph g = chain();
    Node v = g.firstNode();
    Edge e = v.firstOutEdge();
    RandomLayouter layouter = new RandomLayouter();
    layouter.setLayoutBounds(BOUNDS);
    GraphLayout result = layouter.calcLayout(g);
    // the graph is unchanged
    assertEquals(0, g.getX(v), 0);
    // v's x of 0, outside BOUNDS, and e's single bend show nothing was written back to g.
    assertEquals(1, g.getLayout(e).pointCount());
    // the result is the random layout, keyed by the nodes and edges of g
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      assertInBounds(result.getNodeLayout(nc.node()));
    assertEquals(60, result.getNodeLayout(v.firstOutEdge().target()).getWidth(), 0);
    assertEquals(0, result.getEdgeLayout(e).pointCount());
    assertTrue(BOUNDS.contains(result.getBoundingBox()));
    // doLayout through a buffer applies such a layout to the graph
    layouter.doLayout(g, g);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      assertInBounds(g.getLayout(nc.node()));
    assertEquals(0, g.getLayout(e).pointCount());
  }
}
