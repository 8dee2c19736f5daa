package y.layout;

import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * Utility operations on layouts.
 */
public class LayoutTool
{
  private LayoutTool()
  {
  }

  /** Removes the bends of every edge; the ports stay. */
  public static void resetPaths(LayoutGraph graph)
  {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      resetPath(graph, ec.edge());
  }

  /** Removes the bends of the edge; the ports stay. */
  public static void resetPath(LayoutGraph graph, Edge e)
  {
    graph.getLayout(e).clearPoints();
  }

  /** Moves the ports of every edge to the centres of their nodes. */
  public static void resetPorts(LayoutGraph graph)
  {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      el.setSourcePoint(YPoint.ORIGIN);
      el.setTargetPoint(YPoint.ORIGIN);
    }
  }

  /**
   * Reverses the path: the bends in reverse order, source and target
   * port swapped. The edge itself is not touched.
   */
  public static void reverseEdgeLayout(EdgeLayout el)
  {
    Vector points = new Vector();
    // The bends are copied out before clearPoints, or clearing would lose them.
    for (int i = el.pointCount() - 1; i >= 0; i--)
      points.add(el.getPoint(i));
    el.clearPoints();
    for (int i = 0; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i);
      el.addPoint(p.getX(), p.getY());
    }
    // The source port is saved before it is overwritten.
    YPoint sp = el.getSourcePoint();
    el.setSourcePoint(el.getTargetPoint());
    el.setTargetPoint(sp);
  }

  /**
   * The path of the edge from its source port over its bends to its
   * target port, cut where it leaves the box of the source node and
   * where it enters the box of the target node. Both boxes are grown by
   * d on every side. The path is empty if nothing of it lies between
   * the two boxes.
   */
  public static YPointPath getEdgeClippedOnBB(EdgeLayout el, NodeLayout source, NodeLayout target, double d)
  {
    Vector path = new Vector();
    // The ports are relative to the node centres and are made absolute here, so the path always
    // has at least two points.
    path.add(YPoint.add(center(source), el.getSourcePoint()));
    for (int i = 0; i < el.pointCount(); i++)
      path.add(el.getPoint(i));
    path.add(YPoint.add(center(target), el.getTargetPoint()));
    int n = path.size();

    // the first point outside the source box, the last outside the target box
    int i = 0;
    // If i reaches n, the whole path lies in the grown source box.
    while (i < n && inBox((YPoint) path.get(i), source, d))
      i++;
    int j = n - 1;
    while (j >= 0 && inBox((YPoint) path.get(j), target, d))
      j--;
    // the path leaves the source box on segment i-1, enters the target box on segment j
    if (i == n || j < 0 || i > j + 1)
      return new YPointPath(new Vector());
    // Here i <= j + 1. When i is 0, the source port already lies outside the box and is kept;
    // otherwise the cut lies on the segment from i-1 to i.
    YPoint start = i == 0 ? (YPoint) path.get(0) : exit((YPoint) path.get(i - 1), (YPoint) path.get(i), source, d);
    // exit takes the inside point first, so for the target box the segment is walked backwards,
    // from j+1 to j.
    YPoint end = j == n - 1 ? (YPoint) path.get(n - 1) : exit((YPoint) path.get(j + 1), (YPoint) path.get(j), target, d);
    Vector clipped = new Vector();
    clipped.add(start);
    if (i == j + 1) {
      // leaving and entering on one segment: the order of the cuts must hold
      YPoint a = (YPoint) path.get(j);
      YPoint b = (YPoint) path.get(i);
      double dx = b.getX() - a.getX();
      double dy = b.getY() - a.getY();
      // Both cuts lie on the segment from path[j] to path[i]. If the end comes before the start
      // along it, the boxes overlap there and nothing lies between them.
      if ((end.getX() - start.getX()) * dx + (end.getY() - start.getY()) * dy < 0)
        return new YPointPath(new Vector());
    }
    for (int k = i; k <= j; k++)
      clipped.add(path.get(k));
    clipped.add(end);
    return new YPointPath(clipped);
  }

  private static YPoint center(NodeLayout nl)
  {
    return new YPoint(nl.getX() + nl.getWidth() / 2, nl.getY() + nl.getHeight() / 2);
  }

  /** Whether p lies in the box of the node grown by d. */
  private static boolean inBox(YPoint p, NodeLayout nl, double d)
  {
    // Points on the border count as inside.
    return p.getX() >= nl.getX() - d && p.getX() <= nl.getX() + nl.getWidth() + d
        && p.getY() >= nl.getY() - d && p.getY() <= nl.getY() + nl.getHeight() + d;
  }

  /**
   * Where the segment from a, inside the box of the node grown by d, to
   * b, outside it, crosses the border of that box.
   */
  private static YPoint exit(YPoint a, YPoint b, NodeLayout nl, double d)
  {
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    // t starts at 1, so the result never goes past b. Example: box x from 0 to 10, d 2, a (5, 5),
    // b (20, 5): t = 7/15, giving (12, 5).
    double t = 1;
    if (dx > 0)
      t = Math.min(t, (nl.getX() + nl.getWidth() + d - a.getX()) / dx);
    else if (dx < 0)
      t = Math.min(t, (nl.getX() - d - a.getX()) / dx);
    if (dy > 0)
      t = Math.min(t, (nl.getY() + nl.getHeight() + d - a.getY()) / dy);
    else if (dy < 0)
      t = Math.min(t, (nl.getY() - d - a.getY()) / dy);
    return new YPoint(a.getX() + t * dx, a.getY() + t * dy);
  }
}
