package y.base;

/**
 * A list of nodes.
 */
public class NodeList extends YList
{
  /** Creates an empty list. */
  public NodeList()
  {
  }

  /** Creates a list of the nodes of the cursor. */
  public NodeList(NodeCursor c)
  {
    super(c);
  }

  /** Creates a list holding the one node. */
  public NodeList(Node v)
  {
    add(v);
  }

  /** A cursor over the nodes. */
  public NodeCursor nodes()
  {
    // The cursor starts on the cell that is first when it is created.
    return new ListCursor();
  }

  /** The first node. */
  public Node firstNode()
  {
    return (Node) first();
  }

  /** Removes and returns the first node. */
  public Node popNode()
  {
    return (Node) pop();
  }

  /**
   * Removes the node the cursor points to. The cursor stays on the removed
   * cell, so that next() goes on with the node after it.
   */
  public void removeAt(NodeCursor c)
  {
    // The cursor must come from nodes() of this same list. Other cursor types throw
    // ClassCastException.
    removeCell(((ListCursor) c).cell);
  }
}
