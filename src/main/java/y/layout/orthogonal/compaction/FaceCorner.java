package y.layout.orthogonal.compaction;

import y.layout.orthogonal.general.Direction;

/**
 * A corner of a face, where its border turns from one segment to the next, as
 * the {@link RectangleDecomposition} matches them.
 */
public class FaceCorner {

  private MetaSegment prev;
  private MetaSegment succ;
  private int type;
  private Direction direction;

  /**
   * @param prev the segment before the corner
   * @param succ the segment after the corner
   * @param type 0 for a convex (alpha) corner, 1 for a reflex (omega) one
   * @param direction the direction of the border after the corner
   * @param splitable whether a separation may split the corner
   * @param priority the rank of the corner among the separations
   * (no separation reads these two yet, so they are not kept)
   */
  public FaceCorner( MetaSegment prev, MetaSegment succ, int type,
                     Direction direction, boolean splitable, int priority ) {
    // splitable and priority are not kept, so corners that differ only in them behave alike.
    this.prev = prev;
    this.succ = succ;
    this.type = type;
    this.direction = direction;
  }

  /** 0 for a convex (alpha) corner, 1 for a reflex (omega) one. */
  public int getType() {
    return type;
  }

  /**
   * The segment the border runs on up to the corner; getSuccSegment gives the one it runs on after
   * it.
   */
  public MetaSegment getPrevSegment() {
    return prev;
  }

  public MetaSegment getSuccSegment() {
    return succ;
  }

  public Direction getDirection() {
    return direction;
  }
}
