package y.geom;

/**
 * A mutable vector in the plane.
 */
public class YVector
{
  private double dx;
  private double dy;

  public YVector(double dx, double dy)
  {
    this.dx = dx;
    this.dy = dy;
  }

  public YVector(YVector v)
  {
    // The copy has its own values, so scale or add on it leave v unchanged.
    this(v.dx, v.dy);
  }

  public double getX()
  {
    return dx;
  }

  public double getY()
  {
    return dy;
  }

  public double length()
  {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /** Scales this vector by the factor. */
  public void scale(double factor)
  {
    dx *= factor;
    dy *= factor;
  }

  /** Adds the vector to this one. */
  public void add(YVector v)
  {
    dx += v.dx;
    dy += v.dy;
  }

  /** The sum of the two vectors. */
  public static YVector add(YVector v, YVector w)
  {
    return new YVector(v.dx + w.dx, v.dy + w.dy);
  }

  /** The point p moved by v. */
  public static YPoint add(YPoint p, YVector v)
  {
    return new YPoint(p.getX() + v.dx, p.getY() + v.dy);
  }

  /** The unit vector of the direction of v. */
  public static YVector getNormal(YVector v)
  {
    double l = v.length();
    // A zero vector has no direction, so it yields the zero vector instead of NaN components from
    // dividing by zero.
    return l == 0 ? new YVector(0, 0) : new YVector(v.dx / l, v.dy / l);
  }

  public String toString()
  {
    return "<" + dx + "," + dy + ">";
  }
}
