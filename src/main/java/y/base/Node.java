package y.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A node of a directed {@link Graph}. It keeps its outgoing and its
 * incoming edges in order.
 */
public class Node
{
  Graph graph;
  int index;
  Node pred;
  Node succ;
  /**
   * Both lists hold Edge objects. A self-loop is in both lists.
   */
  ArrayList outList = new ArrayList();
  ArrayList inList = new ArrayList();

  /**
   * Creates a node and inserts it into the given graph.
   */
  protected Node(Graph g)
  {
    // The superclass constructor runs before a subclass's field initializers, so a subclass's
    // fields are still unset while insertNode runs.
    g.insertNode(this);
  }

  /**
   * The graph this node belongs to, or null if it is hidden or removed.
   */
  public Graph getGraph()
  {
    return graph;
  }

  /**
   * Creates the equivalent node in the given graph.
   */
  public Node createCopy(Graph g)
  {
    // Makes a plain Node in g. The copy gets none of this node's edges.
    return new Node(g);
  }

  /**
   * The index of this node, between 0 and nodeCount()-1 of its graph.
   */
  public int index()
  {
    // While the graph's nodesDirty flag is set, stored indices are stale, so all nodes are
    // renumbered before one is read. A node without a graph returns its last index.
    if (graph != null && graph.nodesDirty)
      graph.renumberNodes();
    return index;
  }

  /** The number of incident edges; a self-loop counts twice. */
  public int degree()
  {
    return outList.size() + inList.size();
  }

  public int inDegree()
  {
    return inList.size();
  }

  public int outDegree()
  {
    return outList.size();
  }

  /** The outgoing edges followed by the incoming ones. */
  public EdgeCursor edges()
  {
    // A copied snapshot: later edge changes don't alter this cursor, and edges that leave their
    // graph are passed over.
    ArrayList all = new ArrayList(outList);
    all.addAll(inList);
    return new GraphCursor(all.toArray(), null);
  }

  public EdgeCursor inEdges()
  {
    return new GraphCursor(inList.toArray(), null);
  }

  public EdgeCursor outEdges()
  {
    return new GraphCursor(outList.toArray(), null);
  }

  /** The opposite ends of {@link #edges()}. */
  public NodeCursor neighbors()
  {
    // Sized by degree(), which is out plus in. A self-loop puts this node in twice.
    Node[] a = new Node[degree()];
    int i = 0;
    for (int k = 0; k < outList.size(); k++)
      a[i++] = ((Edge) outList.get(k)).target;
    for (int k = 0; k < inList.size(); k++)
      a[i++] = ((Edge) inList.get(k)).source;
    return new GraphCursor(a, null);
  }

  /** The targets of the outgoing edges. */
  public NodeCursor successors()
  {
    Node[] a = new Node[outList.size()];
    for (int k = 0; k < a.length; k++)
      a[k] = ((Edge) outList.get(k)).target;
    return new GraphCursor(a, null);
  }

  /** The sources of the incoming edges. */
  public NodeCursor predecessors()
  {
    Node[] a = new Node[inList.size()];
    for (int k = 0; k < a.length; k++)
      a[k] = ((Edge) inList.get(k)).source;
    return new GraphCursor(a, null);
  }

  /** The first outgoing edge, or null. */
  public Edge firstOutEdge()
  {
    return outList.isEmpty() ? null : (Edge) outList.get(0);
  }

  /** The first incoming edge, or null. */
  public Edge firstInEdge()
  {
    return inList.isEmpty() ? null : (Edge) inList.get(0);
  }

  /** An edge from this node to w, or null. */
  public Edge getEdgeTo(Node w)
  {
    // Linear in the out-degree. Among parallel edges, the first in out order wins.
    for (int k = 0; k < outList.size(); k++) {
      Edge e = (Edge) outList.get(k);
      if (e.target == w)
        return e;
    }
    return null;
  }

  /** An edge between this node and w in either direction, or null. */
  public Edge getEdge(Node w)
  {
    Edge e = getEdgeTo(w);
    // An outgoing edge is preferred. For w == this, a self-loop is found through outList.
    return e != null ? e : w.getEdgeTo(this);
  }

  /** Orders the outgoing edges by the comparator, which compares edges. */
  public void sortOutEdges(Comparator c)
  {
    // Collections.sort is stable, so edges that compare equal keep their order.
    Collections.sort(outList, c);
  }

  /** Orders the incoming edges by the comparator, which compares edges. */
  public void sortInEdges(Comparator c)
  {
    Collections.sort(inList, c);
  }

  public String toString()
  {
    return "#" + index();
  }
}
