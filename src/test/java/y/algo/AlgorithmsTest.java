/*
 * Tests of y.algo algorithms on small graphs built with the imported graph helper from a node
 * count and index pairs. The AVL tree runs random inserts and deletes against a TreeSet, with a
 * recursive checker for order, parent links and balance. The other tests check path lengths,
 * spanning tree weights, queue order, flow amounts and costs, planarity, biconnected components,
 * tree shapes and active node set order against numbers worked out by hand.
 */
package y.algo;

import static org.junit.Assert.*;
import static y.algo.FoundationAlgorithmsTest.graph;

import java.util.Comparator;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * The y.algo jobs that stand on AVLTree, BCC, ActiveNodeSet and TreeTool.
 */
public class AlgorithmsTest
{
  /**
   * Orders Integer objects by value; the AVL tree and the order checks in height share it, and any
   * other type throws ClassCastException.
   */
  static final Comparator INTEGERS = new Comparator() {
    public int compare(Object a, Object b) { return ((Integer) a).compareTo((Integer) b); }
  };

  /** An edge map holding the given values in edge order. */
  static EdgeMap values(Graph g, double[] values)
  {
    // The i-th value goes to the i-th edge the cursor yields, so an array shorter than the edge
    // count throws ArrayIndexOutOfBoundsException.
    EdgeMap m = g.createEdgeMap();
    int i = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      m.setDouble(ec.edge(), values[i++]);
    return m;
  }

  /** Height of the subtree; checks balance factors, parent links and order on the way. */
  static int height(TreeCell c)
  {
    // An empty subtree has height 0, so a leaf has height 1.
    if (c == null)
      return 0;
    if (c.left() != null) {
      assertSame(c, c.left().parent);
      // The comparison is strict, so a key stored twice fails here.
      assertTrue(INTEGERS.compare(c.left().info, c.info) < 0);
    }
    if (c.right() != null) {
      assertSame(c, c.right().parent);
      assertTrue(INTEGERS.compare(c.info, c.right().info) < 0);
    }
    int l = height(c.left()), r = height(c.right());
    // The balance is the right height minus the left: left 2 and right 1 gives -1.
    assertEquals(r - l, c.balance);
    assertTrue(Math.abs(r - l) <= 1);
    return 1 + Math.max(l, r);
  }

  @Test
  public void avlTreeRules()
  {
    AVLTree t = new AVLTree(INTEGERS);
    TreeSet ref = new TreeSet();
    // The fixed seed makes the run repeatable; keys fall in 0..299 and about one step in three
    // deletes.
    Random rnd = new Random(7);
    for (int i = 0; i < 4000; i++) {
      Integer x = Integer.valueOf(rnd.nextInt(300));
      if (rnd.nextInt(3) == 0) {
        t.delete(x); // often absent: a no-op then
        ref.remove(x);
      } else {
        t.insert(x); // sometimes present already: ignored
        ref.add(x);
      }
      // The size must match after every step, so a duplicate insert or an absent delete must leave
      // it unchanged.
      assertEquals(ref.size(), t.size());
      if (i % 50 == 0) {
        // The bound is about 1.45 log2(n + 2): for 300 keys, log2(302) is about 8.24 and the bound
        // about 11.9, so the height may be at most 11.
        int h = height(t.getRoot());
        assertTrue(h <= 1.45 * Math.log(ref.size() + 2) / Math.log(2));
      }
    }
    assertEquals(ref.first(), t.getMin());
    assertEquals(ref.first(), t.getMin()); // getMin does not remove
    assertTrue(t.contains(ref.first()));
    assertFalse(t.contains(Integer.valueOf(-1)));
    // Draining by minimum gives ascending order and checks the invariants after each rebalancing
    // delete.
    while (!ref.isEmpty()) {
      Object min = t.getMin();
      assertEquals(ref.first(), min);
      t.delete(min);
      ref.remove(min);
      height(t.getRoot());
    }
    assertTrue(t.isEmpty());
    assertNull(t.getMin());
    t.insert(Integer.valueOf(1));
    t.clear();
    assertTrue(t.isEmpty());
    assertEquals(0, t.size());
  }

  @Test
  public void dijkstra()
  {
    Graph g = new Graph();
    // Edges 0->1, 0->2, 2->1, 1->3, 3->0 and 4->0 get lengths 10, 2, 3, 1, 1 and 1.
    Node[] v = graph(g, 5, new int[][] {{0, 1}, {0, 2}, {2, 1}, {1, 3}, {3, 0}, {4, 0}});
    EdgeMap len = values(g, new double[] {10, 2, 3, 1, 1, 1});
    DijkstraShortestPath dsp = new DijkstraShortestPath();
    NodeMap dist = g.createNodeMap();
    NodeMap pred = dsp.start(g, v[0], len, dist);
    // 0->2->1 costs 2 + 3 = 5, less than the direct 10; 3 adds 1 more, giving 6.
    assertEquals(5, dist.getDouble(v[1]), 0);
    assertEquals(6, dist.getDouble(v[3]), 0);
    // Only the edge 4->0 touches node 4, so in directed mode it is unreachable: distance
    // Double.MAX_VALUE and no predecessor.
    assertEquals(Double.MAX_VALUE, dist.getDouble(v[4]), 0);
    assertNull(pred.get(v[4]));
    EdgeList path = dsp.getShortestPath(g, v[0], v[3], len);
    // The path is 0->2->1->3, three edges.
    assertEquals(3, path.size());
    assertSame(v[0], path.firstEdge().source());
    assertTrue(dsp.getShortestPath(g, v[0], v[4], len).isEmpty());
    dsp.setDirectedMode(false);
    // Undirected, 4->0 and 3->0 can be used backwards, each a path of one edge.
    assertEquals(1, dsp.getShortestPath(g, v[0], v[4], len).size());
    assertEquals(1, dsp.getShortestPath(g, v[0], v[3], len).size());
  }

  @Test
  public void primAndKruskalAgree()
  {
    Graph g = new Graph();
    Random rnd = new Random(3);
    Node[] v = graph(g, 30, new int[0][]);
    // Joining each node to an earlier one makes the graph connected, so any spanning tree has 29
    // edges.
    for (int i = 1; i < 30; i++)
      g.createEdge(v[i], v[rnd.nextInt(i)]);
    for (int i = 0; i < 60; i++)
      g.createEdge(v[rnd.nextInt(30)], v[rnd.nextInt(30)]); // self loops and multi-edges too
    EdgeMap w = g.createEdgeMap();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      w.setDouble(ec.edge(), rnd.nextInt(10)); // many equal weights
    EdgeMap prim = new PrimMST().start(g, v[5], w);
    EdgeMap kruskal = new KruskalMST().start(g, w);
    double ps = 0, ks = 0;
    int pc = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (prim.getBool(e)) {
        ps += w.getDouble(e);
        pc++;
      }
      if (kruskal.getBool(e))
        ks += w.getDouble(e);
    }
    assertEquals(29, pc);
    assertEquals(ks, ps, 0);
  }

  @Test
  public void treeIntNodePQ()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 4, new int[0][]);
    NodeMap init = g.createNodeMap();
    // v1 and v3 share key 2; the test expects v1 first.
    int[] keys = {5, 2, 7, 2};
    for (int i = 0; i < 4; i++)
      init.setInt(v[i], keys[i]);
    TreeIntNodePQ pq = new TreeIntNodePQ(g, init);
    assertSame(v[1], pq.getMin());
    assertSame(v[1], pq.extractMin());
    assertFalse(pq.contains(v[1]));
    // Lowering v2 from 7 to 1 puts it ahead of v3 at 2, then v0 at 5.
    pq.decreaseKey(v[2], 1);
    assertSame(v[2], pq.extractMin());
    assertSame(v[3], pq.extractMin());
    assertSame(v[0], pq.extractMin());
    assertTrue(pq.isEmpty());
    pq.insert(v[1], 3);
    assertTrue(pq.contains(v[1]));
    pq.dispose();
    assertTrue(pq.isEmpty());
  }

  @Test
  public void minCostFlow()
  {
    // s=0 supplies 4, t=3 demands 4; cheap path 0-1-3 has capacity 2
    Graph g = new Graph();
    // Edges in order: 0-1 (cap 3, cost 1), 1-3 (2, 1), 0-2 (5, 3), 2-3 (5, 1), 1-2 (2, 1).
    Node[] v = graph(g, 4, new int[][] {{0, 1}, {1, 3}, {0, 2}, {2, 3}, {1, 2}});
    EdgeMap cap = values(g, new double[] {3, 2, 5, 5, 2});
    EdgeMap cost = values(g, new double[] {1, 1, 3, 1, 1});
    NodeMap supply = g.createNodeMap();
    supply.setDouble(v[0], 4);
    supply.setDouble(v[3], -4);
    EdgeMap flow = g.createEdgeMap();
    Edge[] e = new Edge[5];
    int i = 0;
    // The edges are taken in the same cursor order that values used, so e[i] has the i-th capacity
    // and cost.
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      e[i++] = ec.edge();
    double total = new SSPMinCostFlowSolver().solve(g, cap, cost, supply, flow);
    // 2 units 0-1-3 (2), 1 unit 0-1-2-3 (3), 1 unit 0-2-3 (4)
    assertEquals(11, total, 1e-9);
    // Summing the three paths gives 3 on 0-1, 2 on 1-3, 1 on 0-2, 2 on 2-3 and 1 on 1-2.
    double[] expected = {3, 2, 1, 2, 1};
    for (i = 0; i < 5; i++)
      assertEquals(expected[i], flow.getDouble(e[i]), 1e-9);
  }

  @Test
  public void minCostFlowLeavesItsInput()
  {
    // 0-1-2 costs 0 but 0-1 takes 1 unit; the other unit takes 0-2 at 3
    Graph g = new Graph();
    // The cost -1 on 1-2 makes 0-1-2 cost 0, but 0-1 carries only 1 unit.
    Node[] v = graph(g, 3, new int[][] {{0, 1}, {1, 2}, {0, 2}});
    EdgeMap cap = values(g, new double[] {1, 5, 5});
    EdgeMap cost = values(g, new double[] {1, -1, 3});
    NodeMap supply = g.createNodeMap();
    supply.setDouble(v[0], 2);
    supply.setDouble(v[2], -2);
    SSPMinCostFlowSolver solver = new SSPMinCostFlowSolver();
    // The six-argument overload must give the same total of 0 + 3.
    assertEquals(3, solver.solve(g, cap, cost, supply, g.createEdgeMap(), g.createNodeMap()), 1e-9);
    // After solving, the graph has only its three edges again and the supply map is unchanged.
    assertEquals(3, g.edgeCount()); // no reverse edges left, the saturated 0-1 back
    assertEquals(0, supply.getDouble(v[1]), 0);
    assertEquals(-2, supply.getDouble(v[2]), 0);
    // Supply 3 against demand 2 is unbalanced, so the solver must throw, and the graph must still
    // have only its three edges after the failure.
    supply.setDouble(v[0], 3); // one unit that no demand takes
    try {
      solver.solve(g, cap, cost, supply, g.createEdgeMap());
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertEquals(3, g.edgeCount());
  }

  @Test
  public void planarity()
  {
    PlanarityTest pt = new PlanarityTest();
    // K4 is planar; K5 and K3,3 are the two smallest graphs that are not.
    assertTrue(pt.isPlanar(complete(4)));
    assertFalse(pt.isPlanar(complete(5)));
    Graph k33 = new Graph();
    graph(k33, 6, new int[][] {{0, 3}, {0, 4}, {0, 5}, {1, 3}, {1, 4}, {1, 5}, {2, 3}, {2, 4}, {2, 5}});
    assertFalse(pt.isPlanar(k33));
    Graph grid = new Graph();
    // A 3 x 3 grid is planar; the counts check that the test leaves the graph unchanged.
    graph(grid, 9, new int[][] {{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8},
                                {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}});
    assertTrue(pt.isPlanar(grid));
    assertEquals(9, grid.nodeCount());
    assertEquals(12, grid.edgeCount());
  }

  /**
   * One edge for each pair i < j, n(n - 1) / 2 in all: 10 for n = 5.
   */
  static Graph complete(int n)
  {
    Graph g = new Graph();
    Node[] v = graph(g, n, new int[0][]);
    for (int i = 0; i < n; i++)
      for (int j = i + 1; j < n; j++)
        g.createEdge(v[i], v[j]);
    return g;
  }

  @Test
  public void biconnectedComponents()
  {
    // triangle 0-1-2, bridge 2-3, square 3-4-5-6, self loop at 6, isolated 7
    Graph g = new Graph();
    graph(g, 8, new int[][] {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 3}, {6, 6}});
    YList bccs = new BCC().getBCCs(g);
    // Indexed by edge count, so a component of more than 4 edges would throw.
    int[] sizes = new int[5];
    for (YCursor yc = bccs.cursor(); yc.ok(); yc.next())
      sizes[((EdgeList) yc.current()).size()]++;
    // Expected: the bridge (1 edge), the triangle (3) and the square (4); neither the self loop
    // nor the isolated node forms a component of its own.
    assertEquals(3, bccs.size());
    assertEquals(1, sizes[1]);
    assertEquals(1, sizes[3]);
    assertEquals(1, sizes[4]);

    // The isolated node is removed first, so the added edges only join the three components.
    g.removeNode(g.getNodeArray()[7]);
    EdgeList added = BCC.makeBiconnected(g);
    assertEquals(2, added.size()); // one at node 2, one at node 3
    assertEquals(1, new BCC().getBCCs(g).size());

    Graph star = new Graph();
    graph(star, 5, new int[][] {{0, 1}, {0, 2}, {0, 3}, {0, 4}});
    // A star with four leaves needs three added edges, giving one component of 4 + 3 = 7 edges.
    assertEquals(3, BCC.makeBiconnected(star).size());
    YList one = new BCC().getBCCs(star);
    assertEquals(1, one.size());
    assertEquals(7, ((EdgeList) one.first()).size());
    Graph pair = new Graph();
    graph(pair, 2, new int[][] {{0, 1}});
    // A single edge already counts as biconnected, so nothing is added.
    assertTrue(BCC.makeBiconnected(pair).isEmpty());
  }

  @Test
  public void treeRecognitionAndRooting()
  {
    Graph g = new Graph();
    // The empty graph counts as a tree.
    assertTrue(TreeTool.isTree(g));
    // path 0-1-2-3-4 with a leaf 5 at 1; edges point in mixed directions
    Node[] v = graph(g, 6, new int[][] {{1, 0}, {1, 2}, {3, 2}, {3, 4}, {1, 5}});
    assertTrue(TreeTool.isTree(g));
    assertSame(v[1], TreeTool.getRoot(g));
    // The longest path, 0-1-2-3-4, has node 2 in its middle.
    assertSame(v[2], TreeTool.getCenterRoot(g));

    EdgeList reversed = TreeTool.directTree(g, v[2]);
    // Rooted at v2, only 1->2 and 3->2 point towards the root; after reversing them every other
    // node has in-degree 1.
    assertEquals(2, reversed.size());
    for (int i = 0; i < 6; i++)
      assertEquals(i == 2 ? 0 : 1, v[i].inDegree());
    // Reversing the returned edges back restores the first directions.
    while (!reversed.isEmpty())
      g.reverseEdge(reversed.popEdge());
    assertEquals(1, TreeTool.directTree(g).size()); // root v1: only 3->2 turns
    assertSame(v[1], TreeTool.getRoot(g));
    assertEquals(0, v[1].inDegree());

    Edge extra = g.createEdge(v[0], v[4]);
    // The edge 0-4 closes a cycle.
    assertFalse(TreeTool.isTree(g));
    g.removeEdge(extra);
    g.createNode();
    // An extra isolated node makes the graph disconnected, so it is no longer a tree.
    assertFalse(TreeTool.isTree(g));
  }

  @Test
  public void hangingTrees()
  {
    // core triangle 0-1-2; tree 3,4 at 0 and 5 at 0; tree 6 at 2; leaf 7 at 6
    Graph g = new Graph();
    // Triangle 0-1-2; nodes 3, 4 and 5 hang at 0 and nodes 6 and 7 at 2.
    Node[] v = graph(g, 8, new int[][] {{0, 1}, {1, 2}, {2, 0}, {0, 3}, {4, 3}, {5, 0}, {2, 6}, {6, 7}});
    TreeTool tt = new TreeTool();
    YList nodes = tt.getTreeNodes(g);
    YList edges = tt.getTreeEdges(g, nodes);
    assertEquals(2, nodes.size());
    assertEquals(2, edges.size());
    for (int i = 0; i < 2; i++) {
      NodeList nl = (NodeList) nodes.elementAt(i);
      EdgeList el = (EdgeList) edges.elementAt(i);
      Node root = nl.firstNode();
      assertTrue(root == v[0] || root == v[2]);
      // Each list starts with its root on the triangle: 0 with 3, 4 and 5 makes 4 nodes, 2 with 6
      // and 7 makes 3; each tree has one edge fewer than nodes.
      assertEquals(root == v[0] ? 4 : 3, nl.size());
      assertEquals(nl.size() - 1, el.size());
      for (EdgeCursor ec = el.edges(); ec.ok(); ec.next())
        assertTrue(nl.contains(ec.edge().source()) && nl.contains(ec.edge().target()));
    }

    Graph tree = new Graph();
    graph(tree, 4, new int[][] {{0, 1}, {1, 2}, {1, 3}});
    nodes = tt.getTreeNodes(tree);
    // A graph that is a tree as a whole gives one tree holding all 4 nodes and 3 edges.
    assertEquals(1, nodes.size());
    assertEquals(4, ((NodeList) nodes.first()).size());
    assertEquals(3, ((EdgeList) tt.getTreeEdges(tree, nodes).first()).size());
  }

  @Test
  public void activeNodeSets()
  {
    Graph g = new Graph();
    Node[] v = graph(g, 4, new int[0][]);
    ActiveNodeSet fifo = new FifoSet();
    fifo.insert(v[2], 9);
    fifo.insert0(v[0], 1);
    fifo.insert(v[1], 5);
    // Deletes follow insertion order whatever the given values, and insert0 queues like insert.
    assertSame(v[2], fifo.delete());
    assertSame(v[0], fifo.delete());
    fifo.clear();
    assertTrue(fifo.isEmpty());
    assertNull(fifo.delete());

    ActiveNodeSet hl = new HLSet(5);
    hl.insert(v[0], 2);
    hl.insert(v[1], 4);
    hl.insert(v[2], 4);
    hl.insert0(v[3], 1);
    // The highest value comes out first; of the two at 4, the later inserted comes first.
    assertSame(v[2], hl.delete());
    assertSame(v[1], hl.delete());
    assertSame(v[0], hl.delete());
    assertSame(v[3], hl.delete()); // insert0 left the maximum at 2; buckets below are still searched
    assertTrue(hl.isEmpty());
    hl.insert(v[0], 3);
    hl.clear();
    // After clear, delete returns null as on any empty set.
    assertNull(hl.delete());
  }
}
