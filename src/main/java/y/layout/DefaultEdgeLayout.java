package y.layout;

import java.util.Vector;

import y.geom.YPoint;

/**
 * An edge layout that just holds its values. Both ports start at the
 * centres of the nodes.
 */
public class DefaultEdgeLayout implements EdgeLayout
{
  private Vector points = new Vector();
  /**
   * Ports are relative to the node centres, so the origin puts both ports at the centres.
   */
  private YPoint sourcePoint = YPoint.ORIGIN;
  private YPoint targetPoint = YPoint.ORIGIN;

  /** Creates a layout without bends. */
  public DefaultEdgeLayout()
  {
  }

  public int pointCount()
  {
    return points.size();
  }

  public YPoint getPoint(int i)
  {
    // Throws for i outside 0 to pointCount() - 1, as Vector.get does.
    return (YPoint) points.get(i);
  }

  public void addPoint(double x, double y)
  {
    points.add(new YPoint(x, y));
  }

  public void clearPoints()
  {
    points.clear();
  }

  public YPoint getSourcePoint()
  {
    return sourcePoint;
  }

  public YPoint getTargetPoint()
  {
    return targetPoint;
  }

  public void setSourcePoint(YPoint p)
  {
    sourcePoint = p;
  }

  public void setTargetPoint(YPoint p)
  {
    targetPoint = p;
  }
}
