package y.layout;

import java.util.Vector;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places an edge label at one of nine fixed positions. A position is one
 * bit; the parameter is an Integer holding it, and the candidate mask, an
 * OR of positions, says which positions the model offers.
 * <p>
 * The bits 1, 2, 4 lie on the left of the edge (above it for an edge
 * running left to right), 8, 16, 32 on the edge, 64, 128, 256 on its
 * right. Within each row the first lies near the source, the second at
 * the middle and the third near the target. The edge path is taken
 * between the boxes of its nodes grown by the distance; a label beside
 * the edge keeps the distance from it, and a label near an end node
 * touches that grown box.
 * </p>
 */
public class DiscreteEdgeLabelModel implements EdgeLabelModel
{
  /** On the edge at its middle. */
  private static final int CENTER = 16;
  /**
   * The nine low bits, one for each position.
   */
  private static final int ALL = 511;

  private int candidateMask;
  private double distance;

  /**
   * @param candidateMask the OR of the positions offered
   * @param distance the gap between label and edge or node
   */
  public DiscreteEdgeLabelModel(int candidateMask, double distance)
  {
    this.candidateMask = candidateMask;
    this.distance = distance;
  }

  /** CENTER if the model offers it, otherwise its lowest position. */
  public Object getDefaultParameter()
  {
    if ((candidateMask & CENTER) != 0)
      return Integer.valueOf(CENTER);
    // The expression x & -x isolates the lowest set bit, e.g. 12 & -12 = 4. A mask of 0 gives 0.
    return Integer.valueOf(candidateMask & -candidateMask);
  }

  public YPoint getLabelPlacement(YDimension labelSize, EdgeLayout el, NodeLayout source,
                                  NodeLayout target, Object param)
  {
    // Only the lowest bit counts; e.g. 32 gives bit 5, row 1, column 2, which is on the edge near
    // the target. With no bit of ALL set, the bit is 32, giving row 10 and column 2, which is
    // placed like 256.
    int bit = Integer.numberOfTrailingZeros(((Integer) param).intValue() & ALL);
    int row = bit / 3;
    int column = bit % 3;
    double w = labelSize.getWidth();
    double h = labelSize.getHeight();

    Vector path = LayoutTool.getEdgeClippedOnBB(el, source, target, distance).toVector();
    // When clipping leaves fewer than two points, the path runs from centre to centre instead.
    if (path.size() < 2) {
      path.clear();
      path.add(new YPoint(source.getX() + source.getWidth() / 2, source.getY() + source.getHeight() / 2));
      path.add(new YPoint(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2));
    }
    double length = 0;
    for (int i = 1; i < path.size(); i++)
      length += YPoint.distance((YPoint) path.get(i - 1), (YPoint) path.get(i));

    // the arc length of the anchor: the label's half extent along the end segment off an end
    double s = length / 2;
    if (column == 0) {
      double[] u = pointAt(path, 0);
      // Near the source, the anchor is half the label extent along the first segment, so the label
      // touches the grown box; on short edges it stays at the middle at most.
      s = Math.min(s, extent(u[2], u[3], w, h));
    } else if (column == 2) {
      double[] u = pointAt(path, length);
      s = Math.max(s, length - extent(u[2], u[3], w, h));
    }
    double[] a = pointAt(path, s);
    // the left normal of the direction, scaled to keep the box off the edge
    double nx = a[3];
    double ny = -a[2];
    // Row 0 lies along the left normal and row 2 against it. distance plus the half extent across
    // the edge keeps the whole box clear of the edge.
    double off = row == 1 ? 0 : (row == 0 ? 1 : -1) * (distance + extent(nx, ny, w, h));
    // Moves from the centre of the label to its upper left corner.
    return new YPoint(a[0] + nx * off - w / 2, a[1] + ny * off - h / 2);
  }

  /** One candidate for each position the model offers. */
  public YList getLabelCandidates(EdgeLabelLayout label, EdgeLayout el, NodeLayout source,
                                  NodeLayout target)
  {
    // Only the width and height of the box are used, as the label size.
    YDimension size = label.getBox();
    YList candidates = new YList();
    for (int pos = 1; pos <= ALL; pos <<= 1)
      if ((candidateMask & pos) != 0) {
        Integer param = Integer.valueOf(pos);
        YPoint p = getLabelPlacement(size, el, source, target, param);
        candidates.add(new EdgeLabelCandidate(p, size, param, label));
      }
    return candidates;
  }

  /** Half the extent of a w x h box in the unit direction (ux, uy). */
  private static double extent(double ux, double uy, double w, double h)
  {
    // For example, the direction (1, 0) gives w / 2, and a diagonal gives a mix of both sides.
    return (Math.abs(ux) * w + Math.abs(uy) * h) / 2;
  }

  /**
   * The point at arc length s along the path, and the unit direction of
   * its segment there, as {x, y, ux, uy}.
   */
  private static double[] pointAt(Vector path, double s)
  {
    // A path without a segment of nonzero length yields its first point and the direction (1, 0).
    double[] r = {0, 0, 1, 0};
    for (int i = 1; i < path.size(); i++) {
      YPoint a = (YPoint) path.get(i - 1);
      YPoint b = (YPoint) path.get(i);
      double len = YPoint.distance(a, b);
      r[0] = a.getX();
      r[1] = a.getY();
      if (len > 0) {
        // An arc length past the end of the path stops at the last point.
        double t = Math.min(s, len);
        r[2] = (b.getX() - a.getX()) / len;
        r[3] = (b.getY() - a.getY()) / len;
        r[0] += t * r[2];
        r[1] += t * r[3];
        if (s <= len)
          break;
        s -= len;
      }
    }
    return r;
  }
}
