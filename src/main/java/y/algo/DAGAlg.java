package y.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.EdgeMapHandler;

/**
 * DAG algorithm implementations.
 * This class offers algorithm implementations for directed acyclic graphs.
 */
public class DAGAlg
{
  /**
   * Computes the longest distances from <tt>root</tt> to the nodes of a DAG.
   * Only edges with <tt>src.getBool(e) == true</tt> are used; their lengths are
   * taken from <tt>elen</tt>. The distances are stored in <tt>dist</tt>,
   * nodes not reached keep the value -100.
   */
  public static void longestPath(Graph g,Node root,EdgeMap elen,NodeMap dist,EdgeMap src)
  {
    // In topological order each node's distance is final before its out-edges are relaxed; this
    // needs an acyclic graph.
    NodeList tsList = TopologicalSort.start(g);
    for(NodeCursor nc = tsList.nodes();nc.ok();nc.next())
    {         
      // -100 marks a node as unreached, so a node whose real distance is exactly -100 is treated
      // as unreached too.
      dist.setDouble(nc.node(),-100);
    }
    dist.setDouble(root,0);
  
    for(NodeCursor nc = tsList.nodes();nc.ok();nc.next())
    {
      Node i = nc.node();
      double di = dist.getDouble(i);
      for(EdgeCursor ec = i.outEdges();ec.ok();ec.next())
      {
        Edge e =ec.edge();
        
        // Only reached nodes pass distances on, so nodes before root in the order keep -100.
        if(src.getBool(e) && di != -100)
        {
        
          if(di + elen.getDouble(e) > dist.getDouble(e.target()))
          {
            dist.setDouble(e.target(),di + elen.getDouble(e));      
          }
        }
      }
    }
  }

  /**
   * Computes a longest path in a DAG.
   * Every edge has length 1.
   *
   * @return The edges of a longest path in the graph.
   */
  public static EdgeList getLongestPath(Graph g)
  {
    return getLongestPath(g, new EdgeMapHandler()
    {
      public int getInt(Object o)
      {
        return 1;
      }
    });
  }
  
  /**
   * Computes a longest path in a DAG.
   * Computes a longest path of a directed graph with arc lengths given by provider.<br> 
   *
   * @return The edges of a longest path in the graph.
   * @param g The input graph to work on.
   * @param provider Arc lengths.
   */
  public static EdgeList getLongestPath(Graph g, DataProvider provider)
  {
    // A helper source and sink are added to the caller's graph and removed again before returning.
    Node source = g.createNode();
    Node sink = g.createNode();
    
    NodeMap predEdge = g.createNodeMap();
    NodeMap dist = g.createNodeMap();
    // Lengths are copied as ints before the helper edges exist, so the provider is asked only
    // about original edges.
    EdgeMap len = g.createEdgeMap();
    
    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next())
    {
      len.setInt(ec.edge(), provider.getInt(ec.edge()));
    }

    // -1 lies below any distance over non-negative lengths, so the first relaxation from the
    // source always wins.
    dist.setInt(sink, -1);

    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      if(n != source && n != sink)
      {
        dist.setInt(n, -1);

        // Every node without in-edges hangs off the source and every node without out-edges feeds
        // the sink, so each maximal path runs source to sink. An isolated node gets both edges.
        if(n.inDegree() == 0)
          len.setInt(g.createEdge(source, n), 0);
        
        if(n.outDegree() == 0)
          len.setInt(g.createEdge(n, sink), 0);
      }
    }
    
    NodeList nodeList = TopologicalSort.start(g);

    Edge e;
    Node v, w;
    int a, b;

    while(!nodeList.isEmpty())
    {
      v = nodeList.popNode();
      a = dist.getInt(v);

      for(EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
      {
        e = ec.edge();
        w = e.target();
        b = dist.getInt(w);

        // The strict test keeps the first predecessor found when lengths tie.
        if(a + len.getInt(e) > b)
        {
          dist.setInt(w, a + len.getInt(e));
          predEdge.set(w, e);
        }
      }
    }
    EdgeList result = new EdgeList();
    
    // the edges to the artificial sink and from the artificial source are not part of the result
    e = (Edge) predEdge.get(sink);
    // With no original nodes the sink has no in-edge, so predEdge holds null for it and the walk
    // is skipped.
    v = e == null ? source : e.source(); // no edge to the sink in a graph without nodes
    // The walk goes back from the last real node and stops at the source's edge. For
    // source->a->b->sink it yields [a->b], and for a single node it yields nothing.
    while(v != source)
    {
      e = (Edge) predEdge.get(v);
      if(e.source() == source)
        break;
      result.addFirst(e);
      v = e.source();
    }
    
    g.removeNode(source);
    g.removeNode(sink);
    
    g.disposeNodeMap(dist);
    g.disposeNodeMap(predEdge);
    g.disposeEdgeMap(len);

    return result;
  }

  /**
   * Tests for the existence of a directed <i>strong</i> path in a DAG.
   * Tests whether there is a <i>strong</i> directed path from <tt>start</tt> to
   * <tt>finish</tt>, i.e. a path on which only edges have getBool(crossableEdges) = true.
   *
   * @param  crossableEdges  the EdgeMap to check for "edge crossable" property. If <tt>e</tt> is a Edge
   *                    the getBool(<tt>e</tt>)-method must return <tt>true</tt> if you can cross this edge.
   * @param  topologicallySortedNodes  A list containing all <tt>nodes</tt> of <tt>g</tt> sorted by a
   *                    {@link TopologicalSort}. Passing the sorted list allows
   *                    calling this method with the same list again and again without sorting in each call.<br>
   *                    @param g The input graph.
   * @param  finish  The node to find a path to.
   * @param  start  The node to start the path at.
   */
  public static boolean strongPath(Graph g, NodeList topologicallySortedNodes, Node start, Node finish, EdgeMap crossableEdges)
  {
    NodeMap canStartAt = g.createNodeMap();

    //mark the nodes reachable from start via crossable edges,
    //stopping once the finish node is reached in topological order
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      canStartAt.setBool(nc.node(), false);
    }
    canStartAt.setBool(start, true);

    for(NodeCursor nc = topologicallySortedNodes.nodes(); nc.ok(); nc.next())
    {
      Node x = nc.node();

      // Nodes after finish in topological order cannot lead to it, and finish need not be
      // expanded. If start comes after finish, the result is false unless they are the same node.
      if(x.equals(finish))
        break;

      // Reachability is final here because all predecessors of x come earlier in the list.
      if(canStartAt.getBool(x))
      {
        for(EdgeCursor ec = x.outEdges(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          if(crossableEdges.getBool(e))
            canStartAt.setBool(e.target(), true);
        }
      }
    }
    boolean result = canStartAt.getBool(finish); // finish already reached?
    g.disposeNodeMap(canStartAt);
    return result;
  }
}
