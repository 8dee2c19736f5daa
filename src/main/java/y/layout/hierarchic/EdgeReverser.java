package y.layout.hierarchic;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.NodeMap;

/**
 * Reverses the edges of a graph that point from a higher to a lower layer.
 */
public class EdgeReverser {

  /**
   * Reverses in place each edge whose source layer is greater than its target layer and returns
   * those edges in a list. Edges between equal layers are left as they are.
   */
  static public EdgeList reverseUpwardEdges(Graph g, NodeMap layer) {
    EdgeList reversedEdges = new EdgeList();
    EdgeCursor ec = g.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (layer.getInt(e.source()) > layer.getInt(e.target())) {
        g.reverseEdge(e);
        reversedEdges.push(e);
      }
      ec.next();
    }
    return reversedEdges;
  }
}
