package y.view;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * The head drawn at an end of an edge.
 */
public class Arrow
{
  /** No arrow head. */
  public static final Arrow NONE = new Arrow(null);

  /** A filled, notched arrow head, 12 long and 8 wide. */
  public static final Arrow STANDARD = new Arrow(standardShape());

  /** The head with its tip at (0,0), pointing along the positive x-axis. */
  private final Shape shape;

  private Arrow(Shape shape)
  {
    this.shape = shape;
  }

  private static Shape standardShape()
  {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    // The point at -9 on the axis makes the back concave, which gives the notch.
    p.lineTo(-12, -4);
    p.lineTo(-9, 0);
    p.lineTo(-12, 4);
    p.closePath();
    return p;
  }

  /**
   * Paints this arrow head with its tip at (x, y), pointing along the
   * unit vector (dx, dy), in the current colour of g.
   */
  public void paint(Graphics2D g, double x, double y, double dx, double dy)
  {
    if (shape == null)
      return;
    // Turns the x-axis onto (dx, dy) and moves the tip to (x, y). A vector that is not of unit
    // length would scale the head as well.
    AffineTransform t = new AffineTransform(dx, dy, -dy, dx, x, y);
    g.fill(t.createTransformedShape(shape));
  }
}
