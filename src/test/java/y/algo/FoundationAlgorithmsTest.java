/*
 * Runs y.algo routines on small hand-built graphs and checks results that can be worked out by
 * hand from the edge lists. Each test builds a fresh Graph with the graph helper, where v[i] is
 * the i-th node created and each pair {s, t} is an edge s→t. Where several answers would be
 * correct, a test checks a property instead, such as top numbers rising along every edge.
 */
package y.algo;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;

/**
 * The y.algo jobs that stand on y.base alone.
 */
public class FoundationAlgorithmsTest
{
  /** A graph with n nodes and the edges given as pairs of node numbers. */
  static Node[] graph(Graph g, int n, int[][] edges)
  {
    // Nodes come first, so v[i] is the i-th node. Edges follow in array order, which kruskal
    // relies on when it hands out weights along g.edges().
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++)
      v[i] = g.createNode();
    for (int i = 0; i < edges.length; i++)
      g.createEdge(v[edges[i][0]], v[edges[i][1]]);
    return v;
  }

  @Test
  public void bfsLayers()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 6, new int[][] {{0, 1}, {2, 0}, {1, 3}, {2, 3}, {3, 4}});
    // Edges are followed both ways here: v2 joins layer 1 through 2→0, giving the layers {0}, {1,
    // 2}, {3}, {4}, and the isolated v5 is in no layer.
    YList layers = new Bfs().getLayers(g, new NodeList(v[0]));
    assertEquals(4, layers.size());
    assertEquals(2, ((NodeList) layers.elementAt(1)).size());
    assertEquals(v[3], ((NodeList) layers.elementAt(2)).firstNode());
    assertEquals(v[4], ((NodeList) layers.elementAt(3)).firstNode());
  }

  @Test
  public void dfsCallbacks()
  {
    Graph g = new Graph();
    final Node[] v = graph(g, 5, new int[][] {{0, 1}, {1, 2}, {2, 0}, {3, 4}});
    final StringBuffer log = new StringBuffer();
    Dfs dfs = new Dfs() {
      protected void preVisit(Node n, int i) { log.append("v" + n.index() + ":" + i + " "); }
      protected void preTraverse(Edge e, Node n, boolean first) { log.append(first ? "t " : "b "); }
      protected void postVisit(Node n, int i, int c) { log.append("p" + n.index() + ":" + c + " "); }
      protected void lookFurther(Node n) { log.append("new" + n.index() + " "); }
    };
    dfs.start(g);
    // In the default undirected mode each edge is walked once: 2–0 is a back edge from v2 and
    // isn't seen again from v0. Visit numbers run 1 to 5 across both trees, while completion
    // numbers count finishes, so v2 gets 1.
    assertEquals("v0:1 t v1:2 t v2:3 b p2:1 p1:2 p0:3 new3 v3:4 t v4:5 p4:4 p3:5 ", log.toString());
    log.setLength(0);
    dfs.setDirectedMode(true);
    dfs.setLookFurtherMode(false);
    // In directed mode only 1→2→0 is walked, and 0→1 is the back edge. With lookFurther off, v3
    // and v4, which v1 can't reach, are skipped.
    dfs.start(g, v[1]);
    assertEquals("v1:1 t v2:2 t v0:3 b p0:1 p2:2 p1:3 ", log.toString());
  }

  @Test
  public void bipartition()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 4, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}});
    NodeMap color = g.createNodeMap();
    assertTrue(BipartitionTool.getBipartition(g, color));
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      assertNotSame(color.get(ec.edge().source()), color.get(ec.edge().target()));
    // The chord makes 0, 1, 2 an odd cycle, so no two-colouring exists.
    g.createEdge(v[0], v[2]);
    assertFalse(BipartitionTool.isBipartite(g));
  }

  @Test
  public void cycles()
  {
    Graph g = new Graph();
    graph(g, 4, new int[][] {{0, 1}, {0, 2}, {1, 3}, {2, 3}});
    CycleFinder finder = new CycleFinder();
    assertEquals(4, finder.findCycle(g).size());
    finder.setDirectedMode(true);
    // Every edge runs from a lower to a higher number, so the directed graph has no cycle.
    assertTrue(finder.findCycle(g).isEmpty());
    Graph h = new Graph();
    graph(h, 4, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 1}});
    EdgeList cycle = finder.findCycle(h);
    assertEquals(3, cycle.size());
    for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next())
      assertTrue(ec.edge().target().index() > 0);
  }

  @Test
  public void paths()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 6, new int[][] {{0, 1}, {2, 1}, {2, 3}, {1, 4}, {4, 5}});
    assertEquals(3, PathFinder.findPath(g, v[0], v[3], false).size());
    assertTrue(PathFinder.findPath(g, v[0], v[3], true).isEmpty());
    // Directed, v0 reaches only v1, v4 and v5. The 4 edges match 3–2–1–4–5 taken regardless of
    // direction, and no directed path here is longer than 3.
    assertEquals(4, PathFinder.findLongPath(g).size());
    assertTrue(PathFinder.findLongPath(new Graph()).isEmpty());
  }

  @Test
  public void longestPathInDag()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 5, new int[][] {{0, 1}, {1, 2}, {2, 3}, {0, 3}, {4, 3}});
    EdgeList path = DAGAlg.getLongestPath(g);
    assertEquals(3, path.size());
    assertEquals(v[0], path.firstEdge().source());
    assertEquals(5, g.nodeCount());
    assertEquals(5, g.edgeCount());
    Graph empty = new Graph();
    assertTrue(DAGAlg.getLongestPath(empty).isEmpty());
    assertTrue(empty.isEmpty());

    // root 0 does not reach 2 and 3
    Graph h = new Graph();
    Node[] w = graph(h, 4, new int[][] {{0, 1}, {2, 3}});
    EdgeMap len = h.createEdgeMap(), usable = h.createEdgeMap();
    for (EdgeCursor ec = h.edges(); ec.ok(); ec.next()) {
      len.setDouble(ec.edge(), 1);
      usable.setBool(ec.edge(), true);
    }
    NodeMap dist = h.createNodeMap();
    // v1 is at distance 1, while v3, which w0 can't reach, holds -100 instead of a distance.
    DAGAlg.longestPath(h, w[0], len, dist, usable);
    assertEquals(1, dist.getDouble(w[1]), 0);
    assertEquals(-100, dist.getDouble(w[3]), 0);
  }

  @Test
  public void topologicalOrder()
  {
    Graph g = new Graph();
    graph(g, 5, new int[][] {{3, 1}, {1, 0}, {3, 4}, {4, 0}, {0, 2}});
    NodeList order = TopologicalSort.start(g);
    assertEquals(5, order.size());
    NodeMap num = TopologicalSort.getTopNumbers(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      assertTrue(num.getInt(ec.edge().source()) < num.getInt(ec.edge().target()));
  }

  @Test
  public void components()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 5, new int[][] {{0, 1}, {2, 3}, {3, 4}});
    assertFalse(GraphComponentTool.isConnected(g));
    NodeMap comp = g.createNodeMap();
    assertEquals(2, GraphComponentTool.markComponentNodes(g, comp));
    assertEquals(comp.getInt(v[2]), comp.getInt(v[4]));
    assertEquals(2, GraphComponentTool.getComponentNodes(g).size());

    // Each component becomes its own graph and g is left empty. The last part, {2, 3, 4}, has 2
    // edges.
    YList parts = GraphComponentTool.splitGraph(g);
    assertEquals(2, parts.size());
    assertTrue(g.isEmpty());
    assertEquals(3, ((Graph) parts.last()).edgeCount() + 1);
    GraphComponentTool.mergeGraphs(parts, g);
    assertEquals(5, g.nodeCount());
    assertEquals(3, g.edgeCount());
    assertSame(g, v[4].getGraph());

    assertEquals(1, GraphComponentTool.makeConnected(g).size());
    assertTrue(GraphComponentTool.isConnected(g));
  }

  @Test
  public void hideAndUnhide()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 3, new int[][] {{0, 1}, {0, 1}, {1, 2}, {2, 2}});
    GraphHider hider = new GraphHider(g);
    // The second 0–1 edge and the loop are hidden, leaving 2 edges. unhideAll later restores these
    // as well as the edges hidden with v1, so v1 has degree 3.
    hider.simplifyGraph();
    assertEquals(2, g.edgeCount());
    hider.hide(v[1]);
    assertEquals(2, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertNull(v[1].getGraph());
    hider.unhideAll();
    assertEquals(3, g.nodeCount());
    assertEquals(4, g.edgeCount());
    assertEquals(3, v[1].degree());
  }

  @Test
  public void kruskal()
  {
    Graph g = new Graph();
    graph(g, 4, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}});
    EdgeMap w = g.createEdgeMap();
    double[] weights = {1, 5, 2, 4, 3};
    int i = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      w.setDouble(ec.edge(), weights[i++]);
    // The weights are 0–1 is 1, 1–2 is 5, 2–3 is 2, 3–0 is 4 and 0–2 is 3. Taking 1, 2 and 3 joins
    // all four nodes, and 4 and 5 would close cycles, so 3 edges sum to 6.
    EdgeMap tree = new KruskalMST().start(g, w);
    double sum = 0;
    int count = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      if (tree.getBool(ec.edge())) {
        sum += w.getDouble(ec.edge());
        count++;
      }
    assertEquals(3, count);
    assertEquals(6, sum, 0);
  }

  @Test
  public void bucketQueue()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 4, new int[][] {{0, 1}, {0, 2}, {0, 3}, {1, 2}});
    ListIntNodePQ pq = new ListIntNodePQ(g);
    assertEquals(4, pq.size());
    assertEquals(v[3], pq.getMin());
    // v0, lowered to 0, and v3, raised to 4, end up at opposite ends of the queue and are popped
    // first. After v1 is deleted, only v2 is left.
    pq.increaseKey(v[3], 4);
    pq.decreaseKey(v[0], 0);
    assertEquals(v[0], pq.popMinNode());
    assertEquals(v[3], pq.popMaxNode());
    pq.delete(v[1]);
    assertEquals(v[2], pq.popMinNode());
    assertTrue(pq.isEmpty());
    pq = new ListIntNodePQ(g);
    pq.clear();
    assertFalse(pq.contains(v[0]));
  }
}
