package y.layout.hierarchic;

import y.algo.Bfs;
import y.algo.TreeTool;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;

/**
 * Computes a ranking of the directed graph, providing a requested start node
 * in topmost rank. All edges point downwards afterwards.
 * Run the algorithm on the whole layout graph or on a single connected component, depending
 * on the value of {@link #CORE_NODES CORE_NODES}
 * with nodes as value that should be placed in the upper most rank.
 */
public class BFSLayerer implements Layerer
{
  /**
   * DataProvider key for defining the core nodes for the connected component
   * to be ranked/layered.
   * The core nodes will be placed on the first layer.
   * This is a node map.
   */
  public static final Object CORE_NODES = new Object();

  /* (non-Javadoc)
   * @see y.layout.hierarchic.Layerer#assignNodeLayer(y.layout.LayoutGraph, y.base.NodeMap, y.base.YList)
   */
  public int assignNodeLayer(LayoutGraph graph, NodeMap layerMap, YList reversedEdges)
  {
    final Bfs bfs = new Bfs();
    final YList list;
    final DataProvider coreProvider = graph.getDataProvider(CORE_NODES);
    // Nodes marked by CORE_NODES form the first layer; without it the BFS starts from the single
    // node TreeTool.getRoot returns.
    if (coreProvider != null)
    {
      list = bfs.getLayers(graph, coreProvider, layerMap);
    }
    else
    {
      final NodeList coreNodeList = new NodeList();
      coreNodeList.add(TreeTool.getRoot(graph));
      list = bfs.getLayers(graph, coreNodeList, layerMap);
    }

    // Earlier contents are discarded so the list holds only edges reversed here.
    reversedEdges.clear();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      // Only edges into a lower-numbered layer are reversed, each recorded before reversal; edges
      // within one layer keep their direction.
      if (layerMap.getInt(edge.source()) > layerMap.getInt(edge.target()))
      {
        reversedEdges.push(edge);
        graph.reverseEdge(edge);
      }
    }

    // One layer per BFS level.
    return list.size();
  }
}
