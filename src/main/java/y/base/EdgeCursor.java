package y.base;

/**
 * A cursor over edges.
 */
public interface EdgeCursor extends YCursor
{
  /** The edge the cursor points to. */
  Edge edge();

  /**
   * Moves the cursor to the next edge; from the last edge it moves
   * on to the first one.
   */
  void cyclicNext();
}
