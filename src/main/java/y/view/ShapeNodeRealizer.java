package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node realizer drawn as one of nine shapes filling its box. Points on
 * the node, and so the ends of its edges, follow the shape.
 */
public class ShapeNodeRealizer extends NodeRealizer
{
  public static final byte RECT = 0;
  public static final byte ROUND_RECT = 1;
  public static final byte ELLIPSE = 2;
  public static final byte PARALLELOGRAM = 3;
  public static final byte HEXAGON = 4;
  public static final byte TRIANGLE = 5;
  /** A rectangle with a raised border. */
  public static final byte RECT_3D = 6;
  public static final byte OCTAGON = 7;
  public static final byte DIAMOND = 8;

  /**
   * The corners of the polygonal shapes, as fractions of the box:
   * x0, y0, x1, y1, ...; null for the others.
   */
  private static final double[][] POLYGONS = {
    null, null, null,
    {.25, 0, 1, 0, .75, 1, 0, 1},
    {.25, 0, .75, 0, 1, .5, .75, 1, .25, 1, 0, .5},
    {.5, 0, 1, 1, 0, 1},
    null,
    {.25, 0, .75, 0, 1, .25, 1, .75, .75, 1, .25, 1, 0, .75, 0, .25},
    {.5, 0, 1, .5, .5, 1, 0, .5}
  };

  private byte shapeType = RECT;

  /** A rectangle. */
  public ShapeNodeRealizer()
  {
  }

  public ShapeNodeRealizer(ShapeNodeRealizer r)
  {
    super(r);
    shapeType = r.shapeType;
  }

  public NodeRealizer createCopy()
  {
    return new ShapeNodeRealizer(this);
  }

  public byte getShapeType()
  {
    return shapeType;
  }

  /** Sets the shape, one of the nine shape constants. */
  public void setShapeType(byte type)
  {
    shapeType = type;
  }

  /** The shape of the node in world coordinates. */
  private Shape shape()
  {
    double x = getX();
    double y = getY();
    double w = getWidth();
    double h = getHeight();
    switch (shapeType) {
      case ROUND_RECT:
        // The arc is capped at 20 and at half the shorter side. A 30 x 10 box gives an arc of 5.
        double arc = Math.min(20, Math.min(w, h) / 2);
        return new RoundRectangle2D.Double(x, y, w, h, arc, arc);
      case ELLIPSE:
        return new Ellipse2D.Double(x, y, w, h);
      case RECT:
      // RECT_3D has the same outline as RECT and differs only in how paintNode draws its border.
      case RECT_3D:
        return new Rectangle2D.Double(x, y, w, h);
    }
    // Only codes 3, 4, 5, 7 and 8 reach this point. A code above 8 throws here when the shape is
    // built.
    double[] c = POLYGONS[shapeType];
    GeneralPath p = new GeneralPath();
    p.moveTo((float) (x + c[0] * w), (float) (y + c[1] * h));
    for (int i = 2; i < c.length; i += 2)
      p.lineTo((float) (x + c[i] * w), (float) (y + c[i + 1] * h));
    p.closePath();
    return p;
  }

  /** Whether (x, y) lies in the shape; the box is tested first, being cheaper. */
  public boolean contains(double x, double y)
  {
    return super.contains(x, y) && shape().contains(x, y);
  }

  protected void paintNode(Graphics2D g)
  {
    Shape s = shape();
    g.setStroke(LineType.LINE_1);
    g.setColor(getFillColor());
    g.fill(s);
    if (shapeType == RECT_3D) {
      // a light top and left border, a dark bottom and right one
      double x = getX();
      double y = getY();
      // Subtracting 1 keeps the right and bottom lines on the box's last pixels. x = 0 with width
      // 30 draws them at 29.
      double r = x + getWidth() - 1;
      double b = y + getHeight() - 1;
      g.setColor(getFillColor().brighter());
      g.draw(new Line2D.Double(x, y, r, y));
      g.draw(new Line2D.Double(x, y, x, b));
      g.setColor(getFillColor().darker());
      g.draw(new Line2D.Double(x, b, r, b));
      g.draw(new Line2D.Double(r, y, r, b));
    } else {
      g.setColor(Color.black);
      g.draw(s);
    }
  }
}
