package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
 * Planarity test.
 */
public class PlanarityTest extends Algorithm
{
  /**
   * the examined graph.
   */
  Graph graph;
  
  /**
   * Creates a new PlanarityTest Object.
   */
  public PlanarityTest()
  {
  }
  
  /**
   * Returns true if <code>g</code> is planar; false, otherwise. 
   * @param g the undirected input graph.
   */
  public boolean isPlanar( Graph g )
  {
    graph = g;
    
    //Ensure there are no self loops or multiple edges
    //in the graph.
    GraphHider gh = new GraphHider( g );
    // Self loops and multiple edges are hidden for the whole test; they are unhidden at 112 only
    // after the edge directions have been restored.
    gh.simplifyGraph();
    
    //The algorithm may direct some edges
    //preserve this information.
    EdgeMap edir = g.createEdgeMap();
    for( EdgeCursor ec = g.edges(); ec.ok(); ec.next() )
      edir.set( ec.edge(), ec.edge().source() );
    
    //Compute the biconnected components; each one is tested on its own.
    BCC bcc = new BCC();
    YList bcc_list = bcc.getBCCs( g );
    GraphHider bccHider = new GraphHider( g );
    // Everything is hidden so that each component below is revealed on its own; edgeCount and
    // nodeCount at 96 then count only that component.
    bccHider.hideAll();
    boolean result=true;
    
    //return true if graph is planar
    //and false otherwise
    ///////////////////////////////
    
    //				isPlanar( G, c )
    //					{
    //						G original graph
    //						c a cycle inside G
    //						a, b extreme nodes of c
    //						if( there are no pieces )return true
    //						foreach piece P of (G - c)
    //						{
    //							put P inside cycle c
    //							if( P is a path )continue;
    //							else
    //							{
    //								find cycle C connecting a piece P.ai and P.bi
    //								(C goes through nodes a and b)
    //								if( ! isPlanar( G_i, C )) return false
    //							}
    //						}
    //						foreach piece P of (G - c)
    //						{
    //							if( P interlaces with any other piece inside C )
    //							//( P projects onto c forward and backward )
    //								return false
    //						}
    //						return true
    //					}
    
    for( YCursor yc = bcc_list.cursor(); yc.ok()  && result; yc.next() )
    {
      EdgeList sc = (EdgeList) yc.current();
      // Components with fewer than 9 edges are never searched and count as planar; K3,3 with 9
      // edges is the smallest nonplanar graph.
      if( sc.size() >= 9 ) 
      {
        GraphHider.unhideSubgraph( g, sc.edges() );
        // A simple planar graph with at least 3 nodes has at most 3n-6 edges; K5 has n=5 and 10
        // edges, over the bound of 9, so it is rejected without a search.
        if( g.edgeCount() > 3*g.nodeCount()-6 )result=false;
        else         result = isPlanar();
        GraphHider.hideSubgraph( g, sc.edges() );
      }
    }
    
    bccHider.unhideAll();    
    
    // Directions must be restored before gh.unhideAll, because the edges hidden by simplifyGraph
    // have no entry in edir.
    for( EdgeCursor ec = g.edges(); ec.ok(); ec.next() )
    {
      Edge e = ec.edge();
      if( edir.get( e ) != e.source() )
        g.reverseEdge( e );
    }
    g.disposeEdgeMap( edir );
    
    gh.unhideAll();
    return result; 
  }
  
  /**
   * helper method.
   */
  boolean isPlanar() {
    // An empty cycle means the component is acyclic or is only the cycle, so it counts as planar.
    EdgeList c = findInitialSeparatingCycle();
    if( c.isEmpty() )
      //TODO: a test for degree 2 nodes needed.
      return true;
    return isPlanar( c );
  }
  
  /**
   * the actual algorithm.
   * @param c the cycle
   */
  boolean isPlanar( EdgeList c ) {
    emitCycle( c );
    emitStep(">>>isPlanar");
    YList pieces = findPieces( c );
    //make all pieces invisible
    for( YCursor yc = pieces.cursor(); yc.ok(); yc.next() ) {
      ((Piece)yc.current()).hide( graph );
    }
    
    boolean result = true;
    
    //now we reveal them one after another and each iteration we make them
      //invisible again.
    for( YCursor ayc = pieces.cursor(); ayc.ok(); ayc.next() ) {
      Piece piece = (Piece)ayc.current();
      if( ! piece.isPath() ) {
        piece.unhide( graph );
        emitStep("---findPath--");
        // findCycle reroutes c through the revealed piece between the first two branching nodes of
        // c.
        result = isPlanar( findCycle( c ) );
        // The piece is hidden again before a possible break, so the loop below can unhide every
        // piece the same way.
        piece.hide( graph );
        if( ! result )break;
      }
    }
    
    //unhide all pieces again
    for( YCursor yc = pieces.cursor(); yc.ok(); yc.next() ) {
      ((Piece)yc.current()).unhide( graph );
    }

    if( result )
      result = !doPiecesInterlace( pieces, c );

    emitCycle( c );
    emitStep("<<<isPlanar " + result);
    return result;
  }

  /**
   * returns true if the pieces make the graph non planar.
   * @param pieces the pieces.
   * @param cycle the cycle.
   */
  boolean doPiecesInterlace( YList pieces, EdgeList cycle )
  {
    Graph interlacement = new Graph();
    
    // Cycle nodes first get a bool and are then overwritten with ints at 204; the tests at 222 and
    // 234 rely on nodes off the cycle having no entry.
    NodeMap marked = markCycle( cycle );
    EdgeMap assigned = graph.createEdgeMap();

    //initialize assignments
    for( ListCell cell = pieces.firstCell(); cell!=null; cell = cell.succ() )
      ((Piece)cell.getInfo()).assignThisToAttachedEdges( marked, assigned );

    for( ListCell cell = pieces.firstCell(); cell!=null; cell = cell.succ() )
    {
      Piece piece = (Piece)cell.getInfo();
      //go through the cycle and mark vertices of the current piece
      int onCyclePos = -1;
      for( EdgeCursor ec = cycle.edges(); ec.ok(); ec.next() )
      {
        Node v = ec.edge().source();
        boolean attachesPiece = false;
        for( EdgeCursor ecv = v.edges(); ecv.ok(); ecv.next() )
        {
          if( assigned.get( ecv.edge() ) == piece )
          {
            attachesPiece=true;
            break;
          }
        }
        if( attachesPiece )
        {
          ++onCyclePos;
          marked.setInt( v, onCyclePos*2 );
        }
        else
          marked.setInt( v, onCyclePos*2+1 );
      }

      for( ListCell toCheck=cell.succ(); toCheck!=null; toCheck=toCheck.succ() )
      {
        Piece tPiece = (Piece)toCheck.getInfo();
        //initialize
        int maxClaim      = -3;
        int minClaim      = onCyclePos*4+1;
        boolean collapses = false;

        for( EdgeCursor ec = tPiece.edges(); ec.ok(); ec.next() )
        {
          Edge e = ec.edge();
          int markedS;
          if( marked.get( e.source() ) != null )
          {
            markedS = marked.getInt( e.source() );
            // Nodes before the first attachment lie in the same wraparound gap as nodes after the
            // last one, so they get that gap's mark, 3 in the example above.
            if( markedS < 0 )
              markedS = onCyclePos*2+1;
            else if( (markedS > 0) && (markedS < onCyclePos*2) )
              collapses = true;
            maxClaim = Math.max( maxClaim, markedS );
            minClaim = Math.min( minClaim, markedS );
          }

          int markedT;
          if( marked.get( e.target() ) != null )
          {
            markedT = marked.getInt( e.target() );
            if( markedT < 0 )
              markedT = onCyclePos*2+1;
            else if( (markedT > 0) && (markedT < onCyclePos*2) )
              collapses = true;
            maxClaim = Math.max( maxClaim, markedT );
            minClaim = Math.min( minClaim, markedT );
          }
        }//of all nodec initalization

        boolean doesInterlace = false;

        //half ...
        //m all over 2 = half - using integer division
        if( ((maxClaim+1)/2)-(minClaim/2) > 1 )
        {
          //two halfs (means sides of the cycle) are used
          //or other situation.
          if( (minClaim == 0) && (maxClaim >= onCyclePos*2) )
          {
            if( collapses )
              doesInterlace = true;
          }
          else
            doesInterlace = true;
        }
        //interlacement found implies to create a node inside the interlacement
        //graph.
        if( doesInterlace )
        {
          Node v = piece.getConflictNode();
          if( v == null)
          {
            v = interlacement.createNode();
            piece.setConflictNode( v );
          }
          //this might result in a multiple edge, but it should be faster to
            //take care
          //of multiple edges on vertex basis rather than on edge basis.
          Node w = tPiece.getConflictNode();
          if( w == null )
          {
            w = interlacement.createNode();
            tPiece.setConflictNode( w );
          }
          // Duplicate edges here do not change bipartiteness.
          interlacement.createEdge( v, w );
        }
      }
    }
    graph.disposeNodeMap( marked );    
    graph.disposeEdgeMap( assigned );
    
    boolean result = true;
    // A bipartite conflict graph lets the pieces be split between the two sides of the cycle.
    // Pieces without conflicts have no node at all.
    if( BipartitionTool.isBipartite( interlacement ) ) 
      result = false;
    
    // just for testing purposes
    emitInterlacement( interlacement );
    return result;
  }
  
  /**
   * find the pieces of the graph.
   * @param c the cycle
   */
  YList findPieces( EdgeList c ) {
    //every connected component is one piece and is stored in one
    //List.
    YList pieces = new YList();
    
    NodeMap visited = graph.createNodeMap();
    
    GraphHider gh = new GraphHider( graph );
    
    //hide the cycle
    for( EdgeCursor ec = c.edges(); ec.ok(); ec.next() )
    {
      Edge e = ec.edge();
      visited.setBool( e.source(), true );
      gh.hide( e );
    }
    
    //test every edge if a new piece has to be created
    //each edge that's incident to two visited nodes is a new piece
      //and the
    //part of the piece hasn't to be traversed.
    for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() )
    {
      Edge e = ec.edge();
      //eliminates self loops and the chords
      if( visited.getBool( e.source() ) && visited.getBool( e.target() ) ) {
        Piece piece = new Piece();
        piece.addEdge( e  );
        gh.hide( e );
        pieces.push( piece );
      }
    }
    
    //now all pieces are flat paths
    //traverse through the remaining graph and return a
      //visible single component
    //respect forbidden edges and nodes (= unhiding them)
    //until there are no unvisited nodes in the graph
    NodeMap touched = graph.createNodeMap();
    NodeList toTraverse = null;
    for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
    {
      Node n = nc.node();
      if( ! (visited.getBool( n )||touched.getBool( n )) )
      {
        touched.setBool( n, true );
        toTraverse = new NodeList();
        toTraverse.addLast( n );
        
        Piece piece = new Piece();
        Node v;
        while( ! toTraverse.isEmpty() )
        {
          v = toTraverse.popNode();
          piece.addNode( v );
          for( EdgeCursor ec = v.edges(); ec.ok(); ec.next() )
          {
            Edge e = ec.edge();
            Node w = e.opposite( v );
            // Edges to cycle nodes are added too, so each piece holds its attachment edges.
            piece.addEdge( e );    //adds also path nodes since they're
              //on the future border
            gh.hide( e );
            if( ! (visited.getBool( w )||touched.getBool( w )) )
            {
              touched.setBool( w, true );
              toTraverse.addLast( w );
            }
          }
        }
        //store this information in a piece for later access.
        pieces.push( piece );
      }
    }

    gh.unhideAll();
    graph.disposeNodeMap( touched );    
    graph.disposeNodeMap( visited );
    
    return pieces;
  }
  
  /**
   * marks the source nodes of the cycle edges.
   * @param c the cycle
   */
  NodeMap markCycle( EdgeList c ) {
    NodeMap marked = graph.createNodeMap();
    for( EdgeCursor ec = c.edges(); ec.ok(); ec.next() ) {
      marked.setBool( ec.edge().source(), true );
    }
    return marked;
  }
  
  /**  
   * tries to find a cycle for which not more
   * than one contact pieces over the cycle exists.
   */
  public EdgeList findInitialSeparatingCycle() {
    CycleFinder cf = new CycleFinder();
    EdgeList c = cf.findCycle( graph );
    if( c.isEmpty() ) return c;
    directPath( c );
    YList pieces = findPieces( c );
    // With no pieces the component is just this cycle; the empty list makes the caller report
    // planar.
    if( pieces.size() == 0 )
      return new EdgeList();
    if( pieces.size() == 1 )
      return findCycle( c );
    return c;
  }
  
  /**  
   * the path given through <code>path</code> will be directed
   * so that consecutive edges are connected head to tail.
   *
   * @param path  the list of edges that represent this path.
   */
  void directPath( EdgeList path ) {
    if( path.size() > 1 ) {
      Edge e0 = ((Edge)path.elementAt( 0 ));
      Edge e1 = ((Edge)path.elementAt( 1 ));
      Node start;
      //starts from only one node of one edge needs to be a real path
      //(a path starts at start node first edge, ends at target node
        //last edge and has exactly two dangling end nodes)
      if( (e0.target() == e1.target()) || (e0.target() == e1.source()) )
        start = e0.source();
      else
        start = e0.target();
      directPath( path, start );
    }
    else //path contains exactly one edge and that one has already the correct
         //direction
    if( path.size() == 1 )
      directPath( path, path.firstEdge().source() );
  }
  
  /**  
   * correctly orients the cycle.
   * @param path the edges of the path.
   * @param start the initial node.
   */
  void directPath( EdgeList path, Node start ) {
    EdgeCursor ec; Edge e, last = null;
    ec = path.edges(); e = ec.edge();
    
    // the first node in path must always be a source
    if( e.source() != start ) graph.reverseEdge( e );
    last = e;
    // continue through path
    ec.next();
    for( ; ec.ok(); ec.next() ) {
      e = ec.edge();
      if( e.source() != last.target() ) graph.reverseEdge( e );
      last = e;
    }
  }
  
  /**  
   * adds the ends of c to new edgelist
   * that represents a cycle except one edge on this cycle.
   *
   * @param c the cycle
   */
  EdgeList findCycle( EdgeList c ) {
    ListCell ec0 = null, ec1 = null;
    Node a, b;
    for( ListCell lc = c.firstCell(); lc != null; lc = lc.succ() ) {
      Edge e = ((Edge)lc.getInfo());
      // a and b are the sources of the first two cycle edges whose source has degree above 2. c
      // must contain two such nodes, or ec0 or ec1 stays null.
      if( e.source().degree() > 2 ) {
        if( ec0 == null ) ec0 = lc;
        else if( ec1 == null ) ec1 = lc;
      }
    }
    a = ((Edge)ec0.getInfo()).source();
    b = ((Edge)ec1.getInfo()).source();
    
    GraphHider gh = new GraphHider( graph );
    // deactivate nodes and edges from cycle (C)
    for( EdgeCursor ec = c.edges(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      if( graph.contains( e ) ) gh.hide( e );
      // All cycle nodes except a and b are hidden, so the path found at 485 runs outside c.
      if( ec0.getInfo() != e && ec1.getInfo() != e ) gh.hide( e.source() );
    }
    // search for cycle
    EdgeList p = PathFinder.findPath( graph, a, b, false );
    directPath( p, a );
    // join p to c
    for( ListCell lc = ec0.pred(); lc != null; lc = lc.pred() )
      p.push( lc.getInfo() );
    for( ListCell lc = ec1; lc != null; lc = lc.succ() )
      p.addLast( lc.getInfo() );
    // re-activate nodes and edges
    gh.unhideAll();
    return p;
  }
  

  /**
   * Helper method to disseminate event.
   */
  void emitStep( String s ) {
    emit( new PTestEvent( PTestEventConstants.STEP, s ) );
  }
  
  /**
   * Helper method to disseminate event.
   */
  void emitCycle( EdgeList l ) {
    emit( new PTestEvent( PTestEventConstants.CYCLE, l ) );
  }
  
  /**
   * Helper method to disseminate event.
   */
  void emitInterlacement( Graph g ) {
    emit( new PTestEvent( PTestEventConstants.INTERLACEMENT, g ) );
  }
  
  interface PTestEventConstants {
    public final static int STEP    = 0;
    public final static int CYCLE   = 1;
    public final static int INTERLACEMENT = 2;
  }
  public class PTestEvent implements AlgorithmEvent, PTestEventConstants {
    int type;
    Object data;
    
    PTestEvent( int type, Object data ) {
      this.type = type;
      this.data = data;
    }
    
    public Object getData() {
      return data;
    }
    
    public int getType() {
      return type;
    }
  }
}
