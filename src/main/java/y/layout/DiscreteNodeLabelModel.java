package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places a node label at one of thirteen fixed positions, eight outside
 * the node and five inside. A position is one bit; the parameter is an
 * Integer holding it, and the candidate mask, an OR of positions, says
 * which positions the model offers.
 */
public class DiscreteNodeLabelModel implements NodeLabelModel
{
  /* outside the node, at the given distance */
  private static final int N = 1;
  private static final int NW = 2;
  private static final int NE = 4;
  private static final int E = 8;
  private static final int W = 16;
  private static final int S = 32;
  private static final int SW = 64;
  private static final int SE = 128;
  /* inside the node, at the given distance from its border */
  private static final int CENTER = 256;
  private static final int BOTTOM = 512;
  private static final int TOP = 1024;
  private static final int LEFT = 2048;
  private static final int RIGHT = 4096;

  private int candidateMask;
  private double distance;

  /**
   * @param candidateMask the OR of the positions offered
   * @param distance the gap between label and node border
   */
  public DiscreteNodeLabelModel(int candidateMask, double distance)
  {
    this.candidateMask = candidateMask;
    this.distance = distance;
  }

  /** Sets the gap between label and node border. */
  public void setDistance(double distance)
  {
    // Only later placements use the new gap; candidates made before keep their points.
    this.distance = distance;
  }

  /** Whether p is an Integer holding one position this model offers. */
  public boolean isParameterValid(Object p)
  {
    if (!(p instanceof Integer))
      return false;
    int pos = ((Integer) p).intValue();
    // The check pos & (pos - 1) is 0 only for a single bit; e.g. 6 & 5 = 4, so 6 is rejected. A
    // mask of 0 offers nothing and rejects every value.
    return pos > 0 && (pos & (pos - 1)) == 0 && (candidateMask & pos) != 0;
  }

  /** CENTER if the model offers it, otherwise its lowest position. */
  public Object getDefaultParameter()
  {
    if ((candidateMask & CENTER) != 0)
      return Integer.valueOf(CENTER);
    // The expression x & -x isolates the lowest set bit. A mask of 0 gives 0, which
    // isParameterValid rejects.
    return Integer.valueOf(candidateMask & -candidateMask);
  }

  public YPoint getLabelPlacement(YDimension labelSize, NodeLayout node, Object param)
  {
    double w = labelSize.getWidth();
    double h = labelSize.getHeight();
    double left = node.getX();
    double top = node.getY();
    double right = left + node.getWidth();
    double bottom = top + node.getHeight();
    // The left of a label centred on the node, e.g. 40 for a node from 0 to 100 and a label 20
    // wide.
    double midX = left + node.getWidth() / 2 - w / 2;
    double midY = top + node.getHeight() / 2 - h / 2;
    double d = distance;
    // CENTER, and any value that matches no position, including several bits together, goes to the
    // middle.
    switch (((Integer) param).intValue()) {
      case N: return new YPoint(midX, top - d - h);
      case NW: return new YPoint(left - d - w, top - d - h);
      case NE: return new YPoint(right + d, top - d - h);
      case E: return new YPoint(right + d, midY);
      case W: return new YPoint(left - d - w, midY);
      case S: return new YPoint(midX, bottom + d);
      case SW: return new YPoint(left - d - w, bottom + d);
      case SE: return new YPoint(right + d, bottom + d);
      // The inner positions subtract the label size on the bottom and right sides so the box stays
      // inside the border.
      case BOTTOM: return new YPoint(midX, bottom - d - h);
      case TOP: return new YPoint(midX, top + d);
      case LEFT: return new YPoint(left + d, midY);
      case RIGHT: return new YPoint(right - d - w, midY);
      default: return new YPoint(midX, midY);
    }
  }

  /** One candidate for each position the model offers. */
  public YList getLabelCandidates(NodeLabelLayout label, NodeLayout node)
  {
    YDimension size = label.getBox();
    YList candidates = new YList();
    // The loop covers the thirteen bits from 1 to 4096; mask bits above those are ignored.
    for (int pos = N; pos <= RIGHT; pos <<= 1)
      if ((candidateMask & pos) != 0) {
        Integer param = Integer.valueOf(pos);
        candidates.add(new NodeLabelCandidate(getLabelPlacement(size, node, param), size, param, label));
      }
    return candidates;
  }
}
