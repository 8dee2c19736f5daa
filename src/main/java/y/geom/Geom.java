package y.geom;

import java.util.Arrays;
import java.util.Comparator;

import y.base.YList;

/**
 * Geometric utilities.
 */
public class Geom
{
  private Geom()
  {
  }

  /**
   * The sign of the turn p1, p2, p3: 1 counter-clockwise (in a y-up
   * system), -1 clockwise, 0 collinear.
   */
  public static int orientation(double x1, double y1, double x2, double y2, double x3, double y3)
  {
    // Cross product of p1p2 and p1p3. For example, (0,0),(1,0),(0,1) gives 1*1 - 0*0 = 1, so the
    // result is 1.
    double d = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    return d > 0 ? 1 : (d < 0 ? -1 : 0);
  }

  /**
   * The convex hull of the YPoints of the list, as a new list of YPoints
   * without collinear points. It starts with the point of least x (and least y)
   * and runs clockwise in a y-up system, which is counter-clockwise on the screen,
   * where y points down: from the first point it goes towards greater y first.
   * BalloonLayouter walks its hulls in this order.
   */
  public static YList calcConvexHull(YList points)
  {
    // Every element must be a YPoint, or toArray throws ArrayStoreException.
    YPoint[] p = (YPoint[]) Arrays.asList(points.toArray()).toArray(new YPoint[points.size()]);
    Arrays.sort(p, new Comparator() {
      public int compare(Object o1, Object o2)
      {
        YPoint a = (YPoint) o1;
        YPoint b = (YPoint) o2;
        return a.getX() != b.getX() ? Double.compare(a.getX(), b.getX()) : Double.compare(a.getY(), b.getY());
      }
    });
    YList hull = new YList();
    // With under three points, they are returned in sorted order, minus exact duplicates.
    if (p.length < 3) {
      for (int i = 0; i < p.length; i++)
        if (i == 0 || !p[i].equals(p[i - 1]))
          hull.add(p[i]);
      return hull;
    }
    // Room for both chains. The first pass builds the lower chain, the second the upper.
    YPoint[] h = new YPoint[2 * p.length];
    int k = 0;
    for (int i = 0; i < p.length; i++) {
      // <= 0 also pops collinear and duplicate points, so none of them stay on the hull.
      while (k >= 2 && turn(h[k - 2], h[k - 1], p[i]) <= 0)
        k--;
      h[k++] = p[i];
    }
    // lower = k+1 keeps the second pass from popping the finished lower chain.
    for (int i = p.length - 2, lower = k + 1; i >= 0; i--) {
      while (k >= lower && turn(h[k - 2], h[k - 1], p[i]) <= 0)
        k--;
      h[k++] = p[i];
    }
    hull.add(h[0]);
    // h[k-1] is p[0] again and is skipped. Walking h backwards reverses the direction of the
    // chains.
    for (int i = k - 2; i > 0; i--)
      hull.add(h[i]);
    return hull;
  }

  private static int turn(YPoint a, YPoint b, YPoint c)
  {
    return orientation(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY());
  }
}
