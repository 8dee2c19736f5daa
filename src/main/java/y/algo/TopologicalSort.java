package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;

/**
 * This class can be used to get a topological order of all
 * nodes that are contained in a given graph.
 *
 */
public class TopologicalSort
{
  // three states indicate the status of a node during the search:
  private static final Object WHITE = null;  // not yet visited
  private static final Object GRAY = new Object(); // visited and not yet finished
  private static final Object BLACK = new Object(); // visited and finished
  
  /**
   * Returns the nodes in reverse DFS postorder. The search starts at the first node with in-degree
   * 0, or at the first node if there is none. An empty graph gives an empty list.
   */
  public static NodeList start(final Graph graph)
  {
    final NodeList order = new NodeList();
    
    if (graph.nodeCount() > 0)
    {
      // choose first node
      Node start = graph.firstNode();
      NodeCursor nc = graph.nodes();
      while (nc.ok())
      {
        if (nc.node().inDegree() == 0)
        {
          start = nc.node();
          break;
        }
        nc.next();
      }
  
      Dfs dfs = new Dfs()
      {
        protected void postVisit(Node n, int dfsNumber, int comp)
        {
          order.addFirst(n);
        }
      };
      dfs.setDirectedMode(true);
      dfs.start(graph, start);
      return order;
      
    }
    else
    {
      return order;
    }
  }
  
  /**
   * Numbers follow the order of start, beginning at 0.
   */
  public static NodeMap getTopNumbers(Graph g)
  {
    NodeMap top = g.createNodeMap();
    NodeList order = start(g);
    
    int num = 0;
    NodeCursor nc = order.nodes();
    while (nc.ok())
    {
      top.setInt(nc.node(), num++);
      nc.next();
    }
  
    return top;
  }
  
  
  public static NodeList getOrder(Graph graph)
  {
    return getOrder(graph, null);
  }
  
  public static NodeMap getOrderNumbers(Graph g)
  {
    NodeMap ordinals = g.createNodeMap();
    NodeList topologicalOrder = getOrder(g);
    int num = 0;
    NodeCursor nc = topologicalOrder.nodes();
    while (nc.ok())
    {
      ordinals.setInt(nc.node(), num++);
      nc.next();
    }
    return ordinals; 
  }
  
  /**
   * Iterative DFS from every node with no entering edge. If edges is given, only edges it maps to
   * true count. Nodes reachable only through a cycle never enter the order.
   */
  public static NodeList getOrder(Graph graph, EdgeMap edges)
  {
    // Used as a stack.
    YList openList = new NodeList();
    NodeList order = new NodeList();
    NodeMap nodeState = graph.createNodeMap();
    
    NodeCursor nc = graph.nodes();
    
    while (nc.ok())
    {
      Node n = nc.node();
      
      int inDeg = 0;
      if (edges != null)
      {
	      // compute in degree of n
	      EdgeCursor ec = n.inEdges(); 
	      while (ec.ok())
	      {
	        if (edges.getBool(ec.edge()))
	          inDeg++;
	        ec.next();
	      }
      }
      else
      {
	      inDeg = n.inDegree();
      }
      
      if (inDeg == 0)
      {
        // immediately push onto openList if there is no edge entering n
        openList.push(n);
        
        // DFS
        while (! openList.isEmpty())
        {
          // node visited but not finished
          Node act = (Node) openList.pop();
          // A gray node popped again has all its descendants finished, so prepending it keeps the
          // order topological.
          if (nodeState.get(act) == GRAY)
          {
            nodeState.set(act,BLACK);
            order.addFirst(act);
          } 
          else if (nodeState.get(act) == WHITE)
          {
            // Pushed back below its children, so it is popped again only after they are finished.
            nodeState.set(act,GRAY);
            // add again so that we can finish it later
            openList.push(act);
            // add all targets that have not yet been visited
            EdgeCursor ec = act.outEdges();
            while (ec.ok())
            {
              Edge edge = ec.edge();
              if (edges == null || edges.getBool(edge))
              {
	              Node target = edge.target();
	              // A node can be pushed several times while white. Stale copies pop as black and
	              // are skipped.
	              if (nodeState.get(target) == WHITE)
	              {
	                openList.push(target);
	              }
              }
              ec.next();
            }
          }
        }
      }
      nc.next();
    }
    graph.disposeNodeMap(nodeState);
    return order;
  }
}
