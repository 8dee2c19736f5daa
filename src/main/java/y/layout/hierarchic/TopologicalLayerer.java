package y.layout.hierarchic;

import y.algo.TopologicalSort;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;

/**
 * Assigns the layers by a longest path layering of the graph.
 * Cycles are broken by reversing the back edges of a depth first search.
 * Afterwards every edge that is no self-loop points from a lower to a higher
 * layer, and every node is placed on the layer just below its lowest
 * predecessor, the sources on the first layer.
 */
public class TopologicalLayerer implements Layerer
{

  /**
   * Creates a new instance of TopologicalLayerer.
   */
  public TopologicalLayerer()
  {
  }

  /**
   * Assigns each node a layer and reverses the edges closing a cycle.
   * @param reversed receives the edges that have been reversed.
   * @return the number of layers.
   */
  public int assignNodeLayer(LayoutGraph graph, NodeMap layer, YList reversed)
  {
    // in a depth first order only the back edges point upwards
    NodeList order = TopologicalSort.start(graph);
    // The layer map first holds each node's position in the order, so the edges reversed are
    // judged by that order. The loop below overwrites it.
    int index = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next())
    {
      layer.setInt(nc.node(), index++);
    }
    reversed.splice(EdgeReverser.reverseUpwardEdges(graph, layer));

    // longest path from the sources, predecessors come first in the order
    int layerCount = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      // A node with no in-edges, or only self-loops, lands on layer 0.
      int l = 0;
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        if (!e.isSelfLoop())
        {
          l = Math.max(l, layer.getInt(e.source()) + 1);
        }
      }
      layer.setInt(n, l);
      // The count is the highest layer plus one; an empty graph gives 0.
      layerCount = Math.max(layerCount, l + 1);
    }
    return layerCount;
  }

}
