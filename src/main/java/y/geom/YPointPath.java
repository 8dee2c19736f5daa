package y.geom;

import java.util.Vector;

import y.base.YCursor;

/**
 * An immutable sequence of points.
 */
public class YPointPath
{
  private final YPoint[] points;

  /** Creates a path of the YPoints of the vector. */
  public YPointPath(Vector points)
  {
    // Copied into an array, so later changes to the vector do not reach the path. Every element
    // must be a YPoint, or toArray throws ArrayStoreException.
    this.points = (YPoint[]) points.toArray(new YPoint[points.size()]);
  }

  /** A cursor over the points. */
  public YPointCursor points()
  {
    return new PointCursor();
  }

  /** A cursor over the points. */
  public YCursor cursor()
  {
    return new PointCursor();
  }

  /** The number of points. */
  public int length()
  {
    return points.length;
  }

  /** The segment from point i to point i+1, or null if there is none. */
  public LineSegment getLineSegment(int i)
  {
    // Valid i runs from 0 to length-2. For example, three points give segments 0 and 1. A path of
    // 0 or 1 points has none.
    if (i < 0 || i + 1 >= points.length)
      return null;
    return new LineSegment(points[i], points[i + 1]);
  }

  /** The path in reverse order. */
  public YPointPath createReverse()
  {
    Vector v = new Vector();
    for (int i = points.length - 1; i >= 0; i--)
      v.add(points[i]);
    return new YPointPath(v);
  }

  /** The points in a new vector. */
  public Vector toVector()
  {
    Vector v = new Vector();
    for (int i = 0; i < points.length; i++)
      v.add(points[i]);
    return v;
  }

  public String toString()
  {
    return toVector().toString();
  }

  class PointCursor implements YPointCursor
  {
    /**
     * Starts at 0, so a new cursor is on the first point. On an empty path, ok() is false.
     */
    int pos;

    public boolean ok()
    {
      return pos >= 0 && pos < points.length;
    }

    public void next()
    {
      // Not clamped. pos may go past either end, where ok() is false.
      pos++;
    }

    public void prev()
    {
      pos--;
    }

    public void toFirst()
    {
      pos = 0;
    }

    public void toLast()
    {
      pos = points.length - 1;
    }

    public Object current()
    {
      // Outside 0..length-1 this throws ArrayIndexOutOfBoundsException.
      return points[pos];
    }

    public YPoint point()
    {
      return points[pos];
    }

    public int size()
    {
      return points.length;
    }
  }
}
