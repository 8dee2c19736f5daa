package y.base;

/**
 * A cursor over a snapshot of nodes or edges of a graph. Moving on, it
 * passes over the elements that have left their graph meanwhile, while
 * the current element stays readable when it is removed.
 */
class GraphCursor implements NodeCursor, EdgeCursor
{
  private final Object[] elements;
  private final Graph graph;
  private int pos;

  /**
   * @param elements the snapshot
   * @param graph the graph the elements must belong to, or null for any
   */
  GraphCursor(Object[] elements, Graph graph)
  {
    this.elements = elements;
    this.graph = graph;
  }

  private boolean alive(Object o)
  {
    // Any element that is not a Node is read as an Edge. An element whose graph is null counts as
    // gone and is passed over.
    Graph g = o instanceof Node ? ((Node) o).graph : ((Edge) o).graph;
    // With a null graph, an element in any graph counts. Otherwise it must be in exactly this one.
    return g != null && (graph == null || g == graph);
  }

  private void skipForward()
  {
    while (pos < elements.length && !alive(elements[pos]))
      pos++;
  }

  private void skipBackward()
  {
    // Can stop at -1, where ok() is false.
    while (pos >= 0 && !alive(elements[pos]))
      pos--;
  }

  public boolean ok()
  {
    return pos >= 0 && pos < elements.length;
  }

  public void next()
  {
    pos++;
    skipForward();
  }

  public void prev()
  {
    pos--;
    skipBackward();
  }

  public void cyclicNext()
  {
    next();
    // Past the end, it starts over at the first live element. If none is left, pos stays at the
    // end and ok() is false.
    if (pos >= elements.length)
      toFirst();
  }

  public void toFirst()
  {
    pos = 0;
    skipForward();
  }

  public void toLast()
  {
    pos = elements.length - 1;
    skipBackward();
  }

  public Object current()
  {
    return elements[pos];
  }

  public Node node()
  {
    return (Node) elements[pos];
  }

  public Edge edge()
  {
    return (Edge) elements[pos];
  }

  /**
   * Counts the whole snapshot, including elements that have left.
   */
  public int size()
  {
    return elements.length;
  }
}
