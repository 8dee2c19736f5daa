/*
 * Checks the y.base behaviour the algorithms depend on. This covers cursors that keep going when
 * elements are removed under them, indices that stay dense, typed map accessors that share one
 * value, structural edits, listeners that leave during an event, and list splicing.
 */
package y.base;

import static org.junit.Assert.*;

import java.util.Comparator;

import org.junit.Test;

/**
 * The rules of y.base the algorithms rest on.
 */
public class GraphTest
{
  @Test
  public void cursorsSurviveRemovalAndIndicesStayDense()
  {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
    int seen = 0;
    // Removing a while the cursor stands on it still lets the loop visit all 3 nodes. a's edges ab
    // and ca go with it, and b, c and bc move down to indices 0, 1 and 0.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next(), seen++)
      if (nc.node() == a)
        g.removeNode(a);
    assertEquals(3, seen);
    assertFalse(g.contains(a));
    assertFalse(g.contains(ab));
    assertNull(ca.getGraph());
    assertEquals(0, b.index());
    assertEquals(1, c.index());
    assertEquals(0, bc.index());
    seen = 0;
    // Only bc is left at b, and hiding it mid-walk ends the loop after one step.
    for (EdgeCursor ec = b.edges(); ec.ok(); ec.next(), seen++)
      g.hide(ec.edge());
    assertEquals(1, seen);
    // ca stays hidden, and a comes back at the end with index 2. getEdge finds ab from either end,
    // while getEdgeTo follows direction.
    g.unhide(a);
    g.unhide(ab);
    g.unhide(bc);
    assertEquals(2, a.index());
    assertEquals(2, b.degree());
    assertSame(ab, a.getEdgeTo(b));
    assertSame(ab, b.getEdge(a));
    assertNull(b.getEdgeTo(a));
  }

  @Test
  public void mapsShareOneSlotPerElement()
  {
    Graph g = new Graph();
    Node v = g.createNode();
    // An unset slot reads as null, 0 or false. An int that is written reads back as Integer 3 or
    // as 3.0.
    NodeMap map = g.createNodeMap();
    assertNull(map.get(v));
    assertEquals(0, map.getInt(v));
    assertFalse(map.getBool(v));
    map.setInt(v, 3);
    assertEquals(Integer.valueOf(3), map.get(v));
    assertEquals(3.0, map.getDouble(v), 0);
    map.set(v, null);
    assertNull(map.get(v));
  }

  @Test
  public void reverseCopyAndMove()
  {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge e = g.createEdge(a, b);
    g.createEdge(b, c);
    // e becomes b→a, so b has out-degree 2. The copy keeps node order, so b is second.
    // moveSubGraph takes e along with a and b, and b→c, which would span both graphs, is gone from
    // g.
    g.reverseEdge(e);
    assertSame(b, e.source());
    assertEquals(2, b.outDegree());
    assertEquals(0, a.outDegree());

    Graph copy = new Graph(g, g.nodes());
    assertEquals(3, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
    assertEquals(2, copy.getNodeArray()[1].outDegree());

    Graph h = g.createGraph();
    NodeList moved = new NodeList(a);
    moved.add(b);
    g.moveSubGraph(moved, h);
    assertSame(h, a.getGraph());
    assertEquals(1, g.nodeCount());
    assertEquals(0, g.edgeCount());
    assertEquals(1, h.edgeCount());
  }

  @Test
  public void listenerMayLeaveWhileHearing()
  {
    final Graph g = new Graph();
    final int[] heard = new int[2];
    GraphListener once = new GraphListener() {
      public void onGraphEvent(GraphEvent e) { heard[0]++; g.removeGraphListener(this); }
    };
    g.addGraphListener(once);
    // once removes itself on the first node. It is added again next to a second listener, hears
    // the second node, and leaves again without stopping the other listener from hearing it. The
    // third node reaches only the second listener.
    g.createNode();
    g.addGraphListener(once);
    g.addGraphListener(new GraphListener() {
      public void onGraphEvent(GraphEvent e) { heard[1]++; }
    });
    g.createNode();
    g.createNode();
    assertEquals(2, heard[0]);
    assertEquals(2, heard[1]);
  }

  @Test
  public void listOperations()
  {
    NodeList list = new NodeList();
    Graph g = new Graph();
    for (int i = 0; i < 5; i++)
      list.addFirst(g.createNode());
    // addFirst yields 4, 3, 2, 1, 0 and the sort restores 0 to 4. Removing the odd entries at the
    // cursor still lets it reach all 5.
    list.sort(new Comparator() {
      public int compare(Object o1, Object o2)
      {
        return ((Node) o1).index() - ((Node) o2).index();
      }
    });
    int n = 0;
    for (NodeCursor nc = list.nodes(); nc.ok(); nc.next(), n++) {
      assertEquals(n, nc.node().index());
      if (n % 2 == 1)
        list.removeAt(nc);
    }
    assertEquals(5, n);
    assertEquals(3, list.size());
    YList other = new YList();
    other.add("x");
    list.splice(other);
    assertTrue(other.isEmpty());
    assertEquals("x", list.last());
    assertEquals(3, list.indexOf("x"));
    ListCell first = list.firstCell();
    assertSame(list.lastCell(), list.cyclicPred(first));
    assertSame(first, list.cyclicSucc(list.lastCell()));
    EdgeCursor ec = new EdgeList().edges();
    assertFalse(ec.ok());
  }
}
