/*
 * Exercises the geometry a DefaultLayoutGraph keeps and the helpers around it: node size, location
 * and centre, edge bends with ports stored relative to node centres, the graph used as its own
 * GraphLayout with its bounding box, a standalone DefaultGraphLayout keyed by arbitrary objects,
 * and LayoutTool reversing, resetting and clipping edge paths. path and assertPath build and
 * compare point paths from flat x, y arrays.
 */
package y.layout;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * Node geometry, edge paths, GraphLayout and LayoutTool on a DefaultLayoutGraph.
 */
public class LayoutGraphTest
{
  /**
   * Reads xy as consecutive x, y pairs; an odd length throws ArrayIndexOutOfBoundsException.
   */
  static YPointPath path(double[] xy)
  {
    Vector v = new Vector();
    for (int i = 0; i < xy.length; i += 2)
      v.add(new YPoint(xy[i], xy[i + 1]));
    return new YPointPath(v);
  }

  static void assertPath(double[] xy, YPointPath p)
  {
    // Paths are compared through their string forms, so the points must match as printed.
    assertEquals(path(xy).toString(), p.toString());
  }

  @Test
  public void nodeGeometryAndEdgePaths()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    g.setSize(a, new YDimension(20, 10));
    g.setCenter(a, 10, 5);
    // setCenter(10, 5) on a 20 x 10 node puts its upper left corner at the origin.
    assertEquals(new YPoint(0, 0), g.getLocation(a));
    g.moveBy(a, 5, 5);
    assertEquals(new YPoint(15, 10), g.getCenter(a));
    assertEquals(20, g.getSize(a).getWidth(), 0);
    g.setSize(b, 10, 40);
    g.setLocation(b, new YPoint(100, 0));
    assertEquals(105, g.getCenterX(b), 0);
    assertEquals(20, g.getCenterY(b), 0);

    Edge e = g.createEdge(a, b);
    assertEquals(YPoint.ORIGIN, g.getSourcePointRel(e));
    g.setPoints(e, path(new double[] {50, 10, 50, 30}));
    g.setSourcePointAbs(e, new YPoint(25, 10));
    g.setTargetPointRel(e, new YPoint(-5, 10));
    // Ports are relative to the node centre: a's centre is (15, 10), so the absolute (25, 10) is
    // stored as (10, 0); b's centre is (105, 20), so the relative (-5, 10) is (100, 30) absolute.
    assertEquals(new YPoint(10, 0), g.getSourcePointRel(e));
    assertEquals(new YPoint(100, 30), g.getTargetPointAbs(e));
    assertPath(new double[] {50, 10, 50, 30}, g.getPoints(e));
    // getPoints holds only the bends; getPath adds the source port in front and the target port
    // behind.
    assertPath(new double[] {25, 10, 50, 10, 50, 30, 100, 30}, g.getPath(e));
    // moving a node carries its relative port along
    g.moveBy(a, 0, 10);
    // a's centre moves to (15, 20), carrying the relative port (10, 0) along.
    assertEquals(new YPoint(25, 20), g.getSourcePointAbs(e));

    // the graph is its own GraphLayout
    GraphLayout gl = g;
    assertSame(g.getLayout(a), gl.getNodeLayout(a));
    assertSame(g.getLayout(e), gl.getEdgeLayout(e));
    assertEquals(0, gl.getNodeLabelLayout(a).length);
    g.setPoints(e, path(new double[] {50, -20}));
    // a now spans (5, 15)-(25, 25), b spans (100, 0)-(110, 40) and the bend reaches y = -20,
    // giving x 5..110 and y -20..40.
    assertEquals(new Rectangle(5, -20, 105, 60), gl.getBoundingBox());
    g.removeNode(a);
    assertEquals(new Rectangle(100, 0, 10, 40), g.getBoundingBox());
    // An empty graph reports a width and height of -1.
    assertEquals(new Rectangle(0, 0, -1, -1), new DefaultLayoutGraph().getBoundingBox());
  }

  @Test
  public void defaultGraphLayoutHoldsLayouts()
  {
    DefaultGraphLayout gl = new DefaultGraphLayout();
    DefaultNodeLayout nl = new DefaultNodeLayout();
    nl.setSize(10, 10);
    nl.setLocation(-10, 0);
    DefaultEdgeLayout el = new DefaultEdgeLayout();
    el.addPoint(30, 25);
    gl.setNodeLayout("v", nl);
    gl.setEdgeLayout("e", el);
    assertSame(nl, gl.getNodeLayout("v"));
    assertSame(el, gl.getEdgeLayout("e"));
    // Unlike the graph, which returns an empty array, this layout returns null for a node with no
    // labels set.
    assertNull(gl.getNodeLabelLayout("v"));
    // The box covers the node at x -10..0, y 0..10 and the bend (30, 25).
    assertEquals(new Rectangle(-10, 0, 40, 25), gl.getBoundingBox());
  }

  @Test
  public void layoutToolClearsResetsAndReverses()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    Edge e = g.createEdge(a, b), f = g.createEdge(b, a);
    for (int i = 0; i < 2; i++) {
      EdgeLayout el = g.getLayout(i == 0 ? e : f);
      el.addPoint(1, 2);
      el.addPoint(3, 4);
      el.setSourcePoint(new YPoint(5, 0));
      el.setTargetPoint(new YPoint(0, 6));
    }
    // Reversing turns the bend order around and swaps the source and target points.
    LayoutTool.reverseEdgeLayout(g.getLayout(e));
    assertPath(new double[] {3, 4, 1, 2}, g.getPoints(e));
    assertEquals(new YPoint(0, 6), g.getSourcePointRel(e));
    assertEquals(new YPoint(5, 0), g.getTargetPointRel(e));

    // resetPath clears only f's bends; resetPaths then clears every bend but keeps the ports, and
    // resetPorts moves each port back to its node centre.
    LayoutTool.resetPath(g, f);
    assertEquals(0, g.getLayout(f).pointCount());
    assertEquals(2, g.getLayout(e).pointCount());
    LayoutTool.resetPaths(g);
    assertEquals(0, g.getLayout(e).pointCount());
    assertEquals(new YPoint(5, 0), g.getTargetPointRel(e));
    LayoutTool.resetPorts(g);
    assertEquals(YPoint.ORIGIN, g.getTargetPointRel(e));
    assertEquals(YPoint.ORIGIN, g.getSourcePointRel(f));
  }

  @Test
  public void edgeIsClippedAtTheGrownNodeBoxes()
  {
    DefaultNodeLayout s = new DefaultNodeLayout(), t = new DefaultNodeLayout();
    s.setSize(20, 20);
    s.setLocation(0, 0);
    t.setSize(20, 20);
    t.setLocation(100, 0);
    // With margin 10 the boxes grow to end at x = 30 and start at x = 90 on the centre line y =
    // 10.
    DefaultEdgeLayout el = new DefaultEdgeLayout();
    // a straight edge is cut on both sides, grown by the margin
    assertPath(new double[] {30, 10, 90, 10}, LayoutTool.getEdgeClippedOnBB(el, s, t, 10));
    // bends inside the source box drop out; the cut lies on the segment leaving it
    el.addPoint(15, 15);
    el.addPoint(15, 60);
    el.addPoint(110, 60);
    el.setTargetPoint(new YPoint(0, 10));
    // The bend (15, 15) lies inside s and is dropped; the next segment leaves s at its bottom, y =
    // 20, and the target port (0, 10) relative to t's centre (110, 10) is (110, 20), on t's bottom
    // border.
    assertPath(new double[] {15, 20, 15, 60, 110, 60, 110, 20},
               LayoutTool.getEdgeClippedOnBB(el, s, t, 0));
    // overlapping boxes leave nothing between them
    t.setLocation(10, 0);
    // With t at x = 10 the boxes overlap, so the clipped path is empty.
    assertEquals(0, LayoutTool.getEdgeClippedOnBB(new DefaultEdgeLayout(), s, t, 0).length());
    // boxes disjoint, but grown into each other: the cuts cross
    t.setLocation(30, 0);
    // s ends at 20 and t starts at 30, but grown by 6 they reach 26 and 24, so the cuts pass each
    // other and the path is empty.
    assertEquals(0, LayoutTool.getEdgeClippedOnBB(new DefaultEdgeLayout(), s, t, 6).length());
  }
}
