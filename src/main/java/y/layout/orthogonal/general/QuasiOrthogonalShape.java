package y.layout.orthogonal.general;

import java.util.Hashtable;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.algo.GraphComponentTool;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * The quasi-orthogonal (Kandinsky) shape of a planar embedded graph: the
 * angles at its nodes and the bends of its edges, without lengths. It lies on
 * top of a {@link PlanarInformation}, whose graph must be a
 * {@link y.layout.LayoutGraph}, and uses its darts, rotation and faces as they
 * are: the order of <code>v.outEdges()</code> is the clockwise order around v,
 * and a face has its darts on its left.
 * <p>
 * All turns are clockwise or counterclockwise as seen on the screen (y downwards);
 * angles count in units of 90 degrees.
 * </p>
 * <ul>
 * <li><b>Angle</b> of a dart d ({@link #getAngle}): the angle at d.source() swept
 * clockwise from the dart before d in the rotation to d, 0..4. It is the corner of
 * the face of d at d.source(). The angles at a node add up to 4. 0 is allowed only
 * at nodes of degree greater than 4: then both darts leave on the same side.</li>
 * <li><b>Bends</b> of a dart d ({@link #getBends}): its turns in order from its
 * source to its target, 'R' for a clockwise turn (a right turn), 'L' for a
 * counterclockwise one. The reverse dart has the reverse sequence, L and R swapped.</li>
 * <li><b>Direction</b> of a dart d ({@link #getDirection}): the side of d.source()
 * that d leaves on, derived from the angles and bends. The dart after d in the
 * rotation leaves on <code>getDirection(d).getTurnCW(angle)</code>, and the reverse
 * of d leaves on the mirror of the direction d has at its end.</li>
 * </ul>
 * Around each face f, the sum over its darts d of
 * <code>(2 - getAngle(d)) + (L in getBends(d)) - (R in getBends(d))</code> is 4, or
 * -4 if f is an outer face ({@link #isOuterFace}).
 */
public class QuasiOrthogonalShape {
  private PlanarInformation planar;
  private Graph graph;

  /** dart -&gt; Integer angle */
  private EdgeMap angle;
  /** dart -&gt; String of bends */
  private EdgeMap bends;
  /** dart -&gt; Direction, valid while directionsValid */
  private EdgeMap direction;
  private boolean directionsValid;

  /** the faces that are outer faces of their components */
  private Hashtable outerFaces = new Hashtable();

  /**
   * Creates a shape on the embedding with no bends and the angles unset (0).
   * Each connected part of the graph has one outer face: the outer face of the
   * embedding, if it is in the part, else the part's largest face.
   */
  public QuasiOrthogonalShape(PlanarInformation planar) {
    this.planar = planar;
    this.graph = planar.getGraph();
    angle = graph.createEdgeMap();
    bends = graph.createEdgeMap();
    direction = graph.createEdgeMap();

    NodeMap comp = graph.createNodeMap();
    int count = GraphComponentTool.markComponentNodes(graph, comp);
    Face[] outer = new Face[count];
    for (FaceCursor fc = planar.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      int c = comp.getInt(f.edges().edge().source());
      // Once a part has the embedding's outer face it keeps it; otherwise a face replaces the one
      // chosen only if it has more darts, so ties keep the earlier face.
      if (outer[c] != planar.getOuterFace()
          && (f == planar.getOuterFace() || outer[c] == null || f.edges().size() > outer[c].edges().size()))
        outer[c] = f;
    }
    graph.disposeNodeMap(comp);
    for (int i = 0; i < count; i++) {
      // A part without darts has no face and so no outer face.
      if (outer[i] != null)
        outerFaces.put(outer[i], outer[i]);
    }
  }

  /** The graph of the embedding, a LayoutGraph. */
  public Graph getGraph() {
    return graph;
  }

  /** The embedding the shape lies on. */
  public PlanarInformation getPlanarInformation() {
    return planar;
  }

  /** Whether v is a node of the graph drawn, not a crossing made by the embedder. */
  public boolean isVertex(Node v) {
    return !planar.isCrossing(v);
  }

  /** Whether f is the outer face of its connected part of the graph. */
  public boolean isOuterFace(Face f) {
    return outerFaces.containsKey(f);
  }

  /** The angle at the source of the dart, swept clockwise from the dart before it. */
  public int getAngle(Edge dart) {
    return angle.getInt(dart);
  }

  public void setAngle(Edge dart, int a) {
    angle.setInt(dart, a);
    // Directions are recomputed lazily on the next getDirection.
    directionsValid = false;
  }

  /** The bends of the dart from its source to its target: 'L' and 'R' turns. */
  public String getBends(Edge dart) {
    String s = (String) bends.get(dart);
    return s == null ? "" : s;
  }

  /** Sets the bends of the dart and, read backwards, of its reverse. */
  public void setBends(Edge dart, String b) {
    StringBuffer r = new StringBuffer();
    // Read backwards with L and R swapped: "LLR" gives "LRR" for the reverse.
    for (int i = b.length() - 1; i >= 0; i--)
      r.append(b.charAt(i) == 'L' ? 'R' : 'L');
    bends.set(dart, b);
    // Setting either dart of a pair overwrites the other, so the last call wins.
    bends.set(planar.getReverse(dart), r.toString());
    directionsValid = false;
  }

  /**
   * The side of its source the dart leaves on. In each connected part, the first
   * dart of the first node leaves upwards.
   */
  public Direction getDirection(Edge dart) {
    if (!directionsValid)
      calcDirections();
    return (Direction) direction.get(dart);
  }

  /** Sets the directions, part by part, from the angles and bends. */
  private void calcDirections() {
    // Cleared so that the search below can tell set darts from unset ones.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      direction.set(ec.edge(), null);
    NodeMap done = graph.createNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node start = nc.node();
      // A node without darts gets no direction and starts no part.
      if (done.getBool(start) || start.outDegree() == 0)
        continue;
      NodeList queue = new NodeList(start);
      direction.set(start.firstOutEdge(), Direction.UP);
      done.setBool(start, true);
      while (!queue.isEmpty()) {
        Node v = queue.popNode();
        Object[] rot = new EdgeList(v.outEdges()).toArray();
        int first = 0;
        // The start node has its first dart set, and every other node the reverse of the dart it
        // was reached by, so this loop ends.
        while (direction.get(rot[first]) == null)
          first++;
        Direction d = (Direction) direction.get(rot[first]);
        // The last step sets rot[first] again, after all angles at v; it keeps its direction only
        // if they add up to 4.
        for (int i = 1; i <= rot.length; i++) {
          Edge e = (Edge) rot[(first + i) % rot.length];
          d = d.getTurnCW(getAngle(e));
          direction.set(e, d);
        }
        for (int i = 0; i < rot.length; i++) {
          Edge e = (Edge) rot[i];
          // Only the first dart to reach a node fixes its directions; darts to nodes already done
          // are not checked against them.
          if (!done.getBool(e.target())) {
            done.setBool(e.target(), true);
            // A dart that arrives running right enters its target from the left, and its reverse
            // leaves on that side.
            direction.set(planar.getReverse(e), getEndDirection(e).getMirror());
            queue.add(e.target());
          }
        }
      }
    }
    graph.disposeNodeMap(done);
    directionsValid = true;
  }

  /** The direction the dart runs in at its target, after its bends. */
  private Direction getEndDirection(Edge dart) {
    Direction d = (Direction) direction.get(dart);
    String b = getBends(dart);
    for (int i = 0; i < b.length(); i++)
      d = b.charAt(i) == 'L' ? d.getTurnCCW() : d.getTurnCW();
    return d;
  }

  /**
   * The darts of v by side, the Kandinsky fingers: <code>[s][0]</code>,
   * <code>[s][1]</code> and <code>[s][2]</code> count the darts leaving v on side
   * s (<code>Direction.toInt()</code>) on the counterclockwise half of the side,
   * in its middle (0 or 1) and on the clockwise half. The k darts of a side, in
   * clockwise order, are split evenly: k/2 on each half and the middle one if k is
   * odd. {@link #getPortOffset} tells where each dart goes.
   */
  public int[][] getDetailedDirectionDegrees(Node v) {
    int[][] dd = new int[4][3];
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      int s = getDirection(ec.edge()).toInt();
      int off = getPortOffset(ec.edge());
      dd[s][off < 0 ? 0 : off == 0 ? 1 : 2]++;
    }
    return dd;
  }

  /**
   * The place of the dart on its side of its source, counted in fingers from the
   * middle of the side in the clockwise direction (for the upper side from left to
   * right): -k/2..-1 for the first k/2 of the k darts on the side, 0 for the middle
   * dart if k is odd, and 1..k/2 for the last k/2.
   */
  public int getPortOffset(Edge dart) {
    Object[] rot = new EdgeList(dart.source().outEdges()).toArray();
    int at = 0;
    while (rot[at] != dart)
      at++;
    // back to the first dart of the side, the one with a nonzero angle
    int i = 0;
    // An angle of 0 puts a dart on the same side as the one before it, so i counts the darts
    // before this one on its side. The bound stops the walk if every angle is 0.
    while (getAngle((Edge) rot[(at - i + rot.length) % rot.length]) == 0 && i < rot.length - 1)
      i++;
    int k = 1;
    // k counts the darts of the side, from its first dart on while the angles stay 0.
    while (k < rot.length && getAngle((Edge) rot[(at - i + k + rot.length) % rot.length]) == 0)
      k++;
    // E.g. k = 3 gives -1, 0, 1 for i = 0, 1, 2; k = 4 gives -2, -1, 1, 2, with no 0.
    int half = k / 2;
    if (i < half)
      return i - half;
    return i - half + 1 - k % 2;
  }

  /** Releases the maps the shape keeps in its graph. */
  public void dispose() {
    // The shape cannot be used after this.
    graph.disposeEdgeMap(angle);
    graph.disposeEdgeMap(bends);
    graph.disposeEdgeMap(direction);
  }
}
