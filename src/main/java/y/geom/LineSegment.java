/*
 * Holds two end points, fixed at construction; YPointPath.getLineSegment builds one from
 * consecutive path points, and toString joins both with a hyphen.
 */
package y.geom;

/**
 * The straight line segment between two points.
 */
public class LineSegment
{
  private final YPoint p1;
  private final YPoint p2;

  public LineSegment(YPoint p1, YPoint p2)
  {
    this.p1 = p1;
    this.p2 = p2;
  }

  public YPoint getFirstEndPoint()
  {
    return p1;
  }

  public YPoint getSecondEndPoint()
  {
    return p2;
  }

  public String toString()
  {
    return p1 + "-" + p2;
  }
}
