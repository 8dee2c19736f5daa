package y.geom;

/**
 * An immutable point in the plane.
 */
public class YPoint
{
  /** The point (0,0). */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  private final double x;
  private final double y;

  public YPoint(double x, double y)
  {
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

  /** A new point, this one moved by (dx, dy). */
  public YPoint moveBy(double dx, double dy)
  {
    // Returns a new point, since YPoint is immutable.
    return new YPoint(x + dx, y + dy);
  }

  /** The vector sum of the two points. */
  public static YPoint add(YPoint p, YPoint q)
  {
    return new YPoint(p.x + q.x, p.y + q.y);
  }

  /** The euclidean distance of the two points. */
  public static double distance(YPoint p, YPoint q)
  {
    // For example, (0,0) and (3,4) give sqrt(9+16) = 5.
    return Math.sqrt((p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y));
  }

  /** The point with x and y swapped. */
  public static YPoint swap(YPoint p)
  {
    return new YPoint(p.y, p.x);
  }

  public boolean equals(Object o)
  {
    // Exact double comparison. Points computed along different ways may differ by rounding and
    // then are not equal.
    return o instanceof YPoint && ((YPoint) o).x == x && ((YPoint) o).y == y;
  }

  public int hashCode()
  {
    // Combines the two coordinate hashes with factor 31.
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  public String toString()
  {
    return "(" + x + "," + y + ")";
  }
}
