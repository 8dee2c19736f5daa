package y.layout.orthogonal.compaction;

import y.algo.TopologicalSort;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Compacts one constraint graph by longest paths: in topological order, every
 * segment gets the least location its min-dist constraints allow; segments
 * without a constraint before them get 0.
 */
public class SSPCompactor {

  public void compact( ConstraintGraph cg ) {
    // In topological order every predecessor is placed first; the min-dist graph must be acyclic.
    NodeCursor nc = TopologicalSort.start( cg.getMinDistGraph() ).nodes();
    for( ; nc.ok(); nc.next() ) {
      Node v = nc.node();
      int location = 0;
      for( EdgeCursor ec = v.inEdges(); ec.ok(); ec.next() ) {
        Edge e = ec.edge();
        // The cast drops a fraction: a min dist of 2.7 counts as 2.
        int l = cg.minDistSegment( e.source() ).getLocation() + (int)cg.getMinDist( e );
        if( l > location )
          location = l;
      }
      cg.minDistSegment( v ).setLocation( location );
    }
  }
}
