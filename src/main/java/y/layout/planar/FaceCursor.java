package y.layout.planar;

import y.base.YCursor;

/**
 * A cursor over the faces of a planar embedding.
 */
public interface FaceCursor extends YCursor
{
  /** The face the cursor points to. */
  Face face();
}
