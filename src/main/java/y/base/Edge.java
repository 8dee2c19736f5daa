package y.base;

import java.util.ArrayList;

/**
 * A directed edge of a {@link Graph}.
 */
public class Edge
{
  Graph graph;
  int index;
  Edge pred;
  Edge succ;
  Node source;
  Node target;

  /**
   * Creates the edge v-&gt;w and inserts it into the given graph.
   * In the out-list of v it is placed after the out-edge e1 of v if
   * d1 is 0, before it otherwise; a null e1 means the end of the list
   * for d1 0 and its start otherwise. e2 and d2 place it in the in-list
   * of w the same way.
   */
  protected Edge(Graph g, Node v, Edge e1, Node w, Edge e2, int d1, int d2)
  {
    source = v;
    target = w;
    // The graph sets the edge's graph and index before the adjacency lists get the edge.
    g.insertEdge(this);
    insertInto(v.outList, e1, d1);
    insertInto(w.inList, e2, d2);
  }

  private void insertInto(ArrayList list, Edge ref, int d)
  {
    // A reference edge not in the list is handled like a null reference with d 0, and the edge is
    // appended.
    int i = ref == null ? -1 : list.indexOf(ref);
    if (i < 0)
      list.add(d == 0 || ref != null ? list.size() : 0, this);
    else
      list.add(d == 0 ? i + 1 : i, this);
  }

  /**
   * The graph this edge belongs to, or null if it is hidden or removed.
   */
  public Graph getGraph()
  {
    return graph;
  }

  /**
   * Creates the equivalent edge v-&gt;w in the given graph.
   */
  public Edge createCopy(Graph g, Node v, Node w)
  {
    // The copy is appended to the end of both adjacency lists.
    return new Edge(g, v, null, w, null, 0, 0);
  }

  /**
   * Called by the graph after this edge has been put back into it.
   */
  protected void onReinsert()
  {
  }

  public Node source()
  {
    return source;
  }

  public Node target()
  {
    return target;
  }

  /** The end of this edge that is not v. */
  public Node opposite(Node v)
  {
    // For a node that is neither end, this returns the source.
    return v == source ? target : source;
  }

  /**
   * The index of this edge, between 0 and edgeCount()-1 of its graph.
   */
  public int index()
  {
    // After an edge has been hidden, indices are renumbered lazily here.
    if (graph != null && graph.edgesDirty)
      graph.renumberEdges();
    return index;
  }

  public boolean isSelfLoop()
  {
    return source == target;
  }

  public String toString()
  {
    return "[" + source + " -> " + target + "]";
  }
}
