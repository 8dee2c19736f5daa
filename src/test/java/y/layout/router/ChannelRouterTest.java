package y.layout.router;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;

/**
 * Orthogonal routing of the edges between two layers, done the way
 * the hierarchic OrthogonalEdgeRouter does it.
 */
public class ChannelRouterTest
{
  /**
   * JUnit builds a new instance per test, so each test starts with an empty graph.
   */
  DefaultLayoutGraph g = new DefaultLayoutGraph();

  /** An edge from a node of the upper layer (centre y 0) to one of the lower layer (centre y 200). */
  Edge edge(double fromX, double toX)
  {
    Node v = g.createNode(), w = g.createNode();
    g.setSize(v, 20, 20);
    g.setSize(w, 20, 20);
    g.setCenter(v, fromX, 0);
    g.setCenter(w, toX, 200);
    return g.createEdge(v, w);
  }

  @Test
  public void edgesBetweenTwoLayersGetSeparateCrossingFreeChannels()
  {
    // e1 and e2 overlap in x; e3, from x 300 to 250, overlaps neither.
    Edge e1 = edge(0, 100), e2 = edge(50, 150), e3 = edge(300, 250);
    // the layers end at y 10 and 190; the channel keeps 20 off both
    ChannelRouter router = new ChannelRouter(30, 170, ChannelRouter.ROUTE_HORIZONTAL);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      router.addSegment(ec.edge(), g.getSourcePointAbs(ec.edge()), g.getTargetPointAbs(ec.edge()));
    router.route();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayout el = g.getLayout(e);
      // The y of e's horizontal segment; the two bends make each route go down, across, then down.
      double y = router.getCoord(e);
      el.addPoint(g.getSourcePointAbs(e).getX(), y);
      el.addPoint(g.getTargetPointAbs(e).getX(), y);
    }
    // e2 starts right of e1 and ends right of it: it must run above e1,
    // or e1's horizontal would cross e2's first leg
    assertEquals(new YPoint(50, 30), g.getLayout(e2).getPoint(0));
    assertEquals(new YPoint(150, 30), g.getLayout(e2).getPoint(1));
    assertEquals(new YPoint(0, 170), g.getLayout(e1).getPoint(0));
    assertEquals(new YPoint(100, 170), g.getLayout(e1).getPoint(1));
    // e3 shares its x-range with neither: the first level
    assertEquals(new YPoint(250, 30), g.getLayout(e3).getPoint(1));

    // alone in a channel, an edge runs in its middle, also in a router cleared for reuse
    router.clear();
    router.addSegment(e1, g.getSourcePointAbs(e1), g.getTargetPointAbs(e1));
    router.route();
    // The middle of 30 and 170.
    assertEquals(100, router.getCoord(e1), 0);
  }
}
