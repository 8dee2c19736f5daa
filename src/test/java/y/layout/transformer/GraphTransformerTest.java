/*
 * Runs GraphTransformer on one fixed two-node drawing per test and checks the node centres, the
 * bend and the source port offset against values worked out by hand. The instance initializer
 * rebuilds the drawing for every test, transform() configures a transformer and applies it, and
 * assertDrawing compares all three points in one call.
 */
package y.layout.transformer;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/**
 * Mirroring, rotating, scaling and translating a drawing. The drawing: a
 * at (0,0) and b at (100,40), both 20 x 20, and the edge a-b with a bend
 * at (10,50) and its source port at (5,3); its box is (0,0,120,60).
 */
public class GraphTransformerTest
{
  DefaultLayoutGraph g = new DefaultLayoutGraph();
  Node a = g.createNode(), b = g.createNode();
  Edge e = g.createEdge(a, b);

  {
    g.setSize(a, 20, 20);
    g.setLocation(a, 0, 0);
    g.setSize(b, 20, 20);
    g.setLocation(b, 100, 40);
    g.getLayout(e).addPoint(10, 50);
    g.setSourcePointRel(e, new YPoint(5, 3));
  }

  /**
   * The angle and the scale factor are set on every call, so each test only has to choose the
   * operation.
   */
  void transform(int operation)
  {
    GraphTransformer t = new GraphTransformer();
    t.setOperation(operation);
    t.setRotationAngle(90);
    t.setScaleFactor(2);
    t.doLayout(g);
  }

  void assertDrawing(double ax, double ay, double bx, double by, double px, double py)
  {
    assertEquals(new YPoint(ax, ay), g.getCenter(a));
    assertEquals(new YPoint(bx, by), g.getCenter(b));
    assertEquals(new YPoint(px, py), g.getLayout(e).getPoint(0));
  }

  @Test
  public void mirrorOnTheXAxis()
  {
    transform(GraphTransformer.MIRROR_XAXIS);
    // Mirroring maps y to 60 - y about the box centre line y 30: a's centre y goes from 10 to 50,
    // b's from 50 to 10, the bend's from 50 to 10, and the port's y offset changes sign.
    assertDrawing(10, 50, 110, 10, 10, 10);
    assertEquals(new YPoint(5, -3), g.getSourcePointRel(e));
  }

  @Test
  public void mirrorOnTheYAxis()
  {
    transform(GraphTransformer.MIRROR_YAXIS);
    // Here x becomes 120 - x: a's centre x goes from 10 to 110, b's from 110 to 10, and the bend
    // moves to x 110.
    assertDrawing(110, 10, 10, 50, 110, 50);
    assertEquals(new YPoint(-5, 3), g.getSourcePointRel(e));
  }

  @Test
  public void rotateAroundTheCentre()
  {
    transform(GraphTransformer.ROTATE);
    // by 90 degrees clockwise on the screen, around (60,30)
    assertEquals(80, g.getCenterX(a), 1e-9);
    // Relative to (60,30), a point (dx,dy) goes to (-dy,dx): a at (-50,-20) becomes (20,-50),
    // which is (80,-20), and the bend at (-50,20) becomes (-20,-50), so its y is -20.
    assertEquals(-20, g.getCenterY(a), 1e-9);
    assertEquals(40, g.getCenterX(b), 1e-9);
    assertEquals(80, g.getCenterY(b), 1e-9);
    assertEquals(-20, g.getLayout(e).getPoint(0).getY(), 1e-9);
    assertEquals(0, YPoint.distance(new YPoint(-3, 5), g.getSourcePointRel(e)), 1e-9);
  }

  @Test
  public void bestFitRotationTurnsAWideDrawingUpright()
  {
    double angle = GraphTransformer.findBestFitRotationAngle(g, 100, 300);
    assertEquals(angle, GraphTransformer.applyBestFitRotationAngle(g, 100, 300), 0);
    assertTrue(angle > 45 && angle < 135 || angle > 225 && angle < 315);
    Rectangle bb = g.getBoundingBox();
    assertTrue(bb.toString(), bb.height > bb.width);
  }

  @Test
  public void scaleWithAndWithoutTheNodeSizes()
  {
    transform(GraphTransformer.SCALE);
    // twice as far from (60,30)
    assertDrawing(-40, -10, 160, 70, -40, 70);
    assertEquals(20, g.getWidth(a), 0);

    GraphTransformer t = new GraphTransformer();
    t.setScaleFactors(0.5, 1);
    t.setScaleNodeSize(true);
    t.doLayout(g);
    assertEquals(10, g.getWidth(a), 0);
    assertEquals(20, g.getHeight(a), 0);
    // After the first scale the box spans x -50 to 170 around x 60, so halving x moves a's centre
    // from -40 to 60 - 50 = 10, while y keeps -10 because its factor is 1.
    assertEquals(new YPoint(-40 + 50, -10), g.getCenter(a));
  }

  @Test
  public void translateMovesEverything()
  {
    GraphTransformer.translate(g, 5, -5);
    assertDrawing(15, 5, 115, 45, 15, 45);
    // Absolute points move by (5,-5), but the port offset is relative to the node and stays (5,3).
    assertEquals(new YPoint(5, 3), g.getSourcePointRel(e));
  }
}
