package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A candidate place of an edge label.
 */
public class EdgeLabelCandidate extends LabelCandidate
{
  /** Creates a candidate beside the edge. */
  public EdgeLabelCandidate(YPoint location, YDimension size, Object param, EdgeLabelLayout owner)
  {
    super(location, size, param, owner);
  }

  /**
   * Creates a candidate; the internal flag (whether the box lies on the
   * edge itself) is not kept.
   */
  public EdgeLabelCandidate(YPoint location, YDimension size, Object param,
                            EdgeLabelLayout owner, boolean internal)
  {
    // The flag is dropped, so both constructors give the same candidate.
    this(location, size, param, owner);
  }
}
