package y.geom;

/**
 * A rectangle given by its upper left corner and its size.
 */
public class YRectangle extends YDimension
{
  /**
   * The position is fixed at construction; this class has no setter for x or y.
   */
  private final double x;
  private final double y;

  public YRectangle(double x, double y, double width, double height)
  {
    super(width, height);
    this.x = x;
    this.y = y;
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  /** Whether the point lies in this rectangle, its border included. */
  public boolean contains(double px, double py)
  {
    return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
  }

  /** Whether the two rectangles share an inner point. */
  public static boolean intersects(YRectangle a, YRectangle b)
  {
    // The comparisons are strict, so rectangles that only touch along a border do not intersect,
    // though contains counts border points.
    return a.x < b.x + b.getWidth() && b.x < a.x + a.getWidth()
      && a.y < b.y + b.getHeight() && b.y < a.y + a.getHeight();
  }

  public String toString()
  {
    return "X: " + x + " Y: " + y + " " + super.toString();
  }
}
