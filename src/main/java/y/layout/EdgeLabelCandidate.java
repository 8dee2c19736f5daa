package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A candidate place of an edge label.
 */
public class EdgeLabelCandidate extends LabelCandidate
{
  private boolean internal;

  /** Creates a candidate beside the edge. */
  public EdgeLabelCandidate(YPoint location, YDimension size, Object param, EdgeLabelLayout owner)
  {
    this(location, size, param, owner, false);
  }

  /**
   * @param internal whether the box lies on the edge itself, so that it
   * touches its own edge by design
   */
  public EdgeLabelCandidate(YPoint location, YDimension size, Object param,
                            EdgeLabelLayout owner, boolean internal)
  {
    super(location, size, param, owner);
    this.internal = internal;
  }

  /** Whether the box lies on the edge itself. */
  public boolean isInternal()
  {
    return internal;
  }
}
