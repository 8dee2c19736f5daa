package y.layout.router;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import y.base.ListCell;
import y.base.YList;
import y.geom.YPoint;

/**
 * Helper class in the layout hierachical
 *   This class is only used internally.
 *
 * This class routes horizontal or vertical segments between given
 * coordinates and computes a y value such that the specified segments
 * do not cross.
 *
 * There are two typical usages of this class:
 * 1. Create nodes between given layers
 *   In this case the channel is set with the given y coordinates
 *   the nodes are located at and route(..) is called with all line segments
 *   that go between the layers. The segments as turned into a line structure
 *   between the layers. To connect the edges to the actual nodes, getCoord(..)
 *   is called with each edge.
 * 2. To create crossing points on edges, which are used later to determine the
 *    order of nodes within a layer.
 *
 * Usage:
 *   new ChannelRouter(0.0, n, ChannelRouter.ROUTE_VERTICAL);
 *   for all segments {
 *     addSegment(key, startPoint, endPoint);
 *   }
 *   route();
 *   for all segments {
 *     double y = getCoord(key);
 *   }
 */
public class ChannelRouter {
  /**
   * Keyed by the segment info object; adding the same key again replaces the earlier segment.
   */
  private Hashtable map = new Hashtable(11);
  private double min, max;
  private byte direction;

  private int maxRank;

  public static final byte ROUTE_VERTICAL = 0, ROUTE_HORIZONTAL = 1;

  /**
   * Creates an instance of this class.
   * @param min the minimum y coordinate that the smallest ranks are assigned to
   * @param max the maximum y coordinate that the highest ranks are assigned to
   * @param direction <code>ROUTE_VERTICAL</code> if vertical segments are routed or
   * <code>ROUTE_HORIZONTAL</code> if horizontal segments are routed.
   */
  public ChannelRouter(double min, double max, byte direction) {
    setChannel(min, max, direction);
  }

  /**
   * Adds a segment to route.
   * The specified info actually forms the key to the added segment.
   */
  public void addSegment(Object info, YPoint start, YPoint end) {
    // Vertical segments are converted with YPoint.swap so all later code works along x only.
    if (direction == ROUTE_VERTICAL) {
      start = YPoint.swap(start);
      end = YPoint.swap(end);
    }
    // Every Info keeps start.x <= end.x; addToFrontier relies on start being the left end.
    if (start.getX() > end.getX())
      map.put(info, new Info(info, end, start));
    else
      map.put(info, new Info(info, start, end));
  }

  /**
   * Routes the specified segments.
   */
  public void route() {
    // With no segments, minx and maxx stay at their extremes, no rank is assigned and maxRank is
    // unchanged.
    Info[] iv = new Info[map.size()];
    Enumeration e = map.elements();
    double minx = Double.MAX_VALUE;
    double maxx = -Double.MAX_VALUE;
    for (int i = 0; i < iv.length; i++) {
      iv[i] = (Info) e.nextElement();
      maxx = Math.max(maxx, iv[i].end.getX());
      minx = Math.min(minx, iv[i].start.getX());
    }
    // Segments are grouped by type (UP_UP, UP_DOWN, DOWN_UP, DOWN_DOWN) and ordered by nesting
    // within a group, which decides who gets the lower rank.
    Arrays.sort(iv, new SegmentComparator());
    YList frontier = new YList();
    // The frontier is a step line of (x, level) points sorted by x. Base level -1 makes a segment
    // over empty space get rank 0.
    frontier.addFirst(new YPoint(minx, -1.0));
    frontier.addLast(new YPoint(maxx, -1.0));
    for (int i = 0; i < iv.length; i++) {
      addToFrontier(frontier, iv[i]);
    }
  }

  /**
   * Gets the computed coordinate for the specified segment.
   */
  public double getCoord(Object info) {
    // With maxRank 0 every segment goes to the channel middle. Otherwise ranks spread linearly:
    // min 0, max 100, maxRank 4 and rank 1 give 25.
    if (maxRank == 0)
      return (min + max) / 2;
    else
      return min + ((double) info(info).rank / (double) maxRank) * (max - min);
  }

  /**
   * Deletes all data from data structures.
   */
  public void clear() {
    map.clear();
    // min, max and direction are kept; only segments and ranks are reset.
    maxRank = 0;
  }

  /* --- end of interface ----- */
  private void addToFrontier(YList frontier, Info info) {
    // Places the segment one level above the highest frontier step under its x range, then raises
    // the frontier there.
    YPoint start = info.start, end = info.end;
    ListCell cell = frontier.firstCell();
    YPoint p = (YPoint) cell.getInfo();
    double y = p.getY();
    // The last frontier point lies at maxx >= start.x, so this walk stops before the list ends; y
    // holds the level left of start.
    while (start.getX() > p.getX()) {
      y = p.getY();
      cell = cell.succ();
      p = (YPoint) cell.getInfo();
    }
    // Placeholder for the step at start.x; its value is set once the level is known.
    ListCell pred = frontier.insertBefore(start, cell);
    // Removes every frontier point covered up to end.x while keeping the highest level seen.
    while (end.getX() >= p.getX()) {
      y = Math.max(p.getY(), y);
      frontier.removeCell(cell);
      cell = cell.succ();
      if (cell == null)
        break;
      p = (YPoint) cell.getInfo();
    }
    // The frontier steps up to y+1 at start.x and falls back to y at end.x.
    pred.setInfo(new YPoint(start.getX(), y + 1.0));
    frontier.insertAfter(new YPoint(end.getX(), y), pred);
    // For example, the first segment over the base level -1 gets rank 0, and one lying above it
    // gets rank 1.
    info.rank = (int) Math.round(y + 1.0);
    maxRank = Math.max(maxRank, info.rank);
  }

  private Info info(Object key) {
    return (Info) map.get(key);
  }

  private void setChannel(double min, double max, byte direction) {
    this.min = min;
    this.max = max;
    this.direction = direction;
  }
  /* --- end of private ----- */

  private class SegmentComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Info info1 = (Info) o1;
      Info info2 = (Info) o2;

      byte t1 = info1.getType(min),
              t2 = info2.getType(min);
      if (t1 != t2)
        return (t1 - t2);

      switch (t1) {
        case Info.UP_UP:
          if ((info1.start.getX() > info2.start.getX()) && (info1.end.getX() < info2.end.getX()))
            return -1;
          if ((info2.start.getX() > info1.start.getX()) && (info2.end.getX() < info1.end.getX()))
            return 1;

          return 0;
        case Info.UP_DOWN:
          if ((info1.start.getX() > info2.start.getX()) && (info1.end.getX() > info2.end.getX()))
            return -1;
          if ((info2.start.getX() > info1.start.getX()) && (info2.end.getX() > info1.end.getX()))
            return 1;

          return (info1.start.getX() < info2.start.getX()) ? -1 : 1;
        case Info.DOWN_UP:
          if ((info1.start.getX() < info2.start.getX()) && (info1.end.getX() < info2.end.getX()))
            return -1;
          if ((info2.start.getX() < info1.start.getX()) && (info2.end.getX() < info1.end.getX()))
            return 1;

          return (info1.start.getX() > info2.start.getX()) ? -1 : 1;
        case Info.DOWN_DOWN:
          if ((info1.start.getX() < info2.start.getX()) && (info1.end.getX() > info2.end.getX()))
            return -1;
          if ((info2.start.getX() < info1.start.getX()) && (info2.end.getX() > info1.end.getX()))
            return 1;

          return 0;
        default:
          return 0;
      }
    }
  }

  /**
   * start.x <= end.x always holds, because addSegment orders the ends.
   */
  static class Info {
    static final byte UP_UP = 0, UP_DOWN = 1, DOWN_UP = 2, DOWN_DOWN = 3;
    YPoint start, end;
    int rank;
    Object key;
    Info(Object key, YPoint start, YPoint end) {
      this.key = key;
      this.start = start;
      this.end = end;
    }
    /**
     * An end counts as UP when its y lies below the channel minimum.
     */
    byte getType(double min) {
      if (start.getY() < min) {
        return (end.getY() < min) ? UP_UP : UP_DOWN;
      } else {
        return (end.getY() < min) ? DOWN_UP : DOWN_DOWN;
      }
    }
  }
}
