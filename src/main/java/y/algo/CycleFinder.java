package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

/**
 * Finds cycles in graphs.
 * By default the edges are treated as undirected.
 */
public class CycleFinder
{
  boolean directedMode = false;

  /**
   * Sets whether paths through the graph should be directed (true) or undirected (false).
   * @see y.algo.Dfs#setDirectedMode
   */
  public void setDirectedMode(boolean b)
  {
    directedMode = b;
  }

  /**
   * Finds an edge cycle in a graph.
   * Computes a single cycle in the input graph
   * if such a cycle exists, otherwise the method returns
   * an empty edge list. 
   */
  public EdgeList findCycle(Graph g)
  {
    // Until a cycle is found, this list holds the tree edges of the current DFS path from the
    // root. After that it is frozen and holds the cycle.
    final EdgeList cycle = new EdgeList();

    Dfs dfs = new Dfs()
    {
      boolean cycleFound = false;

      public void preTraverse(Edge e, Node v, boolean firstTraversal)
      {
        if (!cycleFound)
        {
          // A GRAY target lies on the current DFS path, so e closes a cycle through v.
          if (stateMap.get(v) == GRAY)
          {
            cycleFound = true;

            int size = cycle.size();

            //reduce cycle to those edges
            //which really belongs to the cycle
            EdgeCursor ec = cycle.edges();
            // Walk back from the newest path edge to the last one touching v. size ends as the
            // count of edges up to and including it.
            ec.toLast();
            while (ec.ok())
            {
              if ((ec.edge().source() == v) || (ec.edge().target() == v))
                break;
              ec.prev();
              size--;
            }

            if (!e.isSelfLoop())
            {
              // pop removes edges from the front, leaving the edge at v first and e appended last.
              while (--size > 0)
                cycle.pop();
            }
            else
            {
              // A self-loop is a cycle on its own.
              cycle.clear();
            }

            cycle.addLast(e);
          }
          else
          {
            // Only tree edges extend the path; other non-closing edges are ignored.
            if (firstTraversal)
              cycle.addLast(e);
          }
        }
      }

      public void postTraverse(Edge e, Node target)
      {
        if (!cycleFound)
        {
          // A finished tree edge is taken off the path while the search backs out.
          cycle.removeCell(cycle.lastCell());
        }
      }
    };
    dfs.setDirectedMode(directedMode);
    dfs.start(g);

    return cycle;
  }
}
