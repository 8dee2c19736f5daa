package y.view;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.LabelCandidate;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLabelLayout;

/**
 * The model side of the viewer: a Graph2D of realizers as a LayoutGraph,
 * its selection, hit testing and copying.
 */
public class Graph2DTest
{
  Graph2D g = new Graph2D();
  /** a at (50,50), b 60x40 at (250,50); e from a to b over a bend at (150,150), labelled; a bendless loop at b */
  Node a = g.createNode(50, 50, "a");
  Node b = g.createNode(250, 50, 60, 40, "b");
  Edge e = g.createEdge(a, b);
  Edge loop = g.createEdge(b, b);

  {
    g.getRealizer(e).appendBend(150, 150);
    g.setLabelText(e, "e");
  }

  /** Mirrors the graph at the diagonal x = y and puts every label at its model's last candidate. */
  static class Transposer implements Layouter
  {
    public boolean canLayout(LayoutGraph lg)
    {
      return true;
    }

    public void doLayout(LayoutGraph lg)
    {
      for (NodeCursor nc = lg.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        YPoint c = lg.getCenter(v);
        lg.setSize(v, lg.getHeight(v), lg.getWidth(v));
        lg.setCenter(v, YPoint.swap(c));
        NodeLabelLayout l = lg.getLabelLayout(v)[0];
        assertSame(v, lg.getFeature(l));
        ((LabelCandidate) l.getLabelModel().getLabelCandidates(l, lg.getLayout(v)).last()).propagate();
      }
      for (EdgeCursor ec = lg.edges(); ec.ok(); ec.next()) {
        Edge f = ec.edge();
        Vector pts = lg.getPoints(f).toVector();
        lg.getLayout(f).clearPoints();
        for (int i = 0; i < pts.size(); i++)
          lg.getLayout(f).addPoint(((YPoint) pts.get(i)).getY(), ((YPoint) pts.get(i)).getX());
        lg.setSourcePointRel(f, YPoint.swap(lg.getSourcePointRel(f)));
        EdgeLabelLayout[] ls = lg.getLabelLayout(f);
        for (int i = 0; i < ls.length; i++) {
          assertSame(f, lg.getFeature(ls[i]));
          ((LabelCandidate) ls[i].getLabelModel().getLabelCandidates(ls[i], lg.getLayout(f),
            lg.getLayout(f.source()), lg.getLayout(f.target())).last()).propagate();
        }
      }
    }
  }

  @Test
  public void aLayouterMovesTheRealizers()
  {
    EdgeRealizer er = g.getRealizer(e);
    er.getLabel(0).setModel(EdgeLabel.SIX_POS);
    er.getSourcePort().setOffsets(10, 0);
    new Transposer().doLayout(g);

    NodeRealizer br = g.getRealizer(b);
    assertEquals(50, br.getCenterX(), 1e-9);
    assertEquals(250, br.getCenterY(), 1e-9);
    assertEquals(40, br.getWidth(), 1e-9);
    assertEquals(new YPoint(150, 150), er.getPoint(0));
    assertEquals(new YPoint(0, 10), er.getSourcePoint());
    // the path follows: it leaves a at its bottom, towards the bend from the port, and enters b at its top
    assertEquals(50 + 100 * 5 / 90.0, er.getSourceIntersection().getX(), 1e-4);
    assertEquals(65, er.getSourceIntersection().getY(), 1e-4);
    assertEquals(230, er.getTargetIntersection().getY(), 1e-4);
    // the labels sit where their last candidates say: inside b at its right, beside e near b
    NodeLabel bl = br.getLabel();
    assertEquals(NodeLabel.RIGHT, bl.getPosition());
    YRectangle box = bl.getBox();
    assertEquals(br.getX() + br.getWidth() - 4, box.getX() + box.getWidth(), 1e-6);
    assertEquals(Integer.valueOf(256), er.getLabel(0).getModelParameter());
    assertTrue(er.getLabel(0).getBox().getY() > 150);
  }

  @Test
  public void selectionIsToldToTheListenersAndRemoved()
  {
    final ArrayList heard = new ArrayList();
    g.addGraph2DSelectionListener(new Graph2DSelectionListener()
    {
      public void selectionStateChanged(Graph2DSelectionEvent ev)
      {
        heard.add(ev.getSubject());
        assertTrue(ev.isNodeSelection() != ev.isEdgeSelection());
      }
    });
    assertTrue(g.isSelectionEmpty());
    g.setSelected(a, true);
    g.setSelected(a, true);
    g.setSelected(e, true);
    g.getRealizer(e).getBend(0).setSelected(true);
    assertEquals(1, g.selectedNodes().size());
    assertEquals(1, g.selectedEdges().size());
    assertEquals(1, g.selectedBends().size());
    assertTrue(g.isSelectionSingleton() == false);
    g.unselectAll();
    assertEquals(Arrays.asList(new Object[] {a, e, a, e}), heard);

    // a box around b and its loop's end selects b only; removing takes b with its edges
    g.selectBoxContent(200, 0, 100, 100);
    g.getRealizer(e).getBend(0).setSelected(true);
    assertEquals(b, g.selectedNodes().node());
    g.removeSelection();
    assertEquals(1, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertEquals(0, g.getRealizer(e).bendCount());
    assertFalse(g.bends().ok());
  }

  @Test
  public void hitTestingFindsNodeEdgeBendLabelsAndPorts()
  {
    assertEquals(a, g.getHitInfo(50, 50).getHitNode());
    assertEquals(e, g.getHitInfo(100, 101).getHitEdge());
    HitInfo h = g.getHitInfo(151, 149);
    assertEquals(g.getRealizer(e).getBend(0), h.getHitBend());
    assertFalse(h.hasHitEdges());
    YRectangle lb = g.getRealizer(e).getLabel(0).getBox();
    assertEquals("e", g.getHitInfo(lb.getX() + 1, lb.getY() + 1).getHitEdgeLabel().getText());
    // a label inside its node is found when all hits are wanted
    h = g.getHitInfo(250, 50, false);
    assertEquals(b, h.getHitNode());
    assertSame(g.getRealizer(b).getLabel(), h.getHitNodeLabel());
    assertTrue(h.hasMultiHits());
    // the loop runs right of b, then up
    assertEquals(loop, g.getHitInfo(290, 50).getHitEdge());
    assertEquals(loop, g.getHitInfo(300, 20).getHitEdge());
    assertFalse(g.getHitInfo(200, 200).hasHits());
    // ports are hit only on selected edges
    g.setSelected(e, true);
    assertSame(g.getRealizer(e).getSourcePort(), g.getHitInfo(50, 50).getHitPort());
  }

  @Test
  public void theCopyKeepsTheRealizers()
  {
    ShapeNodeRealizer ar = (ShapeNodeRealizer) g.getRealizer(a);
    ar.setShapeType(ShapeNodeRealizer.DIAMOND);
    ar.setFillColor(Color.red);
    EdgeRealizer er = g.getRealizer(e);
    er.setArrow(Arrow.STANDARD);
    er.setLineColor(Color.blue);
    Graph2D copy = (Graph2D) g.createCopy();
    assertEquals(2, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    Node ca = copy.firstNode();
    ShapeNodeRealizer cr = (ShapeNodeRealizer) copy.getRealizer(ca);
    assertNotSame(ar, cr);
    assertSame(ca, cr.getNode());
    assertEquals(ShapeNodeRealizer.DIAMOND, cr.getShapeType());
    assertEquals(Color.red, cr.getFillColor());
    assertEquals("a", copy.getLabelText(ca));
    assertEquals(50, copy.getCenterX(ca), 1e-9);
    Edge ce = ca.outEdges().edge();
    EdgeRealizer cer = copy.getRealizer(ce);
    assertTrue(cer instanceof PolyLineEdgeRealizer);
    assertEquals(new YPoint(150, 150), cer.getPoint(0));
    assertSame(ce, cer.getBend(0).getEdge());
    assertEquals("e", copy.getLabelText(ce));
    assertSame(ce, cer.getLabel(0).getEdge());
    assertSame(Arrow.STANDARD, cer.getArrow());
    assertEquals(Color.blue, cer.getLineColor());
    // the copy's path is its own
    copy.setCenter(ca, 0, 0);
    assertEquals(50, er.getSourceIntersection().getX(), 15);
    assertTrue(cer.getSourceIntersection().getX() < 20);
  }
}
