/*
 * Sets the selection state of nodes together with the bends of their self-loops, so a node and its
 * loops change state as one unit in the Graph2D.
 */
package y.view;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Helper class for selecting and deselecting nodes together with
 * the bends of their self-loops.
 */
class Selector
{
  /**
   * Selects every node of the graph, each with all of its self-loop bends.
   */
  public static void selectNodesAndSelfLoopBends(Graph2D graph)
  {
    NodeCursor nc = graph.nodes();
    for (; nc.ok(); nc.next())
    {
      Node n = nc.node();
      selectNodeAndSelfLoopBends(graph, n);
    }
  }

  public static void selectNodeAndSelfLoopBends(Graph2D graph, Node n)
  {
    graph.setSelected(n, true);
    // A self-loop is an out edge of its own node, so scanning the out edges reaches each loop of
    // n.
    EdgeCursor ec = n.outEdges();
    for (; ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      if (e.isSelfLoop())
      {
        EdgeRealizer er = graph.getRealizer(e);
        BendCursor bc = er.bends();
        for (; bc.ok(); bc.next())
        {
          bc.bend().setSelected(true);
        }
      }
    }
  }

  /**
   * Mirror of selectNodeAndSelfLoopBends; bends of other edges keep their state.
   */
  public static void deselectNodeAndSelfLoopBends(Graph2D graph, Node n)
  {
    graph.setSelected(n, false);
    EdgeCursor ec = n.outEdges();
    for (; ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      if (e.isSelfLoop())
      {
        EdgeRealizer er = graph.getRealizer(e);
        BendCursor bc = er.bends();
        for (; bc.ok(); bc.next())
        {
          bc.bend().setSelected(false);
        }
      }
    }
  }


}
