/*
 * Runs LayoutMorpher on a view to animate a graph from its drawing to a precomputed layout and
 * checks the end state. The first test computes a random layout away from the drawing and counts
 * animation steps through an overridden calcNextFrame. It then compares every node box, bend,
 * source port and label parameter with the layout. The second test morphs toward a layout scaled
 * twenty-fold, with a focus node and a smooth view transform, and checks that the view has zoomed
 * out.
 */
package y.view;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.BufferedLayouter;
import y.layout.EdgeLayout;
import y.layout.GraphLayout;
import y.layout.NodeLayout;
import y.layout.random.RandomLayouter;
import y.layout.transformer.GraphTransformer;

/** Morphing the drawing of a view into a layout computed for it. */
public class LayoutMorpherTest
{
  @Test
  public void theMorphEndsExactlyAtTheLayout()
  {
    Graph2D g = new Graph2D();
    Graph2DView view = new Graph2DView(g);
    view.setSize(400, 300);
    Node a = g.createNode(0, 0);
    Node b = g.createNode(100, 0);
    Node c = g.createNode(50, 80);
    g.setSize(c, 60, 20);
    Edge ab = g.createEdge(a, b);
    g.getRealizer(ab).appendBend(50, -40);
    g.getRealizer(ab).appendBend(60, -40);
    g.createEdge(b, c);
    Edge loop = g.createEdge(c, c);
    // The label model is set so that b's label layout carries a model parameter to compare once
    // the morph ends.
    g.getRealizer(b).getLabel().setModel(NodeLabel.SANDWICH);

    // random places, paths reset but for the self-loop, which gets bends
    RandomLayouter rl = new RandomLayouter();
    // The bounds lie right of and below the drawing at 0 to 100, so every node has to move.
    rl.setLayoutBounds(new java.awt.Rectangle(500, 500, 300, 200));
    // g keeps its drawing here; the morph moves it toward this layout.
    GraphLayout layout = new BufferedLayouter(rl).calcLayout(g);
    // The self-loop gains bends while ab loses its two.
    assertTrue(layout.getEdgeLayout(loop).pointCount() > 0);
    assertEquals(0, layout.getEdgeLayout(ab).pointCount());
    NodeLayout before = layout.getNodeLayout(a);
    double x0 = g.getX(a);

    final int[] frames = new int[1];
    LayoutMorpher m = new LayoutMorpher(view, layout)
    {
      // Sums the second argument over all steps; while the sum is below the animation length, node
      // a must be away from both its start x and its target x.
      public void calcNextFrame(int l, int i)
      {
        super.calcNextFrame(l, i);
        frames[0] += i;
        if (frames[0] < getAnimationLength())
          assertTrue("between", g.getX(a) != x0 && g.getX(a) != before.getX());
      }
    };
    m.setPreferredDuration(200);
    m.execute();
    // With a preferred duration of 200, the step advances add up to 25.
    assertEquals(25, frames[0]);

    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = layout.getNodeLayout(nc.node());
      NodeRealizer r = g.getRealizer(nc.node());
      assertEquals(nl.getX(), r.getX(), 1e-9);
      assertEquals(nl.getY(), r.getY(), 1e-9);
      assertEquals(nl.getWidth(), r.getWidth(), 0);
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = layout.getEdgeLayout(ec.edge());
      EdgeRealizer er = g.getRealizer(ec.edge());
      assertEquals(el.pointCount(), er.bendCount());
      for (int i = 0; i < el.pointCount(); i++) {
        assertEquals(el.getPoint(i).getX(), er.getBend(i).getX(), 1e-9);
        assertEquals(el.getPoint(i).getY(), er.getBend(i).getY(), 1e-9);
      }
      YPoint sp = el.getSourcePoint();
      // Each layout source point matches the source port offset exactly.
      assertEquals(sp.getX(), er.getSourcePort().getOffsetX(), 0);
      assertEquals(sp.getY(), er.getSourcePort().getOffsetY(), 0);
    }
    assertEquals(layout.getNodeLabelLayout(b)[0].getModelParameter(), g.getRealizer(b).getLabel().getModelParameter());
    // After the morph, the view shows the whole layout.
    assertTrue(view.getVisibleRect().contains(layout.getBoundingBox()));
  }

  @Test
  public void aSmoothViewTransformZoomsAlsoWithAFocusNode()
  {
    Graph2D g = new Graph2D();
    Graph2DView view = new Graph2DView(g);
    view.setSize(400, 300);
    Node a = g.createNode(0, 0);
    g.createNode(100, 0);
    GraphTransformer scale = new GraphTransformer();
    scale.setOperation(GraphTransformer.SCALE);
    // Scaling by 20 turns the 100 between the two nodes into 2000, which the view can only show by
    // zooming out.
    scale.setScaleFactor(20);
    LayoutMorpher m = new LayoutMorpher(view, new BufferedLayouter(scale).calcLayout(g));
    // Even with a focus node and a smooth view transform, the view still has to zoom out below
    // 0.9.
    m.setFocusNode(a);
    m.setSmoothViewTransform(true);
    m.setPreferredDuration(100);
    m.execute();
    assertTrue(view.getZoom() < 0.9);
  }
}
