package y.view;

import y.base.YCursor;

/**
 * A cursor over bends.
 */
public interface BendCursor extends YCursor
{
  /** The bend the cursor points to. */
  Bend bend();
}
