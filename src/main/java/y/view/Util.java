package y.view;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Shared helpers of the view package.
 */
class Util
{
  /** A scratch point for path computations on the event thread. */
  static Point2D POINT2D = new Point2D.Double();

  /**
   * Adds the box to r, which may be empty (negative width or height);
   * then r becomes the box.
   */
  static void addRect(Rectangle2D r, double x, double y, double w, double h)
  {
    // Adding to an empty r would pull r's own corner into the result, so an empty r is replaced
    // instead.
    if (r.getWidth() < 0 || r.getHeight() < 0)
      r.setRect(x, y, w, h);
    else
      r.add(new Rectangle2D.Double(x, y, w, h));
  }
}
