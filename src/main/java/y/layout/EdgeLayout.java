package y.layout;

import y.geom.YPoint;

/**
 * The path of an edge: its bends in absolute coordinates, and its ports,
 * the points where it meets its end nodes, relative to the centres of
 * those nodes.
 */
public interface EdgeLayout
{
  /** The number of bends. */
  int pointCount();

  /** The bend at index i. */
  YPoint getPoint(int i);

  /** Appends a bend at (x, y). */
  void addPoint(double x, double y);

  /** Removes all bends. */
  void clearPoints();

  /** The source port, relative to the centre of the source node. */
  YPoint getSourcePoint();

  /** The target port, relative to the centre of the target node. */
  YPoint getTargetPoint();

  /** Sets the source port, relative to the centre of the source node. */
  void setSourcePoint(YPoint p);

  /** Sets the target port, relative to the centre of the target node. */
  void setTargetPoint(YPoint p);
}
