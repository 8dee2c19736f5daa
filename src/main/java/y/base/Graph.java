package y.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * A directed graph. It owns its nodes and edges, keeps their indices
 * dense, hides and unhides them, hands out node and edge maps and keeps
 * data providers registered under keys.
 * <p>
 * Removing an element takes it out of the graph the same way hiding
 * does, so that unhide can put it back.
 * </p>
 */
public class Graph implements GraphInterface
{
  private Node firstNode;
  private Node lastNode;
  private int nodeCount;
  /**
   * Set when a node is hidden. Indices have a gap until they are renumbered.
   */
  boolean nodesDirty;

  private Edge firstEdge;
  private Edge lastEdge;
  private int edgeCount;
  boolean edgesDirty;

  /**
   * One provider per key: registering under the same key again replaces the old provider.
   */
  private HashMap dataProviders = new HashMap();

  /** The registered {@link GraphListener}s; null as long as there is none. */
  protected Vector listeners;

  /** Creates an empty graph. */
  public Graph()
  {
  }

  /**
   * Creates a copy of the subgraph of g induced by the given nodes.
   * Nodes and edges are copied by their createCopy methods.
   */
  public Graph(Graph g, YCursor nodes)
  {
    HashMap copies = new HashMap();
    // toFirst rewinds the cursor, so an already walked cursor still yields every node.
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node v = (Node) nodes.current();
      copies.put(v, v.createCopy(this));
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = (Node) copies.get(e.source);
      Node t = (Node) copies.get(e.target);
      // Edges with an end outside the given nodes are not copied.
      if (s != null && t != null)
        e.createCopy(this, s, t);
    }
  }

  /*
   * Structure
   *************************************************************************/

  void insertNode(Node v)
  {
    v.graph = this;
    v.succ = null;
    v.pred = lastNode;
    if (lastNode != null)
      lastNode.succ = v;
    else
      firstNode = v;
    lastNode = v;
    v.index = nodeCount++;
  }

  void insertEdge(Edge e)
  {
    e.graph = this;
    e.succ = null;
    e.pred = lastEdge;
    if (lastEdge != null)
      lastEdge.succ = e;
    else
      firstEdge = e;
    lastEdge = e;
    // While edgesDirty is set, this number can equal another edge's index. The next index() call
    // renumbers all edges.
    e.index = edgeCount++;
  }

  void renumberNodes()
  {
    int i = 0;
    for (Node v = firstNode; v != null; v = v.succ)
      v.index = i++;
    nodesDirty = false;
  }

  void renumberEdges()
  {
    int i = 0;
    for (Edge e = firstEdge; e != null; e = e.succ)
      e.index = i++;
    edgesDirty = false;
  }

  /** Creates a new node. */
  public Node createNode()
  {
    Node v = new Node(this);
    // The event is built only when someone listens.
    if (listeners != null)
      fireGraphEvent(GraphEvent.nodeCreation(this, v));
    return v;
  }

  /** Creates a new edge from v to w. */
  public Edge createEdge(Node v, Node w)
  {
    return createEdge(v, null, w, null, 0, 0);
  }

  /**
   * Creates a new edge from v to w, placed in the adjacency lists as
   * the {@link Edge} constructor says.
   */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2)
  {
    Edge e = new Edge(this, v, e1, w, e2, d1, d2);
    if (listeners != null)
      fireGraphEvent(GraphEvent.edgeCreation(this, e));
    return e;
  }

  /** Removes the node and its edges. */
  public void removeNode(Node v)
  {
    // Each edge is removed with its own removal event before the node goes.
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next())
      removeEdge(ec.edge());
    hide(v);
    if (listeners != null)
      fireGraphEvent(new GraphEvent(this, GraphEvent.NODE_REMOVAL, v));
  }

  /** Removes the edge. */
  public void removeEdge(Edge e)
  {
    // An edge already hidden or removed is skipped, and no event is fired.
    if (e.graph != this)
      return;
    hide(e);
    if (listeners != null)
      fireGraphEvent(new GraphEvent(this, GraphEvent.EDGE_REMOVAL, e));
  }

  /**
   * Takes the node out of the graph until it is unhidden.
   * Its remaining edges are hidden with it.
   */
  public void hide(Node v)
  {
    if (v.graph != this)
      return;
    // Hidden edges keep their source and target, so they can be unhidden once their nodes are
    // back.
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next())
      hide(ec.edge());
    if (v.pred != null)
      v.pred.succ = v.succ;
    else
      firstNode = v.succ;
    if (v.succ != null)
      v.succ.pred = v.pred;
    else
      lastNode = v.pred;
    v.pred = v.succ = null;
    // A null graph marks the node as hidden, and unhide tests for it.
    v.graph = null;
    nodeCount--;
    nodesDirty = true;
  }

  /** Takes the edge out of the graph until it is unhidden. */
  public void hide(Edge e)
  {
    if (e.graph != this)
      return;
    e.source.outList.remove(e);
    e.target.inList.remove(e);
    if (e.pred != null)
      e.pred.succ = e.succ;
    else
      firstEdge = e.succ;
    if (e.succ != null)
      e.succ.pred = e.pred;
    else
      lastEdge = e.pred;
    e.pred = e.succ = null;
    e.graph = null;
    edgeCount--;
    edgesDirty = true;
  }

  /** Puts a hidden node back into the graph. */
  public void unhide(Node v)
  {
    // The node is appended with the next index. Its edges stay hidden until each is unhidden.
    if (v.graph == null)
      insertNode(v);
  }

  /**
   * Puts a hidden edge back into the graph; its end nodes must be in it.
   */
  public void unhide(Edge e)
  {
    // That the end nodes belong to this graph is not checked.
    if (e.graph != null)
      return;
    insertEdge(e);
    // The edge is appended to the adjacency lists, not put back in its former place.
    e.source.outList.add(e);
    e.target.inList.add(e);
    e.onReinsert();
  }

  /** Swaps source and target of the edge. */
  public void reverseEdge(Edge e)
  {
    // No event is fired, and the edge ends up at the end of its new adjacency lists.
    e.source.outList.remove(e);
    e.target.inList.remove(e);
    Node v = e.source;
    e.source = e.target;
    e.target = v;
    e.source.outList.add(e);
    e.target.inList.add(e);
  }

  /** Removes all nodes and edges. */
  public void clear()
  {
    // The walk runs over the array from getNodeArray, so removals do not change it.
    for (NodeCursor nc = nodes(); nc.ok(); nc.next())
      removeNode(nc.node());
  }

  /**
   * Moves the given nodes with their edges into the target graph.
   * Edges to nodes that stay are removed.
   */
  public void moveSubGraph(NodeList nodes, Graph target)
  {
    // An edge with both ends among the nodes is gathered once, in the order it was first met.
    LinkedHashSet incident = new LinkedHashSet();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next())
        incident.add(ec.edge());
    EdgeList moved = new EdgeList();
    for (Iterator it = incident.iterator(); it.hasNext();)
      moved.add(it.next());
    // Edges are hidden while their ends are still in this graph.
    for (EdgeCursor ec = moved.edges(); ec.ok(); ec.next())
      hide(ec.edge());
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
      // The node gets a fresh index in the target.
      target.insertNode(nc.node());
    }
    for (EdgeCursor ec = moved.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges with an end left behind stay hidden, which is how they are removed.
      if (e.source.graph == target && e.target.graph == target)
        target.unhide(e);
    }
  }

  /** Creates an empty graph of the same kind. */
  public Graph createGraph()
  {
    return new Graph();
  }

  /** Creates a copy of this graph. */
  public Graph createCopy()
  {
    return new Graph(this, nodes());
  }

  /*
   * Queries
   *************************************************************************/

  /** A cursor over the nodes. */
  public NodeCursor nodes()
  {
    // The cursor walks a new array, not the live node chain.
    return new GraphCursor(getNodeArray(), this);
  }

  /** A cursor over the edges. */
  public EdgeCursor edges()
  {
    Edge[] a = new Edge[edgeCount];
    int i = 0;
    for (Edge e = firstEdge; e != null; e = e.succ)
      a[i++] = e;
    return new GraphCursor(a, this);
  }

  public int nodeCount()
  {
    return nodeCount;
  }

  public int edgeCount()
  {
    return edgeCount;
  }

  public boolean isEmpty()
  {
    return nodeCount == 0;
  }

  public boolean contains(Node v)
  {
    return v.graph == this;
  }

  public boolean contains(Edge e)
  {
    return e.graph == this;
  }

  /** The first node, or null. */
  public Node firstNode()
  {
    return firstNode;
  }

  /** The nodes in a new array. */
  public Node[] getNodeArray()
  {
    Node[] a = new Node[nodeCount];
    int i = 0;
    for (Node v = firstNode; v != null; v = v.succ)
      a[i++] = v;
    return a;
  }

  /** The edges in a new list. */
  public EdgeList getEdgeList()
  {
    return new EdgeList(edges());
  }

  /*
   * Maps and data providers
   *************************************************************************/

  /** Creates a map holding one value per node. */
  public NodeMap createNodeMap()
  {
    return new ElementMap();
  }

  /** Creates a map holding one value per edge. */
  public EdgeMap createEdgeMap()
  {
    return new ElementMap();
  }

  /** Frees the map. */
  public void disposeNodeMap(NodeMap map)
  {
    // The map stays usable but holds no values any more.
    if (map instanceof ElementMap)
      ((ElementMap) map).values.clear();
  }

  /** Frees the map. */
  public void disposeEdgeMap(EdgeMap map)
  {
    if (map instanceof ElementMap)
      ((ElementMap) map).values.clear();
  }

  /** Registers the data provider under the key. */
  public void addDataProvider(Object key, DataProvider dp)
  {
    dataProviders.put(key, dp);
  }

  /** The data provider registered under the key, or null. */
  public DataProvider getDataProvider(Object key)
  {
    return (DataProvider) dataProviders.get(key);
  }

  /** Removes the data provider registered under the key. */
  public void removeDataProvider(Object key)
  {
    dataProviders.remove(key);
  }

  /*
   * Events
   *************************************************************************/

  public void addGraphListener(GraphListener l)
  {
    if (listeners == null)
      listeners = new Vector();
    listeners.add(l);
  }

  public void removeGraphListener(GraphListener l)
  {
    if (listeners != null) {
      listeners.remove(l);
      // The list goes back to null, so creating elements again skips building events.
      if (listeners.isEmpty())
        listeners = null;
    }
  }

  /** Hands the event to every listener. */
  protected void fireGraphEvent(GraphEvent e)
  {
    if (listeners != null) {
      // Listeners are called from a copy, so they may add or remove listeners while being
      // notified.
      Object[] ls = listeners.toArray();
      for (int i = 0; i < ls.length; i++)
        ((GraphListener) ls[i]).onGraphEvent(e);
    }
  }

  /** Announces the start of a batch of changes. */
  public void firePreEvent()
  {
    fireGraphEvent(new GraphEvent(this, GraphEvent.PRE_EVENT, null));
  }

  /** Announces the end of a batch of changes. */
  public void firePostEvent()
  {
    fireGraphEvent(new GraphEvent(this, GraphEvent.POST_EVENT, null));
  }

  /**
   * A node or edge map. Every value, whichever setter put it, lives in
   * one slot per element.
   */
  static class ElementMap implements NodeMap, EdgeMap
  {
    final HashMap values = new HashMap();

    public void set(Object o, Object value)
    {
      // Setting null removes the entry, so get returns null afterwards.
      if (value == null)
        values.remove(o);
      else
        values.put(o, value);
    }

    public Object get(Object o)
    {
      return values.get(o);
    }

    public void setInt(Object o, int value)
    {
      values.put(o, Integer.valueOf(value));
    }

    public int getInt(Object o)
    {
      Object v = values.get(o);
      // A missing or non-numeric value reads as 0, and getBool reads false in the same case.
      return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setDouble(Object o, double value)
    {
      values.put(o, Double.valueOf(value));
    }

    public double getDouble(Object o)
    {
      Object v = values.get(o);
      return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public void setBool(Object o, boolean value)
    {
      values.put(o, Boolean.valueOf(value));
    }

    public boolean getBool(Object o)
    {
      Object v = values.get(o);
      return v instanceof Boolean && ((Boolean) v).booleanValue();
    }
  }
}
