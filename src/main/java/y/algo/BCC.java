package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * Biconnected components of an undirected graph.
 * A biconnected component (block) is a maximal set of edges in which every
 * two edges lie on a common simple cycle, or a single edge that lies on no cycle.
 * Self loops belong to no component.
 */
public class BCC
{
  public BCC()
  {
  }

  /**
   * Computes the biconnected components of the graph, which is treated as undirected.
   * @return a list of {@link EdgeList}s, one per biconnected component.
   */
  public YList getBCCs(Graph g)
  {
    final YList result = new YList();
    final NodeMap dfsNum = g.createNodeMap();
    final NodeMap low = g.createNodeMap();
    final EdgeList stack = new EdgeList();

    new Dfs()
    {
      protected void preVisit(Node v, int index)
      {
        dfsNum.setInt(v, index);
        low.setInt(v, index);
      }

      protected void preTraverse(Edge e, Node w, boolean firstVisit)
      {
        // Self loops are never pushed, so they join no block.
        if (e.isSelfLoop())
          return;
        stack.push(e);
        // A non-tree edge reaches a node already visited and may lower v's low value to that
        // node's DFS number.
        if (!firstVisit)
        {
          Node v = e.opposite(w);
          low.setInt(v, Math.min(low.getInt(v), dfsNum.getInt(w)));
        }
      }

      protected void postTraverse(Edge e, Node w)
      {
        Node v = e.opposite(w);
        // No edge from w's subtree reaches above v. The edges pushed since e then form one block.
        if (low.getInt(w) >= dfsNum.getInt(v))
        {
          // v separates the edges above e on the stack: they form a block
          EdgeList block = new EdgeList();
          Edge top;
          do
          {
            top = stack.popEdge();
            block.add(top);
          }
          while (top != e);
          result.add(block);
        }
        // This carries w's low value up to its parent after w's subtree is done.
        low.setInt(v, Math.min(low.getInt(v), low.getInt(w)));
      }
    }.start(g);

    g.disposeNodeMap(dfsNum);
    g.disposeNodeMap(low);
    return result;
  }

  /**
   * Adds edges to a connected graph so that it becomes biconnected.
   * At each articulation node, one neighbour from each of its blocks is
   * joined to a neighbour from the next one by a new edge.
   * Graphs with less than three nodes are left as they are.
   * @return the added edges.
   */
  public static EdgeList makeBiconnected(Graph g)
  {
    EdgeList added = new EdgeList();
    // With fewer than three nodes, nothing is added.
    if (g.nodeCount() < 3)
      return added;

    // for each node, one neighbour per block the node belongs to
    NodeMap lastBlock = g.createNodeMap();
    NodeMap neighbours = g.createNodeMap();
    int b = 0;
    for (YCursor yc = new BCC().getBCCs(g).cursor(); yc.ok(); yc.next())
    {
      // Block numbers start at 1, since a node not yet seen reads 0 from lastBlock.
      ++b;
      for (EdgeCursor ec = ((EdgeList) yc.current()).edges(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        addNeighbour(e.source(), e.target(), b, lastBlock, neighbours);
        addNeighbour(e.target(), e.source(), b, lastBlock, neighbours);
      }
    }

    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      NodeList nl = (NodeList) neighbours.get(nc.node());
      // Consecutive neighbours are joined. A node in k blocks gets k - 1 new edges, for example
      // neighbours a, b, c give a-b and b-c.
      for (ListCell c = (nl != null) ? nl.firstCell() : null; c != null && c.succ() != null; c = c.succ())
        added.add(g.createEdge((Node) c.getInfo(), (Node) c.succ().getInfo()));
    }

    g.disposeNodeMap(lastBlock);
    g.disposeNodeMap(neighbours);
    return added;
  }

  private static void addNeighbour(Node v, Node w, int block, NodeMap lastBlock, NodeMap neighbours)
  {
    // A block's edges arrive together, so comparing with the last block number keeps one neighbour
    // per block.
    if (lastBlock.getInt(v) != block)
    {
      lastBlock.setInt(v, block);
      NodeList nl = (NodeList) neighbours.get(v);
      if (nl == null)
        neighbours.set(v, nl = new NodeList());
      nl.add(w);
    }
  }
}
