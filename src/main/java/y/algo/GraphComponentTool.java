package y.algo;

import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * Graph component tools.
 * Supports grouping of nodes into components and merging of
 * components into one Graph.
 * In addition this class provides methods to check whether 
 * a Graph is connected, and to make it connected.
 * The Graph is traversed undirected.
 */
public class GraphComponentTool
{
  /**
   * Test for connectivity.
   * The method returns <code>true</code> if the
   * graph is a connected graph. Note that the
   * empty graph is connected by definiton.
   */
  public static boolean isConnected(Graph g)
  {
    // use a DFS to count the number of components
    return getComponentNodes(g).size() <= 1;
  }

  /**
   * Divide a graph into its components.
   * The method returns a list of {@link y.base.Graph Graph}
   * instances. Each <code>Graph</code> instance represents
   * one component of <code>g</code>.
   */
  public static YList splitGraph(Graph g)
  {
    YList components = new YList();
    // The components are computed once before any nodes leave g, and g ends up without them.
    for (YCursor yc = getComponentNodes(g).cursor(); yc.ok(); yc.next())
    {
      Graph ng = g.createGraph();
      g.moveSubGraph((NodeList) yc.current(), ng);
      components.addLast(ng);
    }
    return components;
  }

  /**
   * Compute the components of the graph.
   * @return the result will contain a list of NodeList elements. Each
   * element in the list contains the Nodes of one connected
   * component.
   */
  public static YList getComponentNodes(Graph g)
  {
    final YList components = new YList();
    if (g.nodeCount() > 0)
    {
      // The first list is opened here because Dfs does not call lookFurther for its first root;
      // each later root opens a new list before its preVisit.
      components.addLast(new NodeList());
      new Dfs()
      {
        public void lookFurther(Node node)
        {
          components.addLast(new NodeList());
        }

        public void preVisit(Node node, int dfsNum)
        {
          ((NodeList) components.last()).addLast(node);
        }
      }.start(g);
    }

    return components;
  }

  /**
   * Marks each component with a different number.
   * The NodeMap <code>da</code> will be used and filled with values in
   * the range [0, ..., components-1].
   * <br/>
   * @return the number of components found.
   */
  public static int markComponentNodes(Graph g, NodeMap da)
  {
    if (!g.isEmpty())
    {
      // A fresh instance per call starts count at 0, and each later root raises it, so the marks
      // run 0 to count.
      MyMarkDfs mdf = new MyMarkDfs(da);
      mdf.start(g);
      // For example, three components give marks 0, 1 and 2 and a return value of 3.
      return mdf.count + 1;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Merge components into one graph.
   * All components that are contained in <code>components</code>
   * will be moved to the Graph <code>dest</code>.
   */
  public static void mergeGraphs(YList components, Graph dest)
  {
    for (YCursor yc = components.cursor(); yc.ok(); yc.next())
    {
      Graph ng = (Graph) yc.current();
      // The nodes are copied into a list first, because moving them changes ng's own node set.
      ng.moveSubGraph(new NodeList(ng.nodes()), dest);
    }
  }

  /**
   * Make this graph connected.
   * If the graph consists of multiple components this method will
   * insert edges between the first node of component i and
   * component i plus one.
   * This method returns the list of newly created edges.
   */
  public static EdgeList makeConnected(Graph g)
  {
    EdgeList el = new EdgeList();
    YList components = getComponentNodes(g);

    if (components.size() > 1)
    {
      // The first node of each list is that component's DFS root. k components give k-1 chaining
      // edges, and a connected or empty graph gives none.
      Node first = ((NodeList) components.pop()).firstNode();
      while (!components.isEmpty())
      {
        Node next = ((NodeList) components.pop()).firstNode();
        // push prepends, so the returned edges are in reverse creation order.
        el.push(g.createEdge(first, next));
        first = next;
      }
    }
    return el;
  }

  static class MyMarkDfs extends Dfs
  {
    int count = 0;
    NodeMap da;

    public MyMarkDfs(NodeMap da)
    {
      this.da = da;
    }

    public void init()
    {
      count = 0;
    }

    public void lookFurther(Node node)
    {
      ++count;
    }

    public void preVisit(Node v, int i)
    {
      da.setInt(v, count);
    }
  }
}
