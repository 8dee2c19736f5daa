package y.base;

/**
 * Describes a change of a graph, as handed to {@link GraphListener}s.
 */
public class GraphEvent
{
  /** A node was created; the data is the node. */
  public static final byte NODE_CREATION = 0;
  /** An edge was created; the data is the edge. */
  public static final byte EDGE_CREATION = 1;
  /** A node was removed; the data is the node. */
  public static final byte NODE_REMOVAL = 2;
  /** An edge was removed; the data is the edge. */
  public static final byte EDGE_REMOVAL = 3;
  /** A batch of changes begins. */
  public static final byte PRE_EVENT = 4;
  /** A batch of changes ends. */
  public static final byte POST_EVENT = 5;

  private final Graph graph;
  private final byte type;
  private final Object data;

  /**
   * The type is stored as given and is not checked against the constants above.
   */
  public GraphEvent(Graph graph, byte type, Object data)
  {
    this.graph = graph;
    this.type = type;
    this.data = data;
  }

  /**
   * Shorthand for the constructor with NODE_CREATION. Removals and batch events go through the
   * constructor.
   */
  public static GraphEvent nodeCreation(Graph g, Node v)
  {
    return new GraphEvent(g, NODE_CREATION, v);
  }

  public static GraphEvent edgeCreation(Graph g, Edge e)
  {
    return new GraphEvent(g, EDGE_CREATION, e);
  }

  public Graph getGraph()
  {
    return graph;
  }

  public byte getType()
  {
    return type;
  }

  public Object getData()
  {
    return data;
  }
}
