package y.layout.orthogonal.kandinsky;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * The orthogonal shape of embedded graphs: bend-minimal by the flow, consistent
 * around faces and nodes, and read by the node models.
 */
public class FlowOrthogonalizerTest
{
  /**
   * Edges as pairs of node numbers.
   */
  static final int[] TRIANGLE = {0, 1, 1, 2, 2, 0};
  static final int[] CYCLE = {0, 1, 1, 2, 2, 3, 3, 4, 4, 0};
  static final int[] K4 = {0, 1, 0, 2, 0, 3, 1, 2, 1, 3, 2, 3};
  static final int[] K5 = {0, 1, 0, 2, 0, 3, 0, 4, 1, 2, 1, 3, 1, 4, 2, 3, 2, 4, 3, 4};
  static final int[] STAR6 = {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6};
  /** a tree, and a triangle with a tail: faces bounded by both darts of a bridge */
  static final int[] TREE = {0, 1, 1, 2, 1, 3, 3, 4, 3, 5, 5, 6};
  static final int[] TAILED = {0, 1, 1, 2, 2, 0, 2, 3};

  /** Embeds the graph on n nodes of size 20 x 20 with the given edges and orthogonalizes it. */
  static QuasiOrthogonalShape shape(int n, int[] edges, int bends)
  {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 20, 20);
    }
    for (int i = 0; i < edges.length; i += 2)
      g.createEdge(v[edges[i]], v[edges[i + 1]]);
    QuasiOrthogonalShape qos = new QuasiOrthogonalShape(new CombinatorialEmbedder().embed(g));
    Layouter layouter = new FlowOrthogonalizer();
    layouter.setQuasiOrthogonalShape(qos);
    // Every shape is checked for consistency before its bend count.
    layouter.layout();
    assertShape(qos);
    assertEquals(bends, layouter.getBendNumber());
    return qos;
  }

  /**
   * Around each face the turns add up to 4 (inner) or -4 (outer); around each node
   * the angles add up to 4, none 0 at a degree up to 4; the directions follow the
   * angles and bends; the fingers count the darts on each side.
   */
  static void assertShape(QuasiOrthogonalShape qos)
  {
    PlanarInformation p = qos.getPlanarInformation();
    int outer = 0;
    for (FaceCursor fc = p.faces(); fc.ok(); fc.next()) {
      int turn = 0;
      for (EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next()) {
        String b = qos.getBends(ec.edge());
        // The difference of the two lengths is the number of L minus the number of R, so the bends
        // "LLR" add 1.
        turn += 2 - qos.getAngle(ec.edge()) + b.replaceAll("R", "").length() - b.replaceAll("L", "").length();
      }
      outer += qos.isOuterFace(fc.face()) ? 1 : 0;
      assertEquals(qos.isOuterFace(fc.face()) ? -4 : 4, turn);
    }
    assertEquals(1, outer);
    for (NodeCursor nc = qos.getGraph().nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      int sum = 0;
      int[] side = new int[4];
      // last starts at the final out-dart, so the first dart is compared with its cyclic
      // predecessor.
      Edge last = v.firstOutEdge();
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
        last = ec.edge();
      // last moves up before the cursor advances, so it is always the dart before d.
      for (EdgeCursor ec = v.outEdges(); ec.ok(); last = ec.edge(), ec.next()) {
        Edge d = ec.edge();
        int a = qos.getAngle(d);
        sum += a;
        // A zero angle is allowed only at nodes of degree above 4.
        assertTrue(a <= 4 && a >= (v.outDegree() <= 4 ? 1 : 0));
        // Each dart points in its predecessor's direction turned clockwise by the angle between
        // them.
        assertSame(qos.getDirection(last).getTurnCW(a), qos.getDirection(d));
        Direction end = qos.getDirection(d);
        String b = qos.getBends(d);
        // Following the bends along d must end opposite the direction in which its reverse dart
        // leaves.
        for (int i = 0; i < b.length(); i++)
          end = b.charAt(i) == 'R' ? end.getTurnCW() : end.getTurnCCW();
        assertSame(end.getMirror(), qos.getDirection(p.getReverse(d)));
        side[qos.getDirection(d).toInt()]++;
      }
      assertEquals(4, sum);
      int[][] dd = qos.getDetailedDirectionDegrees(v);
      // Per side, the two outer finger counts match and the middle one takes the odd dart: 3 darts
      // give 1, 1, 1, while 2 give 1, 0, 1.
      for (int s = 0; s < 4; s++) {
        assertEquals(side[s], dd[s][0] + dd[s][1] + dd[s][2]);
        assertEquals(side[s] % 2, dd[s][1]);
        assertEquals(dd[s][0], dd[s][2]);
      }
    }
  }

  @Test
  public void bendMinimalShapes()
  {
    shape(5, CYCLE, 0);
    QuasiOrthogonalShape triangle = shape(3, TRIANGLE, 1);
    int bent = 0;
    for (EdgeCursor ec = triangle.getGraph().edges(); ec.ok(); ec.next())
      bent += triangle.getBends(ec.edge()).length() > 0 ? 1 : 0;
    assertEquals(2, bent); // one edge, both its darts
    shape(4, K4, 4);
  }

  @Test
  public void treesAndSingleEdges()
  {
    QuasiOrthogonalShape edge = shape(2, new int[] {0, 1}, 0);
    for (EdgeCursor ec = edge.getGraph().edges(); ec.ok(); ec.next())
      assertEquals(4, edge.getAngle(ec.edge()));
    shape(7, TREE, 0);
    shape(4, TAILED, 1);
  }

  /** Kandinsky's 0 degree angles at a node of degree 6, as few as the flow can keep them. */
  @Test
  public void highDegree()
  {
    QuasiOrthogonalShape star = shape(7, STAR6, 0);
    Node center = star.getGraph().firstNode();
    int zeros = 0;
    for (EdgeCursor ec = center.outEdges(); ec.ok(); ec.next())
      zeros += star.getAngle(ec.edge()) == 0 ? 1 : 0;
    // Six angles summing to 4 need at least two zeros, and the flow keeps it at two.
    assertEquals(2, zeros);

    // a side of the centre has a finger on each half of 10: the grid 25 refines by 3
    PrescribedSizeNodeModel prescribed = new PrescribedSizeNodeModel(25);
    prescribed.setQuasiOrthogonalShape(star);
    assertEquals(3.0, prescribed.getNewGridFactor(), 0);
    KandinskyNodeModel uniform = new KandinskyNodeModel(10);
    uniform.setQuasiOrthogonalShape(star);
    assertEquals(15.0, ((LayoutGraph) star.getGraph()).getWidth(center), 0);
    assertEquals(1, uniform.getBorderWidth(center));
  }

  /**
   * The crossing of K5 is no vertex and has four right angles. K5 with it is an
   * octahedron: every angle is 1, and each inner triangle sends one convex bend
   * through the cube, its dual, to the outer one: 3 * 1 + 3 * 2 + 3 bends.
   */
  @Test
  public void crossings()
  {
    QuasiOrthogonalShape k5 = shape(5, K5, 12);
    int crossings = 0;
    for (NodeCursor nc = k5.getGraph().nodes(); nc.ok(); nc.next()) {
      // Nodes that are not vertices are the crossings the embedder inserted.
      if (!k5.isVertex(nc.node())) {
        crossings++;
        for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next())
          assertEquals(1, k5.getAngle(ec.edge()));
      }
    }
    assertEquals(1, crossings);
  }
}
