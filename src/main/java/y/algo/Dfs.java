package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Depth first search.
 * This class represents a framework for algorithms that use the concept of
 * depth first search. To implement an algorithm use this class as a superclass
 * and override interface methods.
 * <p>
 * The search starts with the first node as returned by {@link y.base.Graph#nodes()}.
 * If the graph has more components the traversal is continued at unvisited nodes. 
 * This behaviour can be switched off through the {@link Dfs#setLookFurtherMode(boolean)}
 * method.
 * </p>
 * <p>
 * The implementation uses a tristate-technique, equipping each node of
 * the graph with one of the states undiscovered, discovered, or finished.
 * NodeMap is used for that.
 * Also the traversed edges are marked in an internal EdgeMap to prevent
 * multiple traversals.
 * </p>
 */
public class Dfs extends Algorithm
{
  //state information
  private Node start;
  private EdgeMap edgeVisit;
  private int dfsNum;
  private int compNum;

  protected NodeMap stateMap;
  /**
   * Unvisited is tested as == null; the three states are compared by identity.
   */
  protected final static Object WHITE = null;
  /**
   * GRAY marks nodes on the current recursion path, and BLACK marks finished ones.
   */
  protected final static Object GRAY = new Object();
  protected final static Object BLACK = new Object();

  private DfsEvent event = new DfsEvent();

  //settings
  private boolean furtherMode;
  private boolean directedMode = false;

  public Dfs()
  {
    furtherMode = true;
  }

  /**
   * Sets a value defining whether the search shall treat the
   * graph as directed or undirected graph.
   * By default, the graph is treated as undirected.
   */
  public void setDirectedMode(boolean directedMode)
  {
    this.directedMode = directedMode;
  }

  /**
   * Specifies, whether the search shall be continued at new roots,
   * if the graph breaks into different components.
   */
  public void setLookFurtherMode(boolean furtherMode)
  {
    this.furtherMode = furtherMode;
  }

  /**
   * Starts the search at the first node.
   * When found a new node, the {@link #lookFurther(y.base.Node)} method is called.
   */
  public void start(Graph g)
  {
    if (g.nodeCount() == 0)
      return;

    start(g, g.nodes().node());
  }

  /**
   * Starts the search at a given node.
   * When found a new node, the {@link #lookFurther(y.base.Node)} method is called.
   */
  public void start(Graph g, Node start)
  {
    // Both maps are created for each run and disposed at its end, so stateMap can only be read
    // from callbacks.
    stateMap = g.createNodeMap();
    edgeVisit = g.createEdgeMap();
    // dfsNum counts in preorder and compNum in finish order; both restart for each run, so the
    // first node gets 1.
    dfsNum = compNum = 0;

    visit(start);

    if (furtherMode)
    {
      // Unvisited nodes become new roots in node order. lookFurther runs before their visit, but
      // it is never called for the first root.
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      {
        Node n = nc.node();
        if (stateMap.get(n) == null)
        {
          lookFurther(n);
          visit(n);
        }
      }
    }

    g.disposeNodeMap(stateMap);
    g.disposeEdgeMap(edgeVisit);
  }

  private void visit(Node start)
  {
    // The number is taken before recursion changes dfsNum.
    int dfsno = ++dfsNum;

    // GRAY is set before any edge is scanned, so edges back to this node see it as on the path.
    stateMap.set(start, GRAY);
    preVisit(start, dfsno);

    EdgeCursor ec = directedMode ? start.outEdges() : start.edges();
    for (; ec.ok(); ec.next())
    {
      Edge e = ec.edge();

      // Each edge is handled once, even in undirected mode where both ends list it. A self-loop
      // arrives with firstVisit false.
      if (!edgeVisit.getBool(e))
      {
        edgeVisit.setBool(e, true);

        Node opposite = e.opposite(start);
        //visit only if opposite has not be seen yet
        if (stateMap.get(opposite) == null)
        {
          // Tree edges get firstVisit true and a matching postTraverse; other edges get only
          // preTraverse with false. Recursion depth grows with the longest DFS path.
          preTraverse(e, opposite, true);
          visit(opposite);
          postTraverse(e, opposite);
        }
        else
        {
          preTraverse(e, opposite, false);
        }
      }
    }

    // BLACK is set after postVisit, so the node still reads GRAY inside that callback.
    postVisit(start, dfsno, ++compNum);
    stateMap.set(start, BLACK);
  }

  /**
   * Override this function for your algorithm.
   * This function is called for each node right when it is encountered.
   * The parameter index contains a consecutive index for the
   * visited nodes.
   */
  protected void preVisit(Node v, int index)
  {
    // One event object is reused for every callback, so a listener must copy any field it keeps.
    event.type = DfsEventConstants.PRE_VISIT;
    event.node = v;
    event.dfsNumber = index;
    emit(event);
  }

  /**
   * Override this function for your algorithm.
   * This function is called for each node when all incident edges
   * have been traversed.
   * The parameter index contains a consecutive index for the
   * visited nodes.
   */
  protected void postVisit(Node v, int dfsNum, int compNum)
  {
    event.type = DfsEventConstants.POST_VISIT;
    event.node = v;
    event.compNumber = compNum;
    event.dfsNumber = dfsNum;
    emit(event);
  }

  /**
   * Override this function for your algorithm.
   * This function is called when an edge is first traversed from a
   * source to a target node.
   */
  protected void preTraverse(Edge e, Node v, boolean firstVisit)
  {
    event.type = DfsEventConstants.PRE_TRAVERSE;
    event.edge = e;
    event.node = v;
    event.success = firstVisit;
    emit(event);
  }

  /**
   * Override this function for your algorithm.
   * This function is called when it terminates to process
   * an edge.
   */
  protected void postTraverse(Edge e, Node v)
  {
    event.type = DfsEventConstants.POST_TRAVERSE;
    event.edge = e;
    event.node = v;
    emit(event);
  }

  /**
   * Override this function for your algorithm.
   * This function is called when a node is found
   * that belongs to a different component than the current root.
   */
  protected void lookFurther(Node v)
  {
    event.type = DfsEventConstants.LOOK_FURTHER;
    event.node = v;
    emit(event);
  }

  interface DfsEventConstants
  {
    public static final int PRE_VISIT = 0;
    public static final int PRE_TRAVERSE = 1;
    public static final int POST_TRAVERSE = 2;
    public static final int POST_VISIT = 3;
    public static final int LOOK_FURTHER = 4;
  }

  public class DfsEvent implements AlgorithmEvent, DfsEventConstants
  {
    public Edge edge;
    public Node node;
    public int dfsNumber;
    public int compNumber;
    public int type;
    public boolean success;
  }
}
