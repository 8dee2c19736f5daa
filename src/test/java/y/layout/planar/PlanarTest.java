/*
 * Each test builds small graphs with the graph helper, runs a planarizer or embedder on them and
 * checks the resulting PlanarInformation. assertEmbedded checks any connected result by walking
 * its faces and applying Euler's formula to the darts. When crossings are inserted,
 * assertChainsAndRestore first checks that the chain of each original edge runs from its source to
 * its target, then removes the crossings and extra darts so the original graph is left. Every test
 * makes a new Graph, so no state is shared between them.
 */
package y.layout.planar;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * The jobs of y.layout.planar: embedding a planar graph, planarizing K5 and K3,3,
 * self-loops and parallel edges, DfsTree as the planar subgraph and the
 * st-augmentation.
 */
public class PlanarTest
{
  /** A graph on n nodes with the given edges, as pairs of node numbers. */
  static Node[] graph(Graph g, int n, int[] edges)
  {
    // Nodes are numbered in creation order, so edge pairs refer to them by index; n must be
    // greater than every index used in edges, and the edges array must have an even length.
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++)
      v[i] = g.createNode();
    for (int i = 0; i < edges.length; i += 2)
      g.createEdge(v[edges[i]], v[edges[i + 1]]);
    return v;
  }

  static final int[] K4 = {0, 1, 0, 2, 0, 3, 1, 2, 1, 3, 2, 3};
  /**
   * The 3x3 grid numbered by rows: six horizontal edges, then six vertical ones; 9 - 12 + F = 2
   * gives its 5 faces.
   */
  static final int[] GRID = {0, 1, 1, 2, 3, 4, 4, 5, 6, 7, 7, 8, 0, 3, 3, 6, 1, 4, 4, 7, 2, 5, 5, 8};
  static final int[] CYCLE = {0, 1, 1, 2, 2, 3, 3, 4, 4, 0};
  static final int[] K5 = {0, 1, 0, 2, 0, 3, 0, 4, 1, 2, 1, 3, 1, 4, 2, 3, 2, 4, 3, 4};
  /**
   * The parts of K3,3 are nodes 0-2 and nodes 3-5.
   */
  static final int[] K33 = {0, 3, 0, 4, 0, 5, 1, 3, 1, 4, 1, 5, 2, 3, 2, 4, 2, 5};

  /**
   * Checks the faces of a connected embedding: consecutive darts meet, each
   * dart lies on its face, V - E + F = 2 with E counting pairs of darts, and the
   * outer face is one of them.
   */
  static void assertEmbedded(PlanarInformation p)
  {
    Graph g = p.getGraph();
    // Each dart lies on exactly one face, so counting darts face by face counts each of them once.
    int faces = 0, darts = 0;
    boolean outer = false;
    for (FaceCursor fc = p.faces(); fc.ok(); fc.next(), faces++) {
      outer |= fc.face() == p.getOuterFace();
      EdgeCursor ec = fc.face().edges();
      // The loop runs size() times with cyclicNext, so the last dart is compared with the first
      // and the face must close.
      for (int i = 0; i < ec.size(); i++, darts++) {
        Edge d = ec.edge();
        assertSame(fc.face(), p.faceOf(d));
        assertSame(d, p.getReverse(p.getReverse(d)));
        ec.cyclicNext();
        assertSame(d.target(), ec.edge().source());
      }
    }
    // The embedded graph holds both darts of every edge as graph edges, so the dart count equals
    // edgeCount.
    assertEquals(g.edgeCount(), darts);
    // For K4: 4 nodes - 12 / 2 edges + 4 faces = 2.
    assertEquals(2, g.nodeCount() - darts / 2 + faces);
    assertTrue(outer);
    assertTrue(p.isPlanar());
  }

  /**
   * Checks that each edge is drawn by its chain, from its source to its target
   * through crossings, then restores the graph as the embedder's doc says.
   * @return the number of crossings
   */
  static int assertChainsAndRestore(PlanarInformation p, EdgeList edges)
  {
    Graph g = p.getGraph();
    int crossings = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      // A crossing splits two edges, so four darts leave it.
      if (p.isCrossing(nc.node())) {
        crossings++;
        assertEquals(4, nc.node().outDegree());
      }
    }
    int chained = 0;
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Node v = ec.edge().source();
      for (EdgeCursor cc = p.getChain(ec.edge()).edges(); cc.ok(); cc.next(), chained++) {
        assertSame(g, cc.edge().getGraph());
        assertSame(v, cc.edge().source());
        assertFalse(p.isInsertedEdge(cc.edge()));
        v = cc.edge().target();
        // Every node inside a chain must be a crossing, and the last node must be the edge's own
        // target and not a crossing.
        assertEquals(v != ec.edge().target(), p.isCrossing(v));
      }
      assertSame(ec.edge().target(), v);
    }
    // every pair of darts draws a part of one edge; each crossing joins four parts
    assertEquals(g.edgeCount() / 2, chained);
    // Each crossing cuts two edges and adds one piece to each: K5 with one crossing has 10 + 2 =
    // 12 pieces and 24 darts.
    assertEquals(edges.size() + 2 * crossings, chained);

    // Removing the crossings also removes the pieces at them; then the loop below removes every
    // other edge that is not an original, such as reverse darts.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      if (p.isCrossing(nc.node()))
        g.removeNode(nc.node());
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      if (!edges.contains(ec.edge()))
        g.removeEdge(ec.edge());
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
      g.unhide(ec.edge());
    assertEquals(edges.size(), g.edgeCount());
    return crossings;
  }

  @Test
  public void gtEmbedsPlanarGraphs()
  {
    int[][] graphs = {K4, GRID, CYCLE};
    int[] nodes = {4, 9, 5};
    int[] faces = {4, 5, 2};
    for (int i = 0; i < graphs.length; i++) {
      Graph g = new Graph();
      graph(g, nodes[i], graphs[i]);
      PlanarInformation p = new PlanarInformation(g);
      // A planar input must lose no edge, and the face counts follow from Euler: K4 4, grid 5,
      // cycle 2.
      GT gt = new GT(false);
      gt.createPlanarization(p);
      assertTrue(gt.getHiddenEdges().isEmpty());
      assertEmbedded(p);
      assertEquals(faces[i], p.faces().size());
    }
  }

  @Test
  public void gtStartsAfreshOnEachGraph()
  {
    // One instance is reused across the four graphs, so a hidden edge from K5 would carry over
    // into the empty graph that follows it.
    GT gt = new GT(false);
    int[][] graphs = {{}, K5, {}, GRID};
    int[] nodes = {3, 5, 3, 9};
    for (int i = 0; i < graphs.length; i++) {
      Graph g = new Graph();
      graph(g, nodes[i], graphs[i]);
      PlanarInformation p = new PlanarInformation(g);
      gt.createPlanarization(p);
      // nodes alone hide nothing, also after K5; the grid's outer face is its own
      assertEquals(i == 1, !gt.getHiddenEdges().isEmpty());
      // Only the grid is connected, which assertEmbedded requires; the graphs of three lone nodes
      // are not.
      if (i == 3)
        assertEmbedded(p);
    }
  }

  @Test
  public void gtGivesBackTheHiddenEdgesOnADirectedCycle()
  {
    Graph g = new Graph();
    // 0-1, then the cycle 1-2-3-1, all directed
    graph(g, 4, new int[] {0, 1, 1, 2, 2, 3, 3, 1});
    EdgeMap dirs = g.createEdgeMap();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      dirs.setInt(ec.edge(), 1);
    GT gt = new GT(false);
    // Every edge is given the value 1, so 1-2-3-1 is a directed cycle and the call must throw.
    gt.setDirectedEdges(dirs);
    try {
      gt.createPlanarization(new PlanarInformation(g));
      fail();
    } catch (RuntimeException ex) {
      // Even after the exception, all four edges are still in the graph.
      assertEquals(4, g.edgeCount());
    }
  }

  @Test
  public void planarizesK5AndK33()
  {
    int[][] graphs = {K5, K33};
    int[] nodes = {5, 6};
    for (int i = 0; i < graphs.length; i++) {
      // Both cases, with and without biconnected components, must give exactly one crossing for K5
      // and for K3,3.
      for (int bcc = 0; bcc < 2; bcc++) {
        Graph g = new Graph();
        graph(g, nodes[i], graphs[i]);
        EdgeList edges = new EdgeList(g.edges());
        CombinatorialEmbedder embedder = new CombinatorialEmbedder();
        embedder.setUseBiconnectedComponents(bcc == 1);
        PlanarInformation p = embedder.embed(g);
        assertEmbedded(p);
        assertEquals(1, assertChainsAndRestore(p, edges));
        assertEquals(nodes[i], g.nodeCount());
      }
    }
  }

  @Test
  public void reroutingLowersCrossings()
  {
    int[] k8 = new int[56];
    for (int i = 0, k = 0; i < 8; i++) {
      // k advances by two for each pair: 8 * 7 / 2 = 28 edges fill the 56 entries.
      for (int j = i + 1; j < 8; j++, k += 2) {
        k8[k] = i;
        k8[k + 1] = j;
      }
    }
    int[] crossings = new int[3];
    for (int i = 0; i < 3; i++) {
      Graph g = new Graph();
      graph(g, 8, k8);
      EdgeList edges = new EdgeList(g.edges());
      CombinatorialEmbedder embedder = new CombinatorialEmbedder();
      embedder.setDoEdgeRerouting(i > 0);
      // Run 0 has no rerouting, run 1 reroutes with 0 iterations and run 2 with -1; 0 iterations
      // must give the same count as no rerouting.
      embedder.setRerouteIterations(i == 1 ? 0 : -1);
      PlanarInformation p = embedder.embed(g);
      assertEmbedded(p);
      crossings[i] = assertChainsAndRestore(p, edges);
    }
    // K8 cannot be drawn with fewer than 18 crossings
    assertEquals(crossings[0], crossings[1]);
    assertTrue(crossings[2] < crossings[0]);
    assertEquals(18, crossings[2]);
  }

  @Test
  public void keepsSelfLoopsParallelEdgesAndLoneNodes()
  {
    for (int bcc = 0; bcc < 2; bcc++) {
      Graph g = new Graph();
      // two triangles sharing node 2, a parallel and an antiparallel edge, loops
      graph(g, 7, new int[] {0, 1, 1, 2, 2, 0, 2, 3, 3, 4, 4, 2, 0, 1, 1, 0, 3, 3, 3, 3, 5, 5});
      EdgeList edges = new EdgeList(g.edges());
      CombinatorialEmbedder embedder = new CombinatorialEmbedder();
      embedder.setUseBiconnectedComponents(bcc == 1);
      PlanarInformation p = embedder.embed(g);
      // Every edge, including each loop and each parallel edge, gets its own reverse dart.
      assertEquals(2 * edges.size(), g.edgeCount());
      assertTrue(p.isPlanar());
      // node 5 bears only its loop, node 6 nothing; the rest: V - E + F = 2
      assertEquals(9, p.faces().size());
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
        assertSame(g, ec.edge().getGraph());
      assertEquals(0, assertChainsAndRestore(p, edges));
    }
  }

  @Test
  public void bridgesPartsWithoutCrossing()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 7, new int[] {0, 1, 1, 2, 2, 0, 3, 4, 4, 5, 5, 3});
    PlanarInformation p = new CombinatorialEmbedder().embed(g);
    assertEquals(4, p.faces().size());
    // Nodes in different components share no face, so no route joins them; nodes 0 and 2 share a
    // face, so their route crosses no edge.
    assertNull(new DualPlanarInformation(p).getRoute(v[0], v[3]));
    assertEquals(0, new DualPlanarInformation(p).getRoute(v[0], v[2]).size());
    EdgeInserter inserter = new EdgeInserter(p, g.createEdgeMap());
    for (int i = 0; i < 2; i++) {
      Edge e = i == 0 ? g.createEdge(v[0], v[3]) : g.createEdge(v[6], v[4]);
      g.hide(e);
      // Each edge is hidden before it is inserted, and the null route leaves the insertion to the
      // inserter. Once 0-3 and 6-4 join everything, 2 - 7 + 8 gives 3 faces.
      inserter.insertEdge(null, e);
      assertTrue(p.isPlanar());
    }
    assertEmbedded(p);
    assertEquals(3, p.faces().size());
  }

  @Test
  public void dfsTreeAsPlanarSubgraph()
  {
    Graph g = new Graph();
    graph(g, 5, K5);
    PlanarInformation p = new PlanarInformation(g);
    DfsTree tree = new DfsTree();
    tree.createPlanarization(p);
    // A spanning tree of K5 keeps 4 of the 10 edges, hides 6, and has a single face, since 5 - 4 +
    // 1 = 2.
    assertEquals(6, tree.getHiddenEdges().size());
    assertEmbedded(p);
    assertEquals(1, p.faces().size());
    EdgeInserter inserter = new EdgeInserter(p, g.createEdgeMap());
    for (EdgeCursor ec = tree.getHiddenEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // The route comes from a new DualPlanarInformation each time, because every insertion
      // changes the faces.
      inserter.insertEdge(new DualPlanarInformation(p).getRoute(e.source(), e.target()), e);
      assertTrue(p.isPlanar());
    }
    int crossings = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      crossings += p.isCrossing(nc.node()) ? 1 : 0;
    // K5 is not planar, so the six insertions must create at least one crossing.
    assertTrue(crossings >= 1);
    assertEmbedded(p);
  }

  @Test
  public void augmentsToStGraph()
  {
    Graph g = new Graph();
    // the 3x3 grid, directed right and down
    graph(g, 9, GRID);
    EdgeMap dirs = g.createEdgeMap();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      dirs.setInt(ec.edge(), 1);
    PlanarInformation p = new PlanarInformation(g);
    GT gt = new GT(false);
    gt.setDirectedEdges(dirs);
    gt.createPlanarization(p);
    PlanarSTGraph st = new PlanarSTGraph(p, dirs);
    st.augment();
    st.checkST();
    assertFalse(st.getAugmentationEdges().isEmpty());
    assertEmbedded(p);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      int in = 0, out = 0;
      for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
        // Only darts with the value 1 count as leaving the node; reverse darts and augmentation
        // darts count as entering it. The source must be the only node with no incoming dart, and
        // the sink the only one with no outgoing dart.
        if (dirs.getInt(ec.edge()) == 1)
          out++;
        else
          in++;
      }
      assertEquals(nc.node() == st.getSource(), in == 0);
      assertEquals(nc.node() == st.getSink(), out == 0);
    }
  }
}
