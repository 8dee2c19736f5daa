package y.layout.orthogonal.compaction;

import y.algo.SSPMinCostFlowSolver;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.base.YCursor;
import y.layout.orthogonal.general.Direction;

/**
 * Compacts one constraint graph so that the edges of the shape that run in a
 * given direction get the least total length, all min-dist constraints met.
 * <p>
 * The locations are the duals of a min cost flow: a unit of flow runs from the
 * segment at the start of each such edge to the segment at its end along the
 * min-dist edges, and a min-dist edge costs its slack under the longest path
 * locations of the {@link SSPCompactor}. The flow is solved on a graph of its own.
 * </p>
 */
public class FlowCompactor {

  private ExtendedQOS qos;

  public void setShape( ExtendedQOS qos ) {
    this.qos = qos;
  }

  /**
   * @param d the direction whose edges get shorter: RIGHT for the vertical
   * constraint graph, DOWN for the horizontal one
   */
  public void compact( ConstraintGraph cg, Direction d ) {
    // The arc costs below are slacks under these longest path locations, and the duals are added
    // to them, so this must run first.
    new SSPCompactor().compact( cg );

    Graph net = new Graph();
    // the first node reaches all others, so that the duals share one origin
    Node root = net.createNode();
    // Indexed by segment index, so the indices must run from 0 to below the segment count.
    Node[] node = new Node[cg.getSegmentCount()];
    NodeMap supply = net.createNodeMap();
    EdgeMap capacity = net.createEdgeMap();
    EdgeMap cost = net.createEdgeMap();
    for( YCursor yc = cg.segments(); yc.ok(); yc.next() ) {
      Segment s = (Segment)yc.current();
      node[s.index()] = net.createNode();
      capacity.setDouble( net.createEdge( root, node[s.index()] ), 1 );
    }

    int total = 0;
    for( EdgeCursor ec = qos.getGraph().edges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      if( qos.getDirection( e ).equals( d ) && qos.hasMinDist( e ) && !qos.isVirtual( e ) ) {
        Node s = node[cg.segment( e.source() ).index()];
        Node t = node[cg.segment( e.target() ).index()];
        // A segment that is both ends of an edge gets +1 and -1, which cancel.
        supply.setDouble( s, supply.getDouble( s ) + 1 );
        supply.setDouble( t, supply.getDouble( t ) - 1 );
        total++;
      }
    }

    for( EdgeCursor ec = cg.minDistEdges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      Segment s = cg.minDistSegment( e.source() );
      Segment t = cg.minDistSegment( e.target() );
      Edge arc = net.createEdge( node[s.index()], node[t.index()] );
      // One more than all the flow there is, so no min-dist arc is ever saturated.
      capacity.setDouble( arc, total + 1 );
      // E.g. s at 10, t at 25 and min dist 10 give a cost of 5.
      cost.setDouble( arc, t.getLocation() - s.getLocation() - cg.getMinDist( e ) );
    }

    NodeMap duals = net.createNodeMap();
    new SSPMinCostFlowSolver().solve( net, capacity, cost, supply, net.createEdgeMap(), duals );
    for( YCursor yc = cg.segments(); yc.ok(); yc.next() ) {
      Segment s = (Segment)yc.current();
      // The duals are doubles; rounding keeps the locations whole.
      s.setLocation( s.getLocation() + (int)Math.round( duals.getDouble( node[s.index()] ) ) );
    }
  }
}
