package y.algo;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Computes the minimal spanning tree of an undirected graph using
 * Prim's algorithm.
 * Algorithm to construct a minimal spanning tree which forms a tree
 * T = (V, E') such that the sum of weights of the edges in E' is minimal.
 * Uses an AVLTree internally for efficient sorting of edges. <br>
 * @see y.base.Graph
 */
public class PrimMST extends Algorithm {

  /**
   * Stored in a field so the anonymous comparator can read the weights.
   */
  private EdgeMap W;
  /**
   * One event object is reused and mutated for every emit.
   */
  private PMSTEvent event = new PMSTEvent();
  /**
   * Prim's algorithm.
   * @param g the graph
   * @param start the start node
   * @param weight a map storing the costs of the edges
   * @return an EdgeMap with the computed tree edges set to
   * true. The EdgeMap has to be disposed by the caller.
   */
  public EdgeMap start(Graph g, Node start, EdgeMap weight) {
    // Only tree edges in the component of start are set to true; the caller must dispose E.
    EdgeMap E = g.createEdgeMap();
    W = weight;
    NodeMap visited = g.createNodeMap(); // already visited
    event.visited = visited;
    event.tree = E;
    // Q is our set of possible edges, ordered by weight.
    // Repeatedly take the edge (u,v) with the minimum W[u,v]
    // where v is visited and u is not, and add u to visited.
    AVLTree Q = new AVLTree( new Comparator(){
      public int compare( Object a, Object b ) {
        Edge e1 = (Edge)a, e2 = (Edge)b;
        double wa = W.getDouble(e1), wb = W.getDouble(e2);
        // Ties are broken by hashCode so that two distinct edges of equal weight are not treated
        // as one entry.
        if( wa == wb )
          return e1.hashCode()-e2.hashCode();
        else return wa < wb ? -1 : 1;
      }
    } );
    visited.setBool(start, true);
    emit(event.init(start));
    for(EdgeCursor ec = start.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // if neighbour is not visited (we might have selfloops):
      if(!visited.getBool(e.opposite(start))) {
        // add all related edges of these neighbours to the priority queue
        Q.insert(e);
        emit(event.newPossible(e));
      }
    }
    for(; !Q.isEmpty();) {
      Edge e = (Edge)Q.getMin();
      emit(event.extract(e));
      // Exactly one end of e is visited; near is the end that is not.
      Node near = e.source();
      // if the source node is already visited take the other end
      if(visited.getBool(near)) near = e.target();
      emit(event.useEdge(e,near));
      visited.setBool(near, true);
      // add edge to minimum spanning tree
      E.setBool(e, true);
      // Edges whose other end is already visited are removed from Q. e is one of them, so it
      // leaves Q here and the loop ends once every reachable node is visited.
      for(EdgeCursor ec = near.edges(); ec.ok(); ec.next()) {
        Edge ne = ec.edge();
        if(!visited.getBool(ne.opposite(near))) {
          // neighbours edge was not already added
          Q.insert(ne);
          emit(event.newPossible(ne));
        }
        else {
          // this edge connects 2 already added nodes which makes it possible
          // that this edge appears in Q, so we have to remove it. This can
          // occur in a later phase of the algorith
          // when we went from one side to another. Remember that we have
          // undirected edges an by this we should not ignore more than once
          // the edges from the active node to each node.
          Q.delete(ne);
          emit(event.clearPossible(ne));
        }
      }
    }
    emit(event.finish());
    // After this, event.visited refers to a disposed map.
    g.disposeNodeMap(visited);
    return E;
  }
  
  interface PMSTEventConstants {
    public final static int INIT    = 0;
    public final static int MARK_POSSIBLE   = 1;
    public final static int ADD_NEW_EDGE   = 2;
    public final static int FINISHED   = 3;
    public final static int NEW_POSSIBLE   = 4;
    public final static int CLEAR_POSSIBLE   = 5;
    public final static int EXTRACT_NOW   = 6;
  }
  public class PMSTEvent implements AlgorithmEvent, PMSTEventConstants {
    public NodeMap visited=null;
    public EdgeMap tree=null;
    public Edge edge=null;
    public Node node=null;
    public int type;
    public PMSTEvent init(Node start) {
      type = INIT;
      node = start;
      return this;
    }
    public PMSTEvent extract(Edge e) {
      type = EXTRACT_NOW;
      edge = e;
      return this;
    }
    public PMSTEvent newPossible(Edge e) {
      type = NEW_POSSIBLE;
      edge = e;
      return this;
    }
    public PMSTEvent clearPossible(Edge e) {
      type = CLEAR_POSSIBLE;
      edge = e;
      return this;
    }
    public PMSTEvent markPossible() {
      type = MARK_POSSIBLE;
      return this;
    }
    public PMSTEvent useEdge(Edge e, Node n) {
      type = ADD_NEW_EDGE;
      edge = e;
      node = n;
      return this;
    }
    public PMSTEvent finish() {
      type = FINISHED;
      return this;
    }
  }
}
