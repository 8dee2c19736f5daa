package y.base;

/**
 * A list of edges.
 */
public class EdgeList extends YList
{
  /** Creates an empty list. */
  public EdgeList()
  {
  }

  /** Creates a list of the edges of the cursor. */
  public EdgeList(EdgeCursor c)
  {
    super(c);
  }

  /** Creates a list holding the one edge. */
  public EdgeList(Edge e)
  {
    add(e);
  }

  /** A cursor over the edges. */
  public EdgeCursor edges()
  {
    return new ListCursor();
  }

  /** The first edge. */
  public Edge firstEdge()
  {
    return (Edge) first();
  }

  /** Removes and returns the first edge. */
  public Edge popEdge()
  {
    // The cast fails with ClassCastException if the first element is not an edge.
    return (Edge) pop();
  }
}
