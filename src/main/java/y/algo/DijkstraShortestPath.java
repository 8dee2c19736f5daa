package y.algo;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Finds shortest paths from a specified root node to all nodes
 * in a graph using Dijkstra's shortest-path algorithm.
 * The implementation allows only non-negative edge lengths.
 * By default the edges are treated as directed.
 **/
public class DijkstraShortestPath extends Algorithm
{
  private DSPEvent event = new DSPEvent();
  private boolean directedMode = true;

  public DijkstraShortestPath()
  {
  }

  /**
   * Sets whether paths through the graph should be directed (true) or undirected (false).
   * @see y.algo.Dfs#setDirectedMode
   */
  public void setDirectedMode(boolean b)
  {
    directedMode = b;
  }

  /**
   * Returns an edge list recording the shortest path from <tt>start</tt> to
   * <tt>dest</tt>. Only paths with edge lengths >= 0 may be passed. If
   * there is no path from <tt>start</tt> to <tt>dest</tt>, an empty edge list
   * is returned.
   */
  public EdgeList getShortestPath(Graph g, Node start, Node dest, DataProvider edgeLen)
  {
    // The returned map is disposed below; callers of start() own that map and must dispose it.
    NodeMap predEdge = start(g, start, edgeLen);
    EdgeList result = new EdgeList();

    Node c = dest;

    if (predEdge != null)
    {
      while (true)
      {
        // The walk follows predecessors back until a node has none. If dest is unreached or equals
        // start, the list stays empty. push prepends, so the edges run from start to dest.
        Edge e = (Edge) predEdge.get(c);
        if (e == null)
          break;

        result.push(e);
        // opposite also steps back correctly along edges traversed against their direction in
        // undirected mode.
        c = e.opposite(c);
      }
    }

    g.disposeNodeMap(predEdge);

    return result;
  }

  /**
   * Runs the algorithm. Only non-negative edge lengths may be used.
   * @param start      The root node, must not be <CODE>null</CODE>.
   * @param edgeLen    The length of the edges, must not be <CODE>null</CODE>.
   * @return           A node map holding for each node reached from start the last
   *                   edge of its shortest path.
   */
  public NodeMap start(Graph g, Node start, DataProvider edgeLen)
  {
    NodeMap dist = g.createNodeMap();
    NodeMap res = start(g, start, edgeLen, dist);
    g.disposeNodeMap(dist);
    return res;
  }

  /**
   * Runs the algorithm. Only non-negative edge lengths may be used.
   * This method allows to specify the NodeMap to use for <i>intermediate</i> data
   * values. This eventually leads to better memory performance.
   * @param start      The root node, must not be <CODE>null</CODE>.
   * @param edgeLen    The length of the edges, must not be <CODE>null</CODE>.
   * @param distance   A NodeMap for doubles to be allocated for the algorithm that is used for distance values.
   *                   Its value range must span the possible node distances. 
   * @return           A node map holding for each node reached from start the last
   *                   edge of its shortest path.
   */
  public NodeMap start(Graph g, Node start, DataProvider edgeLen, NodeMap distance)
  {
    NodeMap pred = g.createNodeMap();
    // The tree is ordered by current distances, so a node's distance must not change while it is
    // inside. Hence the delete before the update and the reinsert after it.
    AVLTree pq = new AVLTree(new DistComparator(distance));
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      // Double.MAX_VALUE stands for not yet reached.
      distance.setDouble(nc.node(), Double.MAX_VALUE);
    }
    distance.setDouble(start, 0);

    pq.insert(start);

    emit(event.initPhase(start));

    while (!pq.isEmpty())
    {
      Node min = (Node) pq.getMin();
      pq.delete(min);

      emit(event.pqExtract(min));

      // A minimum at infinity means every remaining node is unreachable.
      if (distance.getDouble(min) == Double.MAX_VALUE)
        break;

      for (EdgeCursor adj = directedMode ? min.outEdges() : min.edges(); adj.ok(); adj.next())
      {
        Edge e = adj.edge();
        Node target = e.opposite(min);

        // With non-negative lengths an extracted node never improves later, so edges back to
        // settled nodes fail here.
        if (distance.getDouble(min) + edgeLen.getDouble(e) < distance.getDouble(target))
        {
          if (pq.contains(target))
            pq.delete(target);
          distance.setDouble(target, distance.getDouble(min) + edgeLen.getDouble(e));
          // The event is emitted before pred is overwritten, so it carries the replaced edge, or
          // null on a node's first relaxation.
          emit(event.relaxSuccess(e, (Edge) pred.get(target), distance.getDouble(target)));

          pq.insert(target);

          pred.set(target, e);
        }
        else
        {
          emit(event.relaxFailure(e));
        }
      }

      emit(event.edgesTraversed(min));
    }

    emit(event.finished(start));

    return pred;
  }

  interface DSPEventConstants
  {
    public static final int INIT_PHASE = 0;
    public static final int RELAX_SUCCESS = 1;
    public static final int RELAX_FAILURE = 2;
    public static final int EDGES_TRAVERSED = 3;
    public static final int PQ_EXTRACT = 4;
    public static final int FINISHED = 5;
  }

  /**
   * One instance is mutated per step, and fields not set by a step keep earlier values.
   */
  public class DSPEvent implements AlgorithmEvent, DSPEventConstants
  {
    public Edge edge;
    public Edge oldPredEdge;
    public Node node;
    public double dist;
    public int type;

    public DSPEvent initPhase(Node start)
    {
      type = INIT_PHASE;
      node = start;
      return this;
    }

    public DSPEvent relaxSuccess(Edge edge, Edge oldPredEdge, double distance)
    {
      type = RELAX_SUCCESS;
      this.edge = edge;
      this.oldPredEdge = oldPredEdge;
      this.dist = distance;
      return this;
    }

    public DSPEvent relaxFailure(Edge edge)
    {
      type = RELAX_FAILURE;
      this.edge = edge;
      return this;
    }

    public DSPEvent edgesTraversed(Node v)
    {
      node = v;
      type = EDGES_TRAVERSED;
      return this;
    }

    public DSPEvent pqExtract(Node v)
    {
      type = PQ_EXTRACT;
      node = v;
      return this;
    }

    public DSPEvent finished(Node start)
    {
      type = FINISHED;
      node = start;
      return this;
    }
  }

  // compares two nodes according to their distances
  static class DistComparator implements Comparator
  {
    NodeMap distanceMap;

    DistComparator(NodeMap nm)
    {
      distanceMap = nm;
    }

    public int compare(Object node0, Object node1)
    {
      Node from = (Node) node0;
      Node to = (Node) node1;

      double fromDistance = distanceMap.getDouble(from);
      double toDistance = distanceMap.getDouble(to);

      // Ties are broken by node index so distinct nodes with equal distance never compare equal;
      // otherwise contains and delete in the tree could hit the wrong node.
      if (fromDistance == toDistance)
        return from.index() - to.index();

      if (fromDistance < toDistance)
        return -1;
      else
        return 1;
    }
  }
}
