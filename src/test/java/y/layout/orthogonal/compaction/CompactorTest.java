package y.layout.orthogonal.compaction;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.orthogonal.general.Direction;
import y.layout.planar.FaceCursor;

/**
 * The compaction job: Compactor.compact on hand-built shapes, with both main
 * algorithms and every visibility post-processing.
 */
public class CompactorTest
{
  /**
   * Numbered clockwise from up, so adding one is a quarter turn clockwise; turned() and the along
   * table in assertDrawing rely on this order.
   */
  static final int U = 0, R = 1, D = 2, L = 3;

  /** Edges as {from, to, direction, minDist}. */
  static final int[] SQUARE = {0, 1, R, 2, 1, 2, D, 3, 3, 2, R, 2, 0, 3, D, 3};
  static final int[] L_FACE = {0, 1, R, 1, 1, 2, D, 1, 3, 2, R, 1, 3, 4, D, 1, 5, 4, R, 1, 0, 5, D, 1};
  /**
   * Nodes 0 to 8 row by row, three to a row: the first six edges join the rows, the last six the
   * columns.
   */
  static final int[] GRID = {0, 1, R, 1, 1, 2, R, 1, 3, 4, R, 1, 4, 5, R, 1, 6, 7, R, 1, 7, 8, R, 1,
      0, 3, D, 1, 3, 6, D, 1, 1, 4, D, 1, 4, 7, D, 1, 2, 5, D, 1, 5, 8, D, 1};
  /**
   * A C-shaped face: its notch 3-4 stays right of 0-7 only by the separation of
   * the RectangleDecomposition, and in the post-processing by the sweep line.
   */
  static final int[] C_FACE = {0, 1, R, 1, 1, 2, D, 1, 3, 2, R, 1, 3, 4, D, 1, 4, 5, R, 1, 5, 6, D, 1,
      7, 6, R, 1, 0, 7, D, 1};
  /**
   * A spiral strip as one face; its first dart 11-0 starts eight convex corners
   * in a row, then come four reflex ones.
   */
  static final int[] SPIRAL = {11, 0, D, 1, 0, 1, R, 1, 1, 2, U, 1, 2, 3, L, 1, 3, 4, D, 1, 4, 5, R, 1,
      5, 6, U, 1, 6, 7, L, 1, 7, 8, U, 1, 8, 9, R, 1, 9, 10, D, 1, 10, 11, L, 1};
  /** A path whose ends 1 and 4 meet unless the outer face is decomposed. */
  static final int[] TREE = {2, 0, R, 1, 0, 1, U, 1, 2, 3, U, 1, 3, 4, R, 1};
  /**
   * A box 0-1-2-3 with ports 4 (top), 5 (right), 6 (bottom); 7 above 4 and 8
   * right of 5 meet at the bend 9; 10 hangs below 6 and 11 left of 10.
   */
  static final int[] BOX = {0, 4, R, 1, 4, 1, R, 1, 1, 5, D, 1, 5, 2, D, 1, 3, 6, R, 3, 6, 2, R, 1,
      0, 3, D, 2, 7, 4, D, 1, 5, 8, R, 1, 7, 9, R, 1, 9, 8, D, 1, 6, 10, D, 1, 11, 10, R, 1};

  /** The shape turned clockwise by the given quarter turns. */
  static int[] turned(int[] edges, int turns)
  {
    // The copy keeps the shared static shape unchanged. Only every fourth entry, the direction,
    // turns: R (1) by three turns gives (1 + 3) % 4 = 0, U. Turns must not be negative, or %
    // yields a negative direction.
    int[] t = (int[]) edges.clone();
    for (int i = 2; i < t.length; i += 4)
      t[i] = (t[i] + turns) % 4;
    return t;
  }

  static ExtendedQOS shape(int[] edges)
  {
    ExtendedQOS qos = new ExtendedQOS();
    int n = 0;
    // The node count is the largest node number plus one; a number no edge uses still gets a lone
    // node.
    for (int i = 0; i < edges.length; i += 4)
      n = Math.max(n, Math.max(edges[i], edges[i + 1]) + 1);
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++)
      v[i] = qos.getGraph().createNode();
    for (int i = 0; i < edges.length; i += 4)
      qos.createEdge(v[edges[i]], v[edges[i + 1]], Direction.createDirection(edges[i + 2]), edges[i + 3], -1);
    // Faces are computed only once every edge exists.
    qos.calcFaces();
    return qos;
  }

  /**
   * A fresh Compactor and node map on every call, so one shape can be compacted again and again.
   */
  static NodeMap compact(ExtendedQOS qos, int algorithm, int post)
  {
    NodeMap coords = qos.getGraph().createNodeMap();
    Compactor c = new Compactor();
    c.setShape(qos);
    c.setSeparationHeuristic(new RectangleDecomposition());
    c.setCompactionAlgorithm(new SegmentCompaction(algorithm));
    c.setVisibilityPostprocessing(post);
    c.compact(coords);
    return coords;
  }

  static YPoint p(NodeMap coords, Node v)
  {
    return (YPoint) coords.get(v);
  }

  /** Whether v lies on the closed straight edge e. */
  static boolean on(NodeMap coords, Node v, Edge e)
  {
    // An edge is axis-parallel, so its bounding box is the segment itself; both ends count as on
    // it.
    YPoint a = p(coords, e.source()), b = p(coords, e.target()), q = p(coords, v);
    return Math.min(a.getX(), b.getX()) <= q.getX() && q.getX() <= Math.max(a.getX(), b.getX())
        && Math.min(a.getY(), b.getY()) <= q.getY() && q.getY() <= Math.max(a.getY(), b.getY());
  }

  /**
   * Checks the drawing: integer coordinates, every edge straight in its direction
   * and at least its min distance long, no node on an edge it does not end, no
   * two edges without a common node meeting. Returns the total edge length.
   */
  static int assertDrawing(ExtendedQOS qos, NodeMap coords)
  {
    int length = 0;
    for (EdgeCursor ec = qos.getGraph().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YPoint s = p(coords, e.source()), t = p(coords, e.target());
      // Delta 0: the coordinate must be exactly an integer.
      assertEquals(Math.rint(s.getX()), s.getX(), 0);
      assertEquals(Math.rint(s.getY()), s.getY(), 0);
      double dx = t.getX() - s.getX(), dy = t.getY() - s.getY();
      // The signed length along each direction, with y growing downward for U. Example: R from (0,
      // 0) to (3, 0) gives along[1] = 3. An edge drawn backwards comes out negative and fails the
      // next check.
      double[] along = {-dy, dx, dy, -dx};
      int d = qos.getDirection(e).toInt();
      // U and D (even) need dx 0, R and L (odd) need dy 0.
      assertEquals(e + " straight", 0, d % 2 == 0 ? dx : dy, 0);
      assertTrue(e + " long enough", along[d] >= qos.getMinDist(e));
      length += (int) along[d];
      for (NodeCursor nc = qos.getGraph().nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (v != e.source() && v != e.target())
          assertFalse(v + " on " + e, on(coords, v, e));
      }
      for (EdgeCursor fc = qos.getGraph().edges(); fc.ok(); fc.next()) {
        Edge f = fc.edge();
        // Only edges with no common end must stay apart. A dart and its reverse share both ends,
        // so they are never compared.
        if (f.source() != e.source() && f.source() != e.target() && f.target() != e.source() && f.target() != e.target()) {
          YPoint a = p(coords, f.source()), b = p(coords, f.target());
          // The comparisons are strict, so boxes that merely touch count as meeting.
          boolean apart = Math.max(a.getX(), b.getX()) < Math.min(s.getX(), t.getX())
              || Math.min(a.getX(), b.getX()) > Math.max(s.getX(), t.getX())
              || Math.max(a.getY(), b.getY()) < Math.min(s.getY(), t.getY())
              || Math.min(a.getY(), b.getY()) > Math.max(s.getY(), t.getY());
          assertTrue(e + " meets " + f, apart);
        }
      }
    }
    // The graph holds each edge as two opposite darts of equal length, so the sum counts every
    // edge twice.
    return length / 2;
  }

  @Test
  public void compactsEveryShapeWithEveryAlgorithm()
  {
    // The C face is turned all four ways, since its notch has to be kept apart once along each
    // axis.
    int[][] shapes = {SQUARE, L_FACE, GRID, BOX, C_FACE, turned(C_FACE, 1), turned(C_FACE, 2), turned(C_FACE, 3), TREE, turned(TREE, 1), SPIRAL};
    int[] posts = {Compactor.POST_VIS_NONE, Compactor.POST_VIS_PATH, Compactor.POST_VIS_FLOW};
    for (int i = 0; i < shapes.length; i++) {
      ExtendedQOS qos = shape(shapes[i]);
      for (int k = 0; k < posts.length; k++) {
        int path = assertDrawing(qos, compact(qos, OneDimensionalCompaction.COMPACTOR_PATH, posts[k]));
        int flow = assertDrawing(qos, compact(qos, OneDimensionalCompaction.COMPACTOR_FLOW, posts[k]));
        // The total lengths are compared only without post-processing; flow must never be longer
        // than the longest path.
        if (posts[k] == Compactor.POST_VIS_NONE)
          assertTrue("shape " + i + ": flow " + flow + " > path " + path, flow <= path);
      }
    }
  }

  /** Around an inner face the quarter turns add up to -4, around the outer face to +4. */
  @Test
  public void anglesAddUpAroundEveryFace()
  {
    int[][] shapes = {SQUARE, L_FACE, GRID, BOX, C_FACE, TREE};
    for (int i = 0; i < shapes.length; i++) {
      ExtendedQOS qos = shape(shapes[i]);
      int outer = 0, faces = 0;
      for (FaceCursor fc = qos.faces(); fc.ok(); fc.next(), faces++) {
        int turns = 0;
        for (EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next())
          turns += qos.getAngle(ec.edge()) - 2;
        assertEquals(4, Math.abs(turns));
        // Exactly one face may turn positive: the outer one.
        outer += turns > 0 ? 1 : 0;
      }
      assertEquals(1, outer);
      assertEquals(faces, qos.faceCount());
    }
  }

  /**
   * Segments 0 -2-> 1/4 <-1- 2/5 -3-> 3: separating 0 from 2/5 puts 3 at
   * least 0 + 3 + 1 right of 0. The debug text works before the matrix too.
   */
  @Test
  public void separationKeepsThePathThroughIt()
  {
    ExtendedQOS qos = shape(new int[] {0, 1, R, 2, 1, 4, D, 1, 2, 4, R, 1, 2, 5, D, 1, 5, 3, R, 3});
    Node[] v = qos.getGraph().getNodeArray();
    ConstraintGraph cg = new ConstraintGraph(ConstraintGraph.VERTICAL, qos);
    // The debug text is read before allPairLongestPath; " 3" is the min distance of the edge 5-3.
    assertTrue(cg.segmentMinDistString().contains(" 3\n"));
    cg.allPairLongestPath();
    cg.separate(cg.segment(v[0]), cg.segment(v[2]));
    assertEquals(4, cg.getMinDist(cg.segment(v[0]), cg.segment(v[3])));
  }

  /** The flow shortens the edge to the pendant node 11 that the longest path leaves long. */
  @Test
  public void flowShortensWhatTheLongestPathLeavesLong()
  {
    ExtendedQOS qos = shape(BOX);
    Node[] v = qos.getGraph().getNodeArray();
    NodeMap path = compact(qos, OneDimensionalCompaction.COMPACTOR_PATH, Compactor.POST_VIS_NONE);
    NodeMap flow = compact(qos, OneDimensionalCompaction.COMPACTOR_FLOW, Compactor.POST_VIS_NONE);
    // With the longest path, 11 sits more than 1 left of 10; flow brings it to exactly its min
    // distance of 1.
    assertTrue(p(path, v[10]).getX() - p(path, v[11]).getX() > 1);
    assertEquals(1, p(flow, v[10]).getX() - p(flow, v[11]).getX(), 0);
  }
}
