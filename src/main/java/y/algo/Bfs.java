package y.algo;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;

/**
 * A breadth first search.
 * The edges of the graph are traversed undirected.
 */
public class Bfs
{
  /**
   * Divides the nodes of a graph in BFS layers.
   * The resulting list of node lists contains in the list at index 0 
   * the nodes in the starting list, at index 1 the nearest neighbors 
   * of those nodes, and so on.
   * 
   * @param graph The graph to work on.
   * @param startingNodes The list of nodes to start from.
   * @return The list of node lists as described above.
   */
  public YList getLayers(Graph graph, NodeList startingNodes)
  {
    // The map is created here and disposed before returning, so the layer numbers it holds are not
    // visible to the caller.
    NodeMap visit = graph.createNodeMap();
    YList result = getLayers(graph, startingNodes, visit);
    graph.disposeNodeMap(visit);
    return result;
  }
  
  /**
   * Divides the nodes of a graph in BFS layers.
   * The resulting list of node lists contains in the list at index 0 
   * the nodes specified in the DataProvider with "true" flag, 
   * at index 1 the nearest neighbors 
   * of those nodes, and so on.
   *
   * @param graph The graph to work on.
   * @param layer0 A DataProvider specifying the starting nodes.
   * @return A list of node lists as described above.
   */
  public YList getLayers(Graph graph, DataProvider layer0)
  {
    // Starting nodes are collected in the order of graph.nodes(), not in any order the provider
    // suggests.
    return getLayers(graph, createNodeList(graph, layer0));
  }

  /**
   * Divides the nodes of a graph in BFS layers.
   * The resulting list of node lists contains in the list at index 0
   * the nodes specified in the DataProvider with "true" flag,
   * at index 1 the nearest neighbors
   * of those nodes, and so on.
   *
   * @param graph The graph to work on.
   * @param layer0 A DataProvider specifying the starting nodes.
   * @param visit The node visitor map. Every non-null value in this map means as much as
   *              that the corresponding node is visited!
   * @return   A list of node lists as described above.
   */
  public YList getLayers(Graph graph, DataProvider layer0, NodeMap visit)
  {
    return getLayers(graph, createNodeList(graph, layer0), visit);
  }
    
  /**
   * Divides the nodes of a graph in BFS layers.
   * The resulting list of node lists contains in the list at index 0
   * the nodes in the starting list, at index 1 the nearest neighbors
   * of those nodes, and so on.
   *
   * @param graph The graph to work on.
   * @param startingNodes The list of nodes to start from.
   * @param visit The node visitor map. Every non-null value in this map means as much as
   *              that the corresponding node is visited!
   * @return The list of node lists as described above.
   */
  public YList getLayers(Graph graph, NodeList startingNodes, NodeMap visit)
  {
    YList result = new YList();

    // An empty graph returns an empty list and leaves the visit map untouched.
    if(graph.isEmpty())
    {
      return result;
    }
    else
    {
      NodeList currentLayer = new NodeList();

      int layerNumber = 0;

      // Every prior value in the caller's map is cleared first, because any non-null value would
      // count as already visited.
      for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
      {
        visit.set(nc.node(), null);
      }

      for(NodeCursor snc = startingNodes.nodes(); snc.ok(); snc.next())
      {
        Node start = snc.node();
        // Each value stored is the node's layer index: starting nodes get 0, their unvisited
        // neighbors 1, and so on.
        visit.setInt(start, layerNumber);
        currentLayer.addLast(start);
      }

      while(!currentLayer.isEmpty())
      {
        // The finished layer is kept under the name nextLayer, while currentLayer starts
        // collecting the following layer.
        NodeList nextLayer = currentLayer;
        currentLayer = new NodeList();
        // A layer is added only when it is non-empty, so the result never ends with an empty list,
        // and an empty starting list gives an empty result.
        result.addLast(nextLayer);

        layerNumber++;

        for(NodeCursor nc = nextLayer.nodes(); nc.ok(); nc.next())
        {
          Node v = nc.node();

          for(NodeCursor ncc = v.neighbors(); ncc.ok(); ncc.next())
          {
            Node w = ncc.node();

            // Marking the node before queueing it means a node reached from several nodes of the
            // same layer joins that layer only once.
            if(visit.get(w) == null)
            {
              visit.setInt(w, layerNumber);
              currentLayer.addLast(w);
            }
          }
        }
      }

      return result;
    }
  }

  private static NodeList createNodeList(Graph g, DataProvider dp)
  {
    NodeList list = new NodeList();
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      if(dp.getBool(nc.node()))
      {
        list.addLast(nc.node());
      }
    }
    return list;
  }
}
