package y.algo;

import java.awt.Color;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Test if the nodes of the input Graph can be partitioned into two disjoint subsets
 * where each edge connects two nodes from different subsets.
 * The algorithm computes a node-coloring which has the above property.
 * <ol><li>The algorithm does not operate on directed edges, 
 * it uses them as undirected edges.</li>
 * <li>A graph containing a self-loop is not bipartite.</li></ol>
 */
public class BipartitionTool
{
  /**
   * Constant to color one set of nodes. 
   */
  public static final Object RED = Color.red;
  
  /**
   * Constant to color the other set of nodes. 
   */
  public static final Object BLUE = Color.blue;
    
  /**
   * Returns whether the input Graph <tt>graph</tt> is bipartite. 
   * @param graph the graph to examine
   * @return true if the graph is bipartite and can be partitioned into two 
   * disjoint subsets, false otherwise.
   */
  public static boolean isBipartite(Graph graph)
  {
    NodeMap bipart = graph.createNodeMap();
    boolean result = getBipartition(graph, bipart);
    graph.disposeNodeMap(bipart);
    return result;
  }
  
  /**
   * Partitions nodes in the input Graph <tt>graph</tt> by assigning each
   * node to one of the two disjoint sets.
   * @param graph the input to examine
   * @param nodesColored must map every node in the Graph to <code>null</code>
   * when getBipartition is called. Upon return the values can 
   * be either {@link #RED} or {@link #BLUE}. 
   * @return whether the input Graph <tt>graph</tt> is bipartite. When 
   * this method returns, every node of the input Graph <tt>graph</tt>
   * has color RED or BLUE.
   */
  public static boolean getBipartition(Graph graph, NodeMap nodesColored)
  {
    InnerDfs dfs = new InnerDfs(nodesColored);
    dfs.start(graph);
    // success stays false after the first conflict, but the search still runs to the end, so every
    // reached node gets a color.
    return dfs.success;
  }

  static class InnerDfs extends Dfs
  {
    boolean success = true;
    NodeMap map;

    InnerDfs(NodeMap map)
    {
      this.map = map;
    }

    public void preVisit(Node v, int i)
    {
      // Only a new DFS root is still uncolored here, because preTraverse colors a tree edge's
      // target before it is visited; roots always start RED.
      if(map.get(v) == null)
      {
        map.set(v, RED);
      }
    }

    public void preTraverse(Edge e, Node to, boolean firstTraversal)
    {
      // For a self-loop, from equals to, so the equal-color test below rejects it.
      Node from = e.opposite(to);
      
      if(map.get(to) == null)
      {
        // to node not yet visited:
        map.set(to, map.get(from) == RED ? BLUE : RED);
      }
      else if(map.get(to) == map.get(from))
      {
        // the opposite node has the same color as 
        // the current target node (or we found a selfloop): 
        success = false;
      }
    }
  }
}
