package y.layout.planar;

import y.algo.BCC;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;

/**
 * Planarizes a graph in place. {@link GT} finds a planar subgraph and embeds it;
 * then every edge it left out is inserted along a route through the faces with
 * the fewest crossings ({@link DualPlanarInformation}), and {@link EdgeInserter}
 * puts a crossing node wherever the route crosses an edge.
 * <p>
 * Self-loops and parallel edges are put aside first and come back at the end:
 * a parallel edge next to an edge between the same nodes, a self-loop by
 * {@link SelfLoopTool}. Nodes without edges stay as they are.
 * </p>
 * <p>
 * Restoring the graph: list its edges before {@link #embed}. Afterwards
 * {@link PlanarInformation#getChain} gives the darts that draw each of them, from
 * its source to its target; the nodes between them are crossings
 * ({@link PlanarInformation#isCrossing}). To restore, remove the crossings and every
 * edge not in the list, then unhide the listed edges that are hidden.
 * </p>
 */
public class CombinatorialEmbedder
{
  private boolean allowRandomization;
  private boolean doEdgeRerouting = true;
  private int rerouteIterations = -1;
  private boolean useBiconnectedComponents = true;

  /** Whether GT may pick among equal candidates at random. Default false. */
  public void setAllowRandomization(boolean allowRandomization)
  {
    this.allowRandomization = allowRandomization;
  }

  /**
   * Whether each edge with crossings is taken out and inserted anew, round after
   * round while that lowers the number of crossings. Default true.
   */
  public void setDoEdgeRerouting(boolean doEdgeRerouting)
  {
    this.doEdgeRerouting = doEdgeRerouting;
  }

  /** The most rounds of rerouting; -1 (the default) for no limit. */
  public void setRerouteIterations(int rerouteIterations)
  {
    this.rerouteIterations = rerouteIterations;
  }

  /**
   * Whether GT embeds each biconnected component on its own, rather than the
   * whole graph at once. Default true.
   */
  public void setUseBiconnectedComponents(boolean useBiconnectedComponents)
  {
    this.useBiconnectedComponents = useBiconnectedComponents;
  }

  /**
   * Planarizes the graph in place.
   * @return its embedding, which records the crossings and the chains of the
   * edges crossed or inserted with crossings
   */
  public PlanarInformation embed(Graph graph)
  {
    PlanarInformation planar = new PlanarInformation(graph);
    SelfLoopTool loops = new SelfLoopTool();
    // Self-loops stay hidden through planarization and rerouting. They come back only at the end,
    // once every other edge has its place.
    loops.hideSelfLoops(graph);
    EdgeList parallel = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Of k edges joining the same two nodes, in either direction, the first k - 1 met are hidden
      // and one stays. The scan for e stops once e is hidden, so e is listed once.
      for (EdgeCursor pc = e.source().edges(); pc.ok() && e.getGraph() != null; pc.next()) {
        if (pc.edge() != e && pc.edge().opposite(e.source()) == e.target()) {
          parallel.add(e);
          graph.hide(e);
        }
      }
    }
    // Taken after loops and parallel edges are hidden, so only these edges are ever rerouted.
    EdgeList edges = graph.getEdgeList();
    EdgeList hidden = new EdgeList();
    if (useBiconnectedComponents) {
      for (YCursor c = new BCC().getBCCs(graph).cursor(); c.ok(); c.next())
        hidden.splice(embedPart(planar, (EdgeList) c.current()));
      // Each GT run set the faces with the other parts hidden, so the faces are built anew once
      // all parts are in the rotation.
      planar.calcFaces();
    } else if (!edges.isEmpty()) {
      hidden = embedPart(planar, edges);
    }

    EdgeMap dirs = graph.createEdgeMap();
    EdgeInserter inserter = new EdgeInserter(planar, dirs);
    for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next())
      insert(planar, inserter, ec.edge());
    // Stops after a round with no gain, or after rerouteIterations rounds: 3 allows at most 3 and
    // 0 allows none. -1 never equals i, so it sets no limit.
    for (int i = 0; doEdgeRerouting && i != rerouteIterations && reroute(planar, inserter, edges); i++)
      ;
    for (EdgeCursor ec = parallel.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // If an edge joining the ends is still in the graph, e goes beside it with no route of its
      // own. If that edge was crossed or inserted with crossings, it has left the graph, and e
      // gets a route like any hidden edge.
      Edge rep = e.source().getEdge(e.target());
      if (rep != null)
        inserter.insertEdge(new EdgeList(), rep, null, e);
      else
        insert(planar, inserter, e);
    }
    loops.reinsertSelfLoops(planar, null);
    graph.disposeEdgeMap(dirs);
    return planar;
  }

  /**
   * Embeds the edges of part by GT while all other edges are hidden, and returns
   * the edges GT left out, hidden. At each node the darts of part come before the
   * darts already there, so that parts which share only nodes lie side by side.
   */
  private EdgeList embedPart(PlanarInformation planar, EdgeList part)
  {
    Graph graph = planar.getGraph();
    EdgeMap inPart = graph.createEdgeMap();
    for (EdgeCursor ec = part.edges(); ec.ok(); ec.next())
      inPart.setBool(ec.edge(), true);
    // grouped by source in the order of the rotation
    EdgeList others = new EdgeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
        if (!inPart.getBool(ec.edge()))
          others.add(ec.edge());
      }
    }
    graph.disposeEdgeMap(inPart);
    for (EdgeCursor ec = others.edges(); ec.ok(); ec.next())
      graph.hide(ec.edge());
    NodeList lonely = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().degree() == 0) {
        lonely.add(nc.node());
        graph.hide(nc.node());
      }
    }
    InitialPlanarSubgraph subgraph = new GT(allowRandomization);
    subgraph.createPlanarization(planar);
    // Nodes come back before edges, since edges in others may end at them.
    for (NodeCursor nc = lonely.nodes(); nc.ok(); nc.next())
      graph.unhide(nc.node());
    for (EdgeCursor ec = others.edges(); ec.ok(); ec.next())
      graph.unhide(ec.edge());
    return subgraph.getHiddenEdges();
  }

  /** Inserts the hidden edge e along a route with the fewest crossings. */
  private static void insert(PlanarInformation planar, EdgeInserter inserter, Edge e)
  {
    // A new dual each time, as it does not follow the changes of earlier insertions.
    inserter.insertEdge(new DualPlanarInformation(planar).getRoute(e.source(), e.target()), e);
  }

  /**
   * Takes out and inserts anew each of the edges that has crossings.
   * @return whether that lowered the number of crossings
   */
  private static boolean reroute(PlanarInformation planar, EdgeInserter inserter, EdgeList edges)
  {
    boolean fewer = false;
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      // A chain of n darts has n - 1 crossings: 3 darts, 2 crossings.
      int crossings = planar.getChain(ec.edge()).size() - 1;
      if (crossings > 0) {
        // The old route goes first, so the new route is found without it.
        planar.removeChain(ec.edge());
        insert(planar, inserter, ec.edge());
        fewer |= planar.getChain(ec.edge()).size() - 1 < crossings;
      }
    }
    return fewer;
  }
}
