package y.layout.orthogonal.compaction;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.general.Direction;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * The simplified orthogonal shape that the {@link Compactor} places on the grid.
 * Every bend is a node of its own, every vertex a box of border nodes or a point,
 * and every edge is a straight line in one {@link Direction}: RIGHT runs to larger x,
 * DOWN to larger y. Each edge is held by two darts, the edge and its reverse, both
 * edges of {@link #getGraph()}; a node has at most one dart per direction.
 * <p>
 * Building one:
 * <pre>
 *   ExtendedQOS qos = new ExtendedQOS();
 *   Node a = qos.getGraph().createNode(), b = qos.getGraph().createNode();
 *   Edge e = qos.createEdge(a, b, Direction.RIGHT, 1, -1); // b lies at least 1 right of a
 *   ...
 *   qos.calcFaces(); // after the last edge, before the compaction
 * </pre>
 * The faces are those of a {@link PlanarInformation} on the graph whose rotation
 * follows the directions (clockwise: UP, RIGHT, DOWN, LEFT). The compaction keeps
 * the shape planar if the graph is connected and every edge has a min distance
 * of at least 1: only edges with a min distance keep their ends in order.
 * </p>
 * <p>
 * Compacting it:
 * <pre>
 *   Compactor c = new Compactor();
 *   c.setShape(qos);
 *   c.setSeparationHeuristic(new RectangleDecomposition());
 *   c.setCompactionAlgorithm(new SegmentCompaction(OneDimensionalCompaction.COMPACTOR_FLOW));
 *   c.setVisibilityPostprocessing(Compactor.POST_VIS_FLOW);
 *   c.compact(coords); // coords: a NodeMap of the graph, filled with integer YPoints
 * </pre>
 * </p>
 */
public class ExtendedQOS {

  private Graph graph;
  private PlanarInformation planar;

  /** dart -&gt; its Direction */
  private EdgeMap direction;
  /** dart -&gt; least length, &lt; 0 for none */
  private EdgeMap minDist;
  /** dart -&gt; greatest length, &lt; 0 for none */
  private EdgeMap maxDist;
  /** dart -&gt; the segment holding it */
  private EdgeMap edgeSegment;
  /** node -&gt; its vertical and horizontal segment, by ConstraintGraph type */
  private NodeMap[] nodeSegment;

  /** Creates a shape with an empty graph. */
  public ExtendedQOS() {
    graph = new Graph();
    // The reverse darts are made through this object, so the faces know each pair.
    planar = new PlanarInformation( graph );
    direction = graph.createEdgeMap();
    minDist = graph.createEdgeMap();
    maxDist = graph.createEdgeMap();
    edgeSegment = graph.createEdgeMap();
    // Indexed by ConstraintGraph type, so a type must be 0 or 1.
    nodeSegment = new NodeMap[] { graph.createNodeMap(), graph.createNodeMap() };
  }

  /** The simplified graph, darts included. */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Creates the edge from v to w that runs in direction d, and its reverse dart
   * from w to v in the opposite direction.
   * @param minDist the least length of the edge, or &lt; 0 for none
   * @param maxDist the greatest length of the edge, or &lt; 0 for none
   * @return the dart from v to w
   */
  public Edge createEdge( Node v, Node w, Direction d, int minDist, int maxDist ) {
    Edge e = graph.createEdge( v, w );
    Edge r = planar.createReverse( e );
    direction.set( e, d );
    // The reverse dart runs the opposite way, so both darts describe the same line.
    direction.set( r, d.getMirror() );
    // Both darts share the limits, so a length bound holds whichever dart is read.
    for( int i = 0; i < 2; i++ ) {
      Edge dart = i == 0 ? e : r;
      this.minDist.setInt( dart, minDist );
      this.maxDist.setInt( dart, maxDist );
    }
    return e;
  }

  /**
   * Orders the darts around every node clockwise by their directions and builds
   * the faces. Call it once all edges are created.
   */
  public void calcFaces() {
    Comparator byDirection = new Comparator() {
      public int compare( Object o1, Object o2 ) {
        // This relies on toInt numbering the directions in clockwise order, which getAngle also
        // assumes.
        return getDirection( (Edge)o1 ).toInt() - getDirection( (Edge)o2 ).toInt();
      }
    };
    for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
      nc.node().sortOutEdges( byDirection );
    // The faces are built from the out-edge order just sorted, so the sort must come first.
    planar.calcFaces();
  }

  public int faceCount() {
    return planar.faces().size();
  }

  /** The faces; each runs through the darts that have it on their left. */
  public FaceCursor faces() {
    return planar.faces();
  }

  public Edge getReverse( Edge dart ) {
    return planar.getReverse( dart );
  }

  /** The direction from the source of the dart to its target. */
  public Direction getDirection( Edge dart ) {
    return (Direction)direction.get( dart );
  }

  /**
   * The angle at the source of the dart in the face on its left, between the
   * dart before it in that face and the dart, in quarter turns from 1 to 4.
   */
  public int getAngle( Edge dart ) {
    EdgeCursor ec = dart.source().outEdges();
    // The predecessor is the dart before this one in the cyclic order. The first dart wraps to the
    // last.
    ec.toLast();
    Edge pred = ec.edge();
    for( ec.toFirst(); ec.edge() != dart; ec.next() )
      pred = ec.edge();
    // Adding 4 keeps the difference non-negative before the modulo: a difference of -1 gives 3
    // quarter turns.
    int angle = ( getDirection( dart ).toInt() - getDirection( pred ).toInt() + 4 ) % 4;
    // The same direction twice means the dart is alone at its source; the face turns around it, a
    // full 4.
    return angle == 0 ? 4 : angle;
  }

  public boolean hasMinDist( Edge dart ) {
    // A negative value means no bound; 0 is a valid minimum.
    return minDist.getInt( dart ) >= 0;
  }

  public int getMinDist( Edge dart ) {
    return minDist.getInt( dart );
  }

  public boolean hasMaxDist( Edge dart ) {
    return maxDist.getInt( dart ) >= 0;
  }

  public int getMaxDist( Edge dart ) {
    return maxDist.getInt( dart );
  }

  /** No dart of this shape is virtual: all of them make segments. */
  public boolean isVirtual( Edge dart ) {
    return false;
  }

  /** Every corner of this shape may be split by a separation. */
  public boolean getSplitable( Edge dart ) {
    return true;
  }

  /** The spacing of the vertical segment through v: the plain grid unit. */
  public int getXSpacing( Node v ) {
    return 1;
  }

  /** The spacing of the horizontal segment through v: the plain grid unit. */
  public int getYSpacing( Node v ) {
    return 1;
  }

  /** Stores the segment of the given ConstraintGraph type through v. */
  public void setSegment( Node v, int type, Segment s ) {
    nodeSegment[type].set( v, s );
  }

  public Segment getSegment( Node v, int type ) {
    return (Segment)nodeSegment[type].get( v );
  }

  /** Stores the segment that holds the dart. */
  public void setSegment( Edge dart, Segment s ) {
    edgeSegment.set( dart, s );
  }

  public Segment getSegment( Edge dart ) {
    return (Segment)edgeSegment.get( dart );
  }
}
