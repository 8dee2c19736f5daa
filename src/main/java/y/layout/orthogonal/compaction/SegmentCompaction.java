package y.layout.orthogonal.compaction;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.orthogonal.general.Direction;

/**
 * The main compaction: places the segments of both constraint graphs, as the
 * separation heuristic left them, and gives every node of the shape the
 * location of its vertical segment as x and of its horizontal segment as y.
 * With {@link OneDimensionalCompaction#COMPACTOR_PATH} the segments get their
 * longest path locations ({@link SSPCompactor}), with
 * {@link OneDimensionalCompaction#COMPACTOR_FLOW} the locations of least total
 * edge length ({@link FlowCompactor}).
 */
public class SegmentCompaction implements CompactionAlgorithm {

  private int optimizer;

  /**
   * @param optimizer {@link OneDimensionalCompaction#COMPACTOR_PATH} or
   * {@link OneDimensionalCompaction#COMPACTOR_FLOW}
   */
  public SegmentCompaction( int optimizer ) {
    this.optimizer = optimizer;
  }

  public void compact( ConstraintGraph vcg, ConstraintGraph hcg,
                       ExtendedQOS qos, NodeMap nodeCoords ) {
    // Any other value falls to longest paths; FlowCompactor runs longest paths itself before its
    // flow.
    if( optimizer == OneDimensionalCompaction.COMPACTOR_FLOW ) {
      FlowCompactor fc = new FlowCompactor();
      fc.setShape( qos );
      // The vertical constraint graph gives x and shortens the edges running right; the horizontal
      // one gives y and shortens those running down.
      fc.compact( vcg, Direction.RIGHT );
      fc.compact( hcg, Direction.DOWN );
    } else {
      new SSPCompactor().compact( vcg );
      new SSPCompactor().compact( hcg );
    }
    for( NodeCursor nc = qos.getGraph().nodes(); nc.ok(); nc.next() ) {
      Node v = nc.node();
      nodeCoords.set( v, new YPoint( vcg.segment( v ).getLocation(),
                                     hcg.segment( v ).getLocation() ) );
    }
  }
}
