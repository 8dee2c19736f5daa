package y.layout.orthogonal.compaction;

import java.util.Comparator;
import java.util.Iterator;

import y.algo.TopologicalSort;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.general.Direction;
import y.util.D;

/**
 * Every segment set (vertical, horizontal) has an ConstraintGraph
 * with following properties:
 * For every default-segment s1 exists exactly one min-dist node n
 * in the graph. That fact is given by the default iterator.
 * For every min-dist segment s2 exists exactly one min-dist node n.
 * One can get from the graph the exact value of an edge. Eventual
 * existing max-dist constraints can be queried for each nodes.
 * 4 Queries for min-dist exists. Two by an segment, two by an edge.
 * One query is needed for a possible max-dist constraint.
 */

public class ConstraintGraph {

  /**
   * VERTICAL graphs hold vertical segments and order them left to right; HORIZONTAL graphs hold
   * horizontal segments and order them top to bottom.
   */
  public final static short VERTICAL = 0;
  public final static short HORIZONTAL = 1;

  // The maximal value an integer can have.
  private static final int MAXINT = Integer.MAX_VALUE;

  /**
   * Contains the type of this graph. Has on of the values
   * VERTICAL or HORIZONTAL.
   */
  private int type;

  /**
   * The reference to the quasi ortho structure with all needed
   * informations about the current orthogonal shape.
   */
  private ExtendedQOS qos;

  /**
   * this is the graph structure responsible for the
   * min_dist relation between the segments
   * according to type.
   */
  private Graph minDist;

  /**
   * Maps an edge to its current min_dist
   */
  private EdgeMap minDistMap;

  /**
   * (level 1) Maps to every min_dist node the corresponding
   * min_dist (default) segment.
   */
  private NodeMap minSegmentMap;

  /**
   * Some of these nodes are max_dist nodes.
   * So we need to map from every mindist_node (segment level1)
   * to the structure containing needed max_dist informations.
   */
  private NodeMap maxDistConstraint;
  
  /**
   * the matrix representation of mindist graph
   */
  private Matrix minDistMatr;

  /**
   * (level 1) Contains the number of default segments around
   * all defaultsegments according to type.
   */
  private int segmentCount;

  /**
   * A collection of all default segments (no min_dist).
   * Every one of this segments has to be assigned to an
   * min_dist segment according to type.
   */
  private YList segments;

  /**
   * A array which returns the segment corresponding to the index.
   */
  private Segment[] segmentOfIndex;
  
  /**
   * Keeps the information whether matrixMode is turned on or not
   */
  private boolean matrixMode;

  /**
   * Segments must exist before distances are set, because every min-dist edge joins the min-dist
   * nodes of two segments. The graph starts in list mode, not matrix mode.
   */
  public ConstraintGraph( int type, ExtendedQOS qos ) {
      
      this.matrixMode = false;
      
    this.type = type;
    this.qos  = qos;
    this.createSegments( type, qos );
    this.initDistances();
  }

  public void initDistances() {

    this.initMinDist( type, qos );
    this.initMaxDist( type, qos );
  }

  // for min-dist compaction
  public void reinitDistances() {
      
    // Only the min-dist edges are rebuilt; the max-dist constraints from construction are kept.
    this.initMinDist( type, qos );
  }

  public Iterator segmentIterator() {

    return segments.iterator();
  }

  public YCursor segments() {

    return segments.cursor();
  }

  /**
   * Returns the number of segments around this
   * constraint graph (number of vertices in minDist
   * graph).
   * @return The number of segments.
   */
  public int getSegmentCount() {

    return this.segmentCount;
  }

  public Segment segment( Node n ) {

    return this.qos.getSegment( n, this.type );
  }

  public EdgeCursor minDistEdges() {

    return this.minDist.edges();
  }

  /**
   * In matrix mode the value comes from the matrix built by allPairLongestPath, otherwise from the
   * edge map.
   */
  public double getMinDist( Edge e ) {

      if( this.matrixMode == true )
          return this.getMinDist(e.source(),e.target());
      else
          return this.minDistMap.getDouble( e );
  }

  public double getMinDist( Node s, Node t ) {

      if (this.matrixMode == true) {
          return minDistMatr.get(minDistSegment(s).index(), minDistSegment(t)
                  .index());
      } else {

          // A missing edge means the pair has no constraint, reported as MAXINT.
          Edge e = s.getEdgeTo(t);
          if (e == null) {
              return MAXINT;
          } else
              return this.minDistMap.getDouble(e);
      }
  }

  /**
   * Works only in matrix mode and only for segments of this graph's type; anything else throws.
   */
  public int getMinDist( Segment s, Segment t ) {

      if (s.getType() == this.type && t.getType() == this.type) {

          if (this.matrixMode == true) {
              return this.minDistMatr.get(s.index(), t.index());
          }
          else
              throw new RuntimeException("getMinDist not permitted in nonmatrix mode");
      }
      else
          throw new RuntimeException("Invalid call to get min-dist !");
  }

  public Segment minDistSegment( Node minDistNode ) {

    return (Segment)this.minSegmentMap.get( minDistNode );
  }

  public void setMinDist( Segment infSegment, Segment supSegment,
                          int dist ) {

      if ( infSegment.getType() == this.type && 
           supSegment.getType() == this.type ) {

           Node s = infSegment.getMinDistNode();
           Node t = supSegment.getMinDistNode();

           if(this.matrixMode == false ) {
         
              // There is at most one edge per ordered pair, and a repeated constraint keeps the
              // larger distance: 3 then 5 gives 5, and 5 then 3 also gives 5.
              Edge e = s.getEdgeTo( t );
              if( e == null ) {      
            
                  e = this.minDist.createEdge( s, t );
                  this.minDistMap.setDouble( e, dist );
              }
              else {
            
                  if( this.minDistMap.getDouble(e) < dist)
                      this.minDistMap.setDouble(e,dist);
              }
           }
           else {

                // In matrix mode MAXINT marks "no constraint"; the first value also creates an
                // edge so that the graph and the matrix agree.
                if (this.minDistMatr.get(infSegment.index(), supSegment.index()) == MAXINT) {

                     this.minDistMatr.set( infSegment.index(), supSegment.index(), dist);
                     this.minDist.createEdge( s, t );
                 }
                 else {

                      if( this.minDistMatr.get(infSegment.index(), supSegment.index()) < dist)
                            this.minDistMatr.set( infSegment.index(), supSegment.index(), dist );
                 }
           }
      }
      else
          throw new RuntimeException("Invalid call to set min-dist !");
   }

  public MaxDistConstraint getMaxDistConstraint( Segment sourceOfMax ) {

    Node minDistNode = sourceOfMax.getMinDistNode();
    return (MaxDistConstraint)this.maxDistConstraint.get( minDistNode );
  }

  /**
   * Matrix mode only. This checks the direction s to t alone; t before s is not considered.
   */
  public boolean areSeparated( Segment s, Segment t ) {
      
      if( matrixMode == true ) {
       
          if( this.minDistMatr.get(s.index(),t.index()) == MAXINT)
              return false;
          else
              return true;           
      }
      else {
     
          throw new RuntimeException("areSeparated in non-matrix mode");
      }
  }

  /**
   * Puts t2 after s2 for s and each direct predecessor s2 of s, and for t and each direct
   * successor t2 of t, by at least d(s2,s) + d(t,t2) + 1. For example, d(s2,s) = 2 and d(t,t2) = 3
   * give 6. After allPairLongestPath the direct neighbours include every reachable segment.
   */
  public void separate(Segment s, Segment t) {
      
      /**
       * is called, only if there is no path from the segment s to all incoming paths from segment t
       */

      if( this.matrixMode == true ) {
      
          // The loops first handle s and t themselves; the diagonal holds 0, so that pair gets a
          // distance of 1.
          Segment s2 = s;
       
          EdgeCursor inS = s.getMinDistNode().inEdges();
          while(true) {
              
              EdgeCursor outT = t.getMinDistNode().outEdges();
              Segment t2 = t;
              while(true) {
             
                  int size = this.minDistMatr.get(s2.index(),s.index()) +
                          this.minDistMatr.get(t.index(),t2.index()) + 1;
                  if( this.minDistMatr.get(s2.index(),t2.index()) == MAXINT ) {
                     
                      // The edge is created together with the matrix entry, so edge traversal sees
                      // the new constraint.
                      this.minDist.createEdge(s2.getMinDistNode(),t2.getMinDistNode());
                      this.minDistMatr.set(s2.index(),t2.index(),size);                      
                  }
                  else {
                     
                      if( size > this.minDistMatr.get(s2.index(),t2.index()) ) {
                       
                          this.minDistMatr.set(s2.index(),t2.index(),size);
                      }
                  }
                  
                  if (outT.ok()) {
                      t2 = minDistSegment(outT.edge().target());
                      outT.next();
                  }
                  else
                      break;
              }
              
            if (inS.ok()) {
                s2 = minDistSegment(inS.edge().source());
                inS.next();
            }
            else
                break;
          }
      }
      else {
       
          throw new RuntimeException("separate in non-matrix mode");
      }
  }


  /**
   * A node with no non-virtual backward out-edge starts a segment, and forward edges are followed
   * from it to collect the rest of the segment. Segments get indexes 0..segmentCount-1 in creation
   * order.
   */
  private void createSegments(int type, ExtendedQOS qos) {

    Graph shapeGraph = qos.getGraph();
    Direction forward, backward;
    int segmentType;
    switch (type) {
      case VERTICAL: {
        forward  = Direction.DOWN;
        backward = Direction.UP;
        segmentType = VERTICAL;
      } break;
      case HORIZONTAL: {
        forward = Direction.RIGHT;
        backward = Direction.LEFT;
        segmentType = HORIZONTAL;
      } break;
      default: {
        D.bug( "Constraint Graph Constructor: Unknown type:"+
            type );
        return;
      }
    }
    this.minDist = new Graph();
    this.minSegmentMap = this.minDist.createNodeMap();
    this.segments = new YList();
    this.segmentCount = 0;
    NodeCursor nc = shapeGraph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      Edge e = searchEdge(n, backward, qos);
      if (e == null) {
        // n is start of a new segment
        Node minDistNode = this.minDist.createNode();
        Segment s =
            new Segment( minDistNode, this.segmentCount, (short)segmentType );
        segments.add(s);
        ++segmentCount;
        this.minSegmentMap.set( minDistNode, s );
        qos.setSegment(n, type, s);
        s.addNode( n );
        // A vertical segment takes the x spacing of its nodes and a horizontal one the y spacing;
        // values of 1 or less are not passed on.
        if( type == ConstraintGraph.VERTICAL && 
            qos.getXSpacing( n ) > 1 )
            s.setSpacing( qos.getXSpacing( n ) );      
        if( type == ConstraintGraph.HORIZONTAL && 
            qos.getYSpacing( n ) > 1 )
            s.setSpacing( qos.getYSpacing( n ) );      
        e = searchEdge(n, forward, qos);
        while (e != null) {
          Node e_target = e.target();
          // e is a new edge in current segmentType direction
          s.addNode( e_target );
          if( type == ConstraintGraph.VERTICAL && 
              qos.getXSpacing( e_target ) > 1 )
              s.setSpacing( qos.getXSpacing( e_target ) );
          if( type == ConstraintGraph.HORIZONTAL && 
              qos.getYSpacing( e_target ) > 1 )
              s.setSpacing( qos.getYSpacing( e_target ) );
          qos.setSegment(e_target, type, s);
          // Both the edge and its reverse map to the segment, so a lookup from either direction
          // finds it.
          qos.setSegment(e, s);
          qos.setSegment(qos.getReverse(e), s);
          e = searchEdge(e_target, forward, qos);
        }
      }
      nc.next();
    }
      
    // Indexes are consecutive, so this array and the matrices can be addressed by Segment.index().
    this.segmentOfIndex = new Segment[this.segmentCount];
    Iterator iter = this.segments.iterator();
    while( iter.hasNext() ) {
       
        Segment s = (Segment)iter.next();
        this.segmentOfIndex[s.index()] = s;
    }
      
    this.minDistMap = this.minDist.createEdgeMap();
  }

  private void initMinDist( int type, ExtendedQOS qos ) {

      // Rebuilding returns to list mode; an earlier matrix is no longer read.
      this.matrixMode = false;
      
      Graph shapeGraph = qos.getGraph();
      // first remove all existing min_dist edges
      EdgeCursor ec = minDist.edges();
      while (true) {
          if (ec.ok()) {
              minDist.removeEdge(ec.edge());
              ec.next();
          } else
              break;
      }
      Direction forward, backward;
      // These directions cross the segment direction: vertical segments are separated left to
      // right, horizontal ones top to bottom.
      switch (type) {
      case VERTICAL: {
          forward = Direction.RIGHT;
          backward = Direction.LEFT;
      }
          break;
      case HORIZONTAL: {
          forward = Direction.DOWN;
          backward = Direction.UP;
      }
          break;
      default: {
          D.bug(this, 1, "Constraint Graph Constructor: Unknown type:"
                + type);
          return;
      }
      }
      ec = shapeGraph.edges();
      while (ec.ok()) {
          Edge se = ec.edge();
          if (qos.hasMinDist(se)) {
              // se has min_dist in current direction
              Segment source = null;
              Segment target = null;
              // Backward edges are flipped so every min-dist edge points right or down. Edges
              // running along the segment direction leave both ends null and are skipped.
              if (qos.getDirection(se).equals(forward)) {
                  source = qos.getSegment( se.source(), type );
                  target = qos.getSegment( se.target(), type );
              }
              if (qos.getDirection(se).equals(backward)) {
                  source = qos.getSegment( se.target(), type );
                  target = qos.getSegment( se.source(), type );
              }
              if ((source != null) && (target != null))
                  setMinDist(source, target, qos.getMinDist(se));
          }
          ec.next();
      }
  }

  /**
   * Computes the longest path with all pair algorithm.
   * The method changes the graph structure of the
   * constraint graph by adding new edges according to possible
   * new later. Which path-lengths between segments.
   */
  public void allPairLongestPath() {
      // Needs an acyclic minDist graph because nodes are visited in topological order. Afterwards
      // the matrix holds the longest distances, and matrix mode is on.
      D.bug( this, 3, "-----> All Pair Longest Path:" );

      int segCount = getSegmentCount();
      this.matrixMode = true;
      this.minDistMatr = new Matrix( segCount );

      // The diagonal is 0 and other entries are MAXINT, which means unreachable.
      for( int i = 0; i < segCount; ++i ) {

          for( int j = 0; j < segCount; ++j ) {

              if( i != j )
                  this.minDistMatr.set(i,j, MAXINT);
              else
                  this.minDistMatr.set(i,j, 0);
          }
      }

      EdgeCursor ec = this.minDist.edges();
      while (ec.ok()) {

          Edge e = ec.edge();
          this.minDistMatr.set(minDistSegment(e.source()).index(),minDistSegment(e.target()).index(),
                               (int)this.minDistMap.getDouble(e));
          ec.next();
      }

      NodeCursor nc = TopologicalSort.start( this.minDist ).nodes();
      while( nc.ok() ) {

          // Proceed the adjacent edges
          Node s = nc.node();
          int index1 = minDistSegment(s).index();

          EdgeCursor outE = s.outEdges();
          while( outE.ok() ) {

             Node t = outE.edge().target();
             int index2 = minDistSegment(t).index();
             int dlength = this.minDistMatr.get(index1,index2);

             // working through the table and checking, whether a new arc is needed

             for( int i = 0; i < segCount; ++i ) {

                // The MAXINT check stops the addition from overflowing for unreachable pairs.
                if( this.minDistMatr.get(i,index1) < MAXINT ) {

                     int possInc = this.minDistMatr.get(i,index1) + dlength;

                     // In topological order d(i,s) is final when s is visited. Example: a->b 2 and
                     // b->c 3 give d(a,c) = 5, and an edge a->c is added.
                     if(  possInc > this.minDistMatr.get(i,index2) ||
                          this.minDistMatr.get(i,index2) == MAXINT ) {

                          // A new edge is created for each newly reachable pair, so afterwards the
                          // direct edges cover the whole closure.
                          if( this.minDistMatr.get(i,index2) == MAXINT )
                              this.minDist.createEdge(this.segmentOfIndex[i].getMinDistNode(),t);

                          this.minDistMatr.set(i,index2,possInc);
                     }
                 }
             }

             outE.next();
          }

          nc.next();
      }
  }


  /**
   * Purges segment minDist edges. The algorithm is as follows:
   * Process nodes in topological order. Keep track on which
   * edges are needed (longest path) in a matrix form. All
   * nodes at the beginning have infinite distance. Every
   * processed node with its adjacent edges is marked and
   * the resulting matrix result of modifying the graph structure.
   */
  public void transReduction() {

      // Reads minDistMatr, so allPairLongestPath must have run first. An edge is dropped when the
      // kept paths already reach its target at its full length.
      D.bug( this, 3, "-----> Transitive Reduction:" );

      NodeMap topNumbers = TopologicalSort.getTopNumbers( this.minDist );
      D.bug( this, 4, "Number edges:" );
      final EdgeMap topEdge = this.minDist.createEdgeMap();
      EdgeCursor ec = this.minDist.edges();
      while (ec.ok()) {

          Edge e = ec.edge();
          topEdge.setInt( e, topNumbers.getInt( e.target() ) );
          ec.next();
      }

      // sort adjacent edges increasing in accordance with
      // their target nodes with topological sort.

      D.bug( this, 4, "Sort edges around nodes:" );
      Comparator byTopNumber = new Comparator() {
          public int compare( Object o1, Object o2 ) {

              Edge e1 = (Edge)o1;
              Edge e2 = (Edge)o2;
              return topEdge.getInt(e1)-topEdge.getInt(e2);
          }
      };

      NodeCursor nec = this.minDist.nodes();
      while( nec.ok() ) {

          Node s = nec.node();
          D.bug( this, 5, "Sort: "+this.minDistSegment(s) );
          if( s.outDegree() > 0 ) {

              // Out-edges are sorted by the target's topological number, so nearer targets come
              // first and their rows in W are merged before farther edges are tested.
              s.sortOutEdges( byTopNumber );
          }
          nec.next();
      }

      // The sorted order stays in the adjacency lists, so the helper maps are no longer needed.
      this.minDist.disposeNodeMap( topNumbers );
      this.minDist.disposeEdgeMap( topEdge );

      Matrix W = new Matrix(this.segmentCount);

      nec = TopologicalSort.start( this.minDist ).nodes();
      // Reverse topological order means the W rows of all successors are complete before their
      // predecessors use them.
      nec.toLast(); // we work in reverse order with this nodes !

      while( nec.ok() ) {

          Node source = nec.node();
          D.bug( this, 4, "Examing node: "+this.minDistSegment(source) );

          int index0 = this.minDistSegment(source).index();
          for( int i = 0; i < this.segmentCount; ++i ) {

              W.set(index0,i,MAXINT);
          }
          W.set(index0,index0,0);

          EdgeCursor outE = source.outEdges();
          while( outE.ok() ) {

              Edge e = outE.edge();
              Node target = e.target();
              int index1 = this.minDistSegment(target).index();
              int dIn = this.minDistMatr.get(index0,index1);
              D.bug( this, 4, "Examing edge: "+this.minDistSegment(target)+
                     " W: "+dIn );
              // Example: a->b 2, b->c 3, a->c 5. After a->b, W(a,c) = 5, so a->c with 5 is
              // removed; with 6 it would be kept.
              if( (W.get(index0,index1) == MAXINT) ||
                  (W.get(index0,index1) < dIn) ) {

                  for( int i = 0; i < this.segmentCount; ++i ) {

                      if( W.get(index1,i) != MAXINT ) {

                          int dLength = this.minDistMatr.get(index1,i) + dIn;
                          if( W.get(index0,i) == MAXINT ||
                              W.get(index0,i) < dLength ) {

                             W.set(index0,i,dLength);
                          }
                      }
                  }
              }
              else {

                  // Found a redundant edge which has to be removed.

                  this.minDist.removeEdge(e);
                  D.bug( this, 4, "Remove Edge ! " );

              }
              outE.next();
          }

          nec.prev(); // because working in reverse order
      }
  }
  
  private void initMaxDist( int type, ExtendedQOS qos ) {

      D.bug( this, 5, "Init max-dist graph: " );
      Graph shapeGraph = qos.getGraph();
      // A fresh node map is created on every call.
      this.maxDistConstraint = minDist.createNodeMap();
      Direction forward, backward;
      switch (type) {
          case VERTICAL: {
              forward = Direction.RIGHT;
              backward = Direction.LEFT;
          } break;
          case HORIZONTAL: {
              forward = Direction.DOWN;
              backward = Direction.UP;
          } break;
          default: {
              D.bug( this, 5, "Constraint Graph Constructor: Unknown type:" + type );
              return;
          }
      }
      EdgeCursor ec = shapeGraph.edges();

      while (ec.ok()) {

           Edge se = ec.edge();
           if( qos.hasMaxDist(se) ) {
              // se has max_dist in one direction
              Segment source = null;
              Segment target = null;

              if( qos.getDirection( se ).equals( forward ) ) {
                  source = qos.getSegment( se.source(), type );
                  target = qos.getSegment( se.target(), type );
              }
              if( qos.getDirection( se ).equals( backward ) ) {
                  source = qos.getSegment( se.target(), type );
                  target = qos.getSegment( se.source(), type );
              }
              // The constraint is stored under both segments, so getMaxDistConstraint finds it
              // from either end.
              if( (source != null) && (target != null) ) {

                  MaxDistConstraint constraint =
                      new MaxDistConstraint(source, target, qos.getMaxDist( se ));
                  this.maxDistConstraint.set( source.getMinDistNode(),
                                              constraint );
                  this.maxDistConstraint.set( target.getMinDistNode(),
                                              constraint );
          }
      }
      ec.next();
    }
  }
    
  /**
   * infSegment is the left or upper segment, supSegment the right or lower one, following the
   * direction flip in initMaxDist.
   */
  static class MaxDistConstraint {

    public Segment infSegment;
    public Segment supSegment;
    public double distance;

    public MaxDistConstraint( Segment infSegment,
                              Segment supSegment,
                              double distance ) {

       this.infSegment = infSegment;
       this.supSegment = supSegment;
       this.distance = distance;
    }
  }

  /* String access Methods for debugging purposes */
  String segmentString() {

    StringBuffer sb = new StringBuffer();

    sb.append( "Segments of type: " +
               this.type + "\n" );
    YCursor yc = this.segments.cursor();
    while( yc.ok() ) {

        sb.append( yc.current().toString() + "\n" );
        yc.next();
    }
    return sb.toString();
  }

  String segmentMinDistString() {
    
    StringBuffer sb = new StringBuffer();
    sb.append( "Min Dist relations: " +
               this.type + "\n" );
    EdgeCursor ec = this.minDist.edges();
    while( ec.ok() ) {

        Edge e = ec.edge();
        Segment s = minDistSegment( e.source() );
        Segment t = minDistSegment( e.target() );

        sb.append( e.toString()+" "+(int)this.getMinDist(s.getMinDistNode(),t.getMinDistNode())+"\n" );
        ec.next();
    }
    return sb.toString();
  }


  /**
   * Returns the first non-virtual out-edge that points in dir; virtual edges never join nodes into
   * one segment.
   */
  private Edge searchEdge( Node n, Direction dir, ExtendedQOS qos ) {

    EdgeCursor outE = n.outEdges();
    while (outE.ok()) {
      Edge e = outE.edge();
      if( qos.getDirection( e ).equals( dir ) &&
	  !qos.isVirtual( e ) )
	return e;
      else
	outE.next();
    }
    return null;
  }


  /**
   * Returns the live graph, whose edges change with reinitDistances, allPairLongestPath and
   * transReduction.
   */
  public Graph getMinDistGraph() {
      
      return this.minDist;
  }
}
