package y.view;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DiscreteEdgeLabelModel;
import y.layout.LabelCandidate;
import y.layout.transformer.GraphTransformer;

/**
 * The model side of the viewer: a Graph2D of realizers as a LayoutGraph,
 * its selection, hit testing and copying.
 */
public class Graph2DTest
{
  Graph2D g = new Graph2D();
  /** a at (50,50), b 60x40 at (250,50); e from a to b over a bend at (150,150), labelled; a bendless loop at b */
  Node a = g.createNode(50, 50, "a");
  /**
   * Node b is 60x40, so its border is 30 across and 20 up from its centre.
   */
  Node b = g.createNode(250, 50, 60, 40, "b");
  Edge e = g.createEdge(a, b);
  Edge loop = g.createEdge(b, b);

  {
    g.getRealizer(e).appendBend(150, 150);
    g.setLabelText(e, "e");
  }

  @Test
  public void aLayouterMovesTheRealizers()
  {
    EdgeRealizer er = g.getRealizer(e);
    // A discrete model, so the labeler can only choose among that model's candidates.
    er.getLabel(0).setLabelModel(new DiscreteEdgeLabelModel(1 | 2 | 4 | 64 | 128 | 256, 2));
    er.getSourcePort().setOffsets(0, -10);
    g.getRealizer(b).getLabel().setModel(NodeLabel.SANDWICH);
    Rectangle r = g.getBoundingBox();
    // Mirroring across the bounding box's middle maps y to 2*top+height-y.
    double mirror = 2 * r.getY() + r.getHeight();
    GraphTransformer t = new GraphTransformer();
    t.setOperation(GraphTransformer.MIRROR_XAXIS);
    t.setLabelLayouterEnabled(true);
    t.doLayout(g);

    NodeRealizer br = g.getRealizer(b);
    assertEquals(250, br.getCenterX(), 1e-9);
    assertEquals(mirror - 50, br.getCenterY(), 1e-9);
    assertEquals(new YPoint(150, mirror - 150), er.getPoint(0));
    // The port offset (0,-10) flips to (0,10).
    assertEquals(new YPoint(0, 10), er.getSourcePoint());
    // the path follows: from the port, 10 below a's centre now, it goes up to the bend, leaving a at its right
    Point2D s = er.getSourceIntersection();
    assertEquals(65, s.getX(), 1e-4);
    // The path runs from the port at (50, mirror-40) to the bend and rises 110 over 100. It leaves
    // a's right side 15 across, so it has risen 16.5 by then.
    assertEquals(mirror - 40 - 15 * 110 / 100.0, s.getY(), 1e-4);
    // the labeler put the labels at candidates of their models, clear of the nodes
    NodeLabel bl = br.getLabel();
    // SANDWICH offers only places above or below the node.
    assertTrue(bl.getPosition() == NodeLabel.N || bl.getPosition() == NodeLabel.S);
    assertFalse(YRectangle.intersects(bl.getBox(), new YRectangle(br.getX(), br.getY(), br.getWidth(), br.getHeight())));
    EdgeLabel el = er.getLabel(0);
    YList cands = el.getLabelModel().getLabelCandidates(el, er, g.getRealizer(a), br);
    LabelCandidate chosen = null;
    for (YCursor c = cands.cursor(); c.ok(); c.next())
      if (((LabelCandidate) c.current()).getParameter().equals(el.getModelParameter()))
        chosen = (LabelCandidate) c.current();
    // The label sits exactly at the candidate whose parameter it was given.
    assertEquals(chosen.getLocation(), el.getLocation());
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
    // Selecting an already selected node fires no event, and the bend below adds nothing to the
    // list; so the list holds only a and e, selected then unselected.
    g.setSelected(a, true);
    g.setSelected(e, true);
    g.getRealizer(e).getBend(0).setSelected(true);
    assertEquals(1, g.selectedNodes().size());
    assertEquals(1, g.selectedEdges().size());
    assertEquals(1, g.selectedBends().size());
    // A node and an edge are selected, so it is no singleton.
    assertTrue(g.isSelectionSingleton() == false);
    g.unselectAll();
    assertEquals(Arrays.asList(new Object[] {a, e, a, e}), heard);

    // a box around b and its loop's end selects b only; removing takes b with its edges
    g.selectBoxContent(200, 0, 100, 100);
    // Node b is the only node in the box; e's bend at (150,150) lies outside it and is selected by
    // hand.
    g.getRealizer(e).getBend(0).setSelected(true);
    assertEquals(b, g.selectedNodes().node());
    g.removeSelection();
    // Removing b takes e and the loop with it, and with them the selected bend.
    assertEquals(1, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertEquals(0, g.getRealizer(e).bendCount());
    assertFalse(g.bends().ok());
  }

  @Test
  public void hitTestingFindsNodeEdgeBendLabelsAndPorts()
  {
    assertEquals(a, g.getHitInfo(50, 50).getHitNode());
    // The point lies one unit off the segment from a's centre to the bend at (150,150).
    assertEquals(e, g.getHitInfo(100, 101).getHitEdge());
    // A bend hit is reported without its edge.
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
    // Once e is selected, a's centre hits e's source port before it hits a.
    assertSame(g.getRealizer(e).getSourcePort(), g.getHitInfo(50, 50).getHitPort());
  }

  @Test
  public void labelRankingPrefersTheMiddleOfTheEdge()
  {
    EdgeRealizer er = g.getRealizer(e);
    EdgeLabel l = er.getLabel(0);
    // Three candidates: at the source end, the middle and the target end, in that order.
    l.setLabelModel(new DiscreteEdgeLabelModel(8 | 16 | 32, 2));
    LabelRanking ranking = new LabelRanking();
    YList c = l.getLabelModel().getLabelCandidates(l, er, g.getRealizer(a), g.getRealizer(b));
    // candidates at the source end, the middle and the target end; the default ranking is the middle
    double[] profit = new double[3];
    for (int i = 0; i < 3; i++)
      profit[i] = ranking.getProfit((LabelCandidate) c.elementAt(i));
    assertTrue(profit[1] > profit[0]);
    assertTrue(profit[1] > profit[2]);
  }

  /** The number of segments of the edge's smoothed path that are curves. */
  int curves(Edge edge)
  {
    int n = 0;
    for (PathIterator pi = PathSupport.calculateSmoothedPolyLinePath(g.getRealizer(edge), new GeneralPath())
           .getPathIterator(null); !pi.isDone(); pi.next())
      n += pi.currentSegment(new float[6]) == PathIterator.SEG_QUADTO ? 1 : 0;
    return n;
  }

  @Test
  public void smoothingRoundsTheCornersOnly()
  {
    // e turns once, at its bend, so it has one curve. The straight edge's bend is in line with its
    // nodes, so there is no corner to round.
    assertEquals(1, curves(e));
    Edge straight = g.createEdge(g.createNode(50, 300), g.createNode(250, 300));
    g.getRealizer(straight).appendBend(150, 300);
    assertEquals(0, curves(straight));
    // nodes on top of each other have no path between them, nor has its smoothing
    Edge hidden = g.createEdge(g.createNode(400, 400), g.createNode(400, 400));
    g.getRealizer(hidden).appendBend(405, 405);
    // An empty path has no current point.
    assertNull(PathSupport.calculateSmoothedPolyLinePath(g.getRealizer(hidden), new GeneralPath()).getCurrentPoint());
  }

  @Test
  public void theCopyKeepsTheRealizers()
  {
    ShapeNodeRealizer ar = (ShapeNodeRealizer) g.getRealizer(a);
    ar.setShapeType(ShapeNodeRealizer.DIAMOND);
    ar.setFillColor(Color.red);
    ar.getLabel().setModel(NodeLabel.SANDWICH);
    ar.getLabel().setDistance(20);
    EdgeRealizer er = g.getRealizer(e);
    er.setArrow(Arrow.STANDARD);
    er.setLineColor(Color.blue);
    // The copy gets its own realizers, bends and labels, each pointing at the copy's elements.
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
    assertEquals(ar.getLabel().getLocation(), cr.getLabel().getLocation());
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
    // Moving the copy's node leaves the original's path where it was.
    assertEquals(50, er.getSourceIntersection().getX(), 15);
    assertTrue(cer.getSourceIntersection().getX() < 20);
    // nodes and edges made without a realizer are copied without one
    Node n = g.createNode((NodeRealizer) null);
    g.createEdge(n, n, (EdgeRealizer) null);
    // The edge without a realizer is still copied: e, the loop and this one make 3.
    assertEquals(3, g.createCopy().edgeCount());
  }
}
