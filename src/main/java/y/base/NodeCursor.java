package y.base;

/**
 * A cursor over nodes.
 */
public interface NodeCursor extends YCursor
{
  /** The node the cursor points to. */
  Node node();
}
