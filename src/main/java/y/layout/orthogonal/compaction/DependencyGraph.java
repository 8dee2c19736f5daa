package y.layout.orthogonal.compaction;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.general.Direction;

/**
 * Ties the segments of the two constraint graphs together: every segment learns
 * the segments of the other graph at its ends, and the total edge length of the
 * shape follows from the locations of the segments.
 */
public class DependencyGraph {

  private ConstraintGraph vcg;
  private ConstraintGraph hcg;
  private ExtendedQOS qos;

  /**
   * @param vcg the vertical constraint graph, whose segments give x
   * @param hcg the horizontal constraint graph, whose segments give y
   */
  public DependencyGraph( ConstraintGraph vcg, ConstraintGraph hcg ) {
    this.vcg = vcg;
    this.hcg = hcg;
  }

  /**
   * Sets the shape of the constraint graphs and gives each segment its alpha and
   * omega: for a vertical segment the horizontal segments through its top and
   * bottom node, for a horizontal one the vertical segments through its left and
   * right node.
   */
  public void setShape( ExtendedQOS qos ) {
    this.qos = qos;
    // Both graphs' segments must exist before this, since each direction looks up segments of the
    // other.
    setAdjSegments( vcg, hcg );
    setAdjSegments( hcg, vcg );
  }

  private void setAdjSegments( ConstraintGraph cg, ConstraintGraph other ) {
    for( YCursor yc = cg.segments(); yc.ok(); yc.next() ) {
      Segment s = (Segment)yc.current();
      YList nodes = s.getNodes();
      // The first and last node of the segment are its ends, so the node list must run from one
      // end to the other.
      s.setAdjSegments( other.segment( (Node)nodes.first() ),
                        other.segment( (Node)nodes.last() ) );
    }
  }

  /**
   * The total length of the edges of the shape at the current locations of the
   * segments; each edge counts once.
   */
  public int getEdgeLength() {
    int length = 0;
    for( EdgeCursor ec = qos.getGraph().edges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      // No dart of ExtendedQOS is virtual; other shapes may skip some.
      if( qos.isVirtual( e ) )
        continue;
      Direction d = qos.getDirection( e );
      // Only RIGHT and DOWN darts count. Their reverses run LEFT and UP, so each edge is counted
      // once. Example: source segment at x 3, target at x 7 adds 4.
      if( d.equals( Direction.RIGHT ) )
        length += vcg.segment( e.target() ).getLocation() - vcg.segment( e.source() ).getLocation();
      else if( d.equals( Direction.DOWN ) )
        length += hcg.segment( e.target() ).getLocation() - hcg.segment( e.source() ).getLocation();
    }
    return length;
  }
}
