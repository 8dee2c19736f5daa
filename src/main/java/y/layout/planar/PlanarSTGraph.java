package y.layout.planar;

import java.util.Vector;

import y.algo.GraphComponentTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.util.D;

/**
 *
 * Helper class for the augmentation of a pseudo st graph
 * to an st graph.
 * 
 * A <b>s-t-graph</b> G(V,E) is a directed graph with exactly one source 
 * <i>s</i> and one sink <i>t</i>.
 * The augmentation has to result in a planar graph again.
 * 
 */
public class PlanarSTGraph {
  
  private PlanarInformation planar;
  private Graph             graph;
  private EdgeList          augmentationEdges;
  private boolean           isValid;
  /**
   * Edges added here are marked INTERNAL and their reverses SINK. The turn and node tests read
   * these two values as the two orientations of an edge.
   */
  private EdgeMap           isDirected;
  private Node              globalSource    = null;
  private Node              globalSink      = null;
  public static final int   SOURCE          = 0;
  public static final int   INTERNAL        = 1;
  public static final int   SINK            = 2;
  public static final int   LARGE_ANGLE     = 1;
  public static final int   SMALL_ANGLE     = 0;
  public static final int   VAIN_ANGLE      = 2;
  
  
  /**
   * The given map is written to: every edge inserted by augment() gets a mark. Nothing is computed
   * until augment() runs.
   */
  public PlanarSTGraph(final PlanarInformation p_planar, final EdgeMap p_directed) {
    this.planar     = p_planar;
    this.graph      = p_planar.getGraph();
    this.isDirected = p_directed;
    this.augmentationEdges = new EdgeList();
    this.isValid   = false;
  }
  
  /**
   * This getter and the two below throw until augment() has set isValid.
   */
  public EdgeList getAugmentationEdges() {
    if (this.isValid) {
      return this.augmentationEdges;
    } else {
      throw new RuntimeException(
        "Invalid Execution Order: call 'assignUpward' first!");
    }
  }
  
  public Node getSource() {
    if (this.isValid) {
      return this.globalSource;
    } else {
      throw new RuntimeException(
        "Invalid Execution Order: call 'assignUpward' first!");
    }
  }
  
  public Node getSink() {
    if (this.isValid) {
      return this.globalSink;
    } else {
      throw new RuntimeException(
        "Invalid Execution Order: call 'assignUpward' first!");
    }
  }
  
  
  /**
   * Saturates every face to an st-face and then the outer face. It also fixes the global source
   * and sink and verifies the result. Any failure ends in a RuntimeException.
   */
  public void augment() {

    YList faces = new YList();                  // will contain all faces to be saturated
    
    D.bug(this, SOURCE, "STARTING ST-AUGMENTATION");

    GraphComponentTool tool = new GraphComponentTool();
    // Only a connected graph is accepted, because the face-based augmentation cannot join separate
    // components.
    if (!tool.isConnected(this.graph)) {
      throw new RuntimeException("graph is not connected: cannot handle this yet!");
    }
    
    // This must run before saturation. saturateFace accepts an angle sum other than 2, and a
    // missing LSS, only in the face recorded as outer.
    determineOuterFace();

    for (FaceCursor fc = this.planar.faces(); fc.ok(); fc.next()) {
      faces.add(fc.face());
    }
    
    // Each call pops one face and may push back the two faces it was split into. The outer face is
    // read again on every call because a split can move it.
    while (!faces.isEmpty()) {
      saturateFace(faces, this.planar.getOuterFace()); 
    }
    // The outer face is finished last, after every inner face has one source and one sink.
    saturateOuterFace();
    determineSourceAndSink();
    this.isValid = true;
    this.check();
  }
  
  private void saturateOuterFace() {

    EdgeList leftEdges  = new EdgeList();     // edges inserted at a source
    EdgeList rightEdges = new EdgeList();     // edges inserted at a sink
    EdgeList vainEdges  = new EdgeList();     // reverse edges of the inserted edges

    D.bug(this, SMALL_ANGLE, "AUGMENTING OUTER FACE");

    // Each pass inserts at most one edge, at the first LSL in the sequence. The outer boundary is
    // then scanned again from scratch, because the insertion changed it. The loop ends only
    // through the return when no LSL remains.
    do {

      Vector nodes      = new Vector();
      Vector edges      = new Vector();
      Edge lfirstEdge   = null;
      Edge lcurrentEdge = null;
      Node lcurrentNode = null;
      int lcurrentDir   = -1;
      Edge lnextEdge    = null;
      int lnextDir      = -1;

      String lSymbolSequence = "";
      NodeMap nodeType       = this.graph.createNodeMap();

      // The scan stops when the cursor wraps back to this edge, so each boundary edge is visited
      // once.
      lfirstEdge   = this.planar.getOuterFace().edges().edge();

      // determine direction  of every edge.
      // - if the next edge is not in the same direction, 
      //   determine whether it is a right or left turn
      // - if a turn is left, the angle is large iff the next edge is the
      //   first incoming edge of its source
      // - if a turn is right, the angle is large iff the next edge is the
      //   first outgoing edge of its source
      for (EdgeCursor fec = this.planar.getOuterFace().edges(); fec.ok(); ) {
        
        lcurrentEdge = fec.edge();
        // The target of the current edge is the corner between it and the next edge in boundary
        // order.
        lcurrentNode = lcurrentEdge.target();
        lcurrentDir  = this.isDirected.getInt(lcurrentEdge);

        fec.cyclicNext();
        lnextEdge = fec.edge();
        lnextDir  = this.isDirected.getInt(lnextEdge);

        D.bug(this, INTERNAL, "currentNode: " + lcurrentNode);
        D.bug(this, INTERNAL, "  inedge: " +lcurrentEdge+" direction: "+lcurrentDir);
        D.bug(this, INTERNAL, "  outedge: "+lnextEdge+"  direction: "+lnextDir);

        // Only nodes where the orientation changes count as turns. They are stored in nodes/edges
        // at the same index as their symbol.
        if (lcurrentDir != lnextDir) {
          // if both edges have different directions, we have a turn from
          // one orientation to the other.
          if (lcurrentDir == INTERNAL) {
            // left turn
            
            if (lnextEdge == this.planar.getFirstIncoming(lnextEdge.source())) {
              lSymbolSequence = lSymbolSequence.concat("L");
              D.bug(this, SINK, "  1.1 angle is large");
            } else {
              lSymbolSequence = lSymbolSequence.concat("S");
              D.bug(this, SINK, "  1.2 angle is small");
            }
          } else {
            // right turn
            
            if (lnextEdge == this.planar.getFirstOutgoing(lnextEdge.source())) {
              lSymbolSequence = lSymbolSequence.concat("L");
              D.bug(this, SINK, "  2.1 angle is large");
            } else {
              lSymbolSequence = lSymbolSequence.concat("S");
              D.bug(this, SINK, "  2.2 angle is small");
            }
          }

          int lincoming = 0;
          int loutgoing = 0;
          int llooping = 0;
          
          // A node whose out-edges are all marked INTERNAL is typed SOURCE. One whose out-edges
          // are all marked SINK is typed SINK. Any mix is typed INTERNAL.
          for (EdgeCursor ec = lcurrentNode.outEdges(); ec.ok(); ec.next()) {
            int l = this.isDirected.getInt(ec.edge());
            if (l == INTERNAL) lincoming++;
            else if (l == SINK) loutgoing++;
            else llooping++;
          }

          if ((lincoming == 0) && (loutgoing > 0)) {
            D.bug(this, SMALL_ANGLE, lcurrentNode+" is SINK");
            nodeType.setInt(lcurrentNode, SINK);
          } else if ((lincoming > 0) && (loutgoing == 0)) {
            D.bug(this, SMALL_ANGLE, lcurrentNode+" is SOURCE");
            nodeType.setInt(lcurrentNode, SOURCE);
          } else {
            D.bug(this, SMALL_ANGLE, lcurrentNode+" is INTERNAL NODE");
            nodeType.setInt(lcurrentNode, INTERNAL);
          }
          nodes.add(lcurrentNode);
          edges.add(lcurrentEdge);
        } else {
          D.bug(this, SMALL_ANGLE, lcurrentNode+" is an INTERNAL NODE");
        }

        if (lnextEdge == lfirstEdge) {
          break;
        }
      }

      // The first two turns are appended so that index i+2 wraps around the cycle. This needs at
      // least two turns, as does substring(0, 2).
      nodes.add(nodes.elementAt(0));
      edges.add(edges.elementAt(0));
      
      nodes.add(nodes.elementAt(1));
      edges.add(edges.elementAt(1));
      
      // Example: "LSLS" becomes "LSLSLS". The first "LSL" is at 0, so turns 0 and 2 get joined.
      String lcyclicSequence = lSymbolSequence.concat(lSymbolSequence.substring(0, 2));
      D.bug(this, SMALL_ANGLE, "*** lSymbolSequence: "+lcyclicSequence);
      int lstartindex = lcyclicSequence.indexOf("LSL");

      // With no LSL left, the marks of all edges inserted in this call are written again and the
      // embedding order is recomputed.
      if (lstartindex == -1) {
        // fix the directions of all inserted edges
        
        for (EdgeCursor ec = leftEdges.edges(); ec.ok(); ec.next()) {
          this.isDirected.setInt(ec.edge(), INTERNAL);
        }
        for (EdgeCursor ec = rightEdges.edges(); ec.ok(); ec.next()) {
          this.isDirected.setInt(ec.edge(), INTERNAL);
        }
        for (EdgeCursor ec = vainEdges.edges(); ec.ok(); ec.next()) {
          this.isDirected.setInt(ec.edge(), SINK);
        }

        this.planar.calcOrdering();

        this.graph.disposeNodeMap(nodeType);
        return;
      }

      D.bug(this, SMALL_ANGLE, "startindex: "+lstartindex);

      // n0 and n1 are two turns apart. The new edge cuts off the middle turn.
      Node n0 = (Node) nodes.elementAt(lstartindex);
      Node n1 = (Node) nodes.elementAt(lstartindex+2);
      Edge e0 = (Edge) edges.elementAt(lstartindex);
      Edge e1 = (Edge) edges.elementAt(lstartindex+2);
      Edge newEdge;
      
      // If n0 is typed SOURCE, the edge runs n0 to n1 and n0 is kept as global source. Otherwise
      // it runs n1 to n0 and n0 is kept as global sink.
      if (nodeType.getInt(n0) == SOURCE) {
        newEdge = this.graph.createEdge(n0, n1);
        this.planar.markAsOriginalEdge(newEdge);
        this.planar.splitFace(this.planar.getOuterFace(), newEdge, e0, e1);
        this.isDirected.setInt(newEdge, INTERNAL);
        this.isDirected.setInt(this.planar.getReverse(newEdge), SINK);
        // The face of the new edge is used as the new outer face. In the else branch the face of
        // its reverse is used.
        this.planar.setOuterFace(this.planar.faceOf(newEdge));
        this.planar.setFirstOutgoing(n0, newEdge);
        this.planar.setFirstIncoming(n1, this.planar.getReverse(newEdge));
        vainEdges.add(this.planar.getReverse(newEdge));
        this.augmentationEdges.add(newEdge);
        leftEdges.add(newEdge);
        this.globalSource = n0;
        D.bug(this, SMALL_ANGLE, "connected "+n0+" with "+n1);
        nodeType.setInt(n1, INTERNAL);
      } else {
        newEdge = this.graph.createEdge(n1, n0);
        this.planar.markAsOriginalEdge(newEdge);
        this.planar.splitFace(this.planar.getOuterFace(), newEdge, e0, e1);
        this.isDirected.setInt(newEdge, INTERNAL);
        this.isDirected.setInt(this.planar.getReverse(newEdge), SINK);
        this.planar.setOuterFace(this.planar.faceOf(this.planar.getReverse(newEdge)));
        this.planar.setFirstOutgoing(n1, newEdge);
        this.planar.setFirstIncoming(n0, this.planar.getReverse(newEdge));
        vainEdges.add(this.planar.getReverse(newEdge));
        this.augmentationEdges.add(newEdge);
        rightEdges.add(newEdge);
        this.globalSink = n0;
        D.bug(this, SMALL_ANGLE, "connected "+n1+" with "+n0);
        nodeType.setInt(n0, INTERNAL);
      }

    } while (true);
  }
  
  
  /**
   * Determine the sources and sinks present in the graph.
   */
  private void determineSourceAndSink() {
    
    // If several nodes qualify, the last one found is kept. After a complete augmentation exactly
    // one of each is expected.
    for (NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next()) {
      
      int lincoming = 0;
      int loutgoing = 0;
      Node lcurrent = nc.node();
      for (EdgeCursor ec = lcurrent.outEdges(); ec.ok(); ec.next()) {
        int l = this.isDirected.getInt(ec.edge());
        if (l == INTERNAL) lincoming++;
        else if (l == SINK) loutgoing++;
      }
      if ((lincoming == 0) && (loutgoing > 0)) {
        this.globalSink = lcurrent;
      } else if ((lincoming > 0) && (loutgoing == 0)) {
        this.globalSource = lcurrent;
      }
      
    }
    
  }
  
  /**
   * For each face: large angles minus small angles is -2 for an inner face and +2 for the outer
   * face. Any other value throws. Example: a face with 4 turns must be L,S,S,S to be inner, or
   * L,L,L,S to be outer.
   */
  private void determineOuterFace() {

    for (FaceCursor fc = this.planar.faces(); fc.ok(); fc.next()) {

      int lsources       = 0;
      int lsinks         = 0;
      int llargeAngles   = 0;
      int lsmallAngles   = 0;
      Edge lcurrentEdge  = null;
      Edge lnextEdge     = null;
      Edge lfirstEdge    = null;
      Node lcurrentNode  = null;
      int lcurrentDir    = -1;
      int lnextDir       = -1;
      int lindex         = 0;

      lfirstEdge   = fc.face().edges().edge();

      // Two extra slots per array are sized for the wrap-around copies used in saturateFace.
      Node[] lnodes = new Node[fc.face().edges().size()+2];
      Edge[] ledges = new Edge[fc.face().edges().size()+2];
      int[] ldir    = new int[fc.face().edges().size()+2];

      String lSymbolSequence = "";

      // determine direction  of every edge.
      // - if the next edge is not in the same direction, 
      //   determine whether it is a right or left turn
      // - if a turn is left, the angle is large iff the next edge is the
      //   first incoming edge of its source
      // - if a turn is right, the angle is large iff the next edge is the
      //   first outgoing edge of its source
      for (EdgeCursor fec = fc.face().edges(); fec.ok(); ) {
        
        lcurrentEdge = fec.edge();
        lcurrentNode = lcurrentEdge.target();
        lcurrentDir  = this.isDirected.getInt(lcurrentEdge);

        fec.cyclicNext();
        lnextEdge = fec.edge();
        lnextDir  = this.isDirected.getInt(lnextEdge);

        if (lcurrentDir != lnextDir) {
          // if both edges have different directions, we have a turn from
          // one orientation to the other.
          if (lcurrentDir == INTERNAL) {
            // left turn
            if (lnextEdge == this.planar.getFirstIncoming(lnextEdge.source())) {
              lSymbolSequence = lSymbolSequence.concat("L");
              llargeAngles++;
            } else {
              lSymbolSequence = lSymbolSequence.concat("S");
              lsmallAngles++;
            }
            ldir[lindex] = SINK;
            lsinks++;
          } else {
            // right turn
            if (lnextEdge == this.planar.getFirstOutgoing(lnextEdge.source())) {
              lSymbolSequence = lSymbolSequence.concat("L");
              llargeAngles++;
            } else {
              lSymbolSequence = lSymbolSequence.concat("S");
              lsmallAngles++;
            }
            ldir[lindex] = SOURCE;
            lsources++;
          }
          lnodes[lindex] = lcurrentNode;
          ledges[lindex] = lcurrentEdge;
          lindex++;
        } 

        if (lnextEdge == lfirstEdge) {
          break;
        }
      }

      int lsum = llargeAngles-lsmallAngles;
      if (lsum == -2) {
        D.bug(this, SOURCE, "Face "+fc.face()+" is internal !");
        continue;
      } else if (lsum == 2) {
        D.bug(this, SOURCE, "Face "+fc.face()+" is external !");
        // If more than one face has a sum of +2, the last one wins.
        this.planar.setOuterFace(fc.face());
        continue;
      }
      throw new RuntimeException("sum of angles ("+(lsum)+") ("+
                                 "L: "+llargeAngles+" S: "+
                                 lsmallAngles+") wrong in face: "+fc.face());

    }
  }
  
  /**
   * Saturates the next face of the given list in the pseudo st-graph.
   * 
   * If the face contains only one source and one sink, no saturation is
   * necessary. Otherwise the face is split by a new edge and both
   * resulting faces are added to the list again.
   * 
   * @param p_borders faces still to be saturated; the first one is removed and handled
   * @param p_outerFace the outer face of the embedding
   */
  private void saturateFace(YList p_borders, Face p_outerFace) {

    int lsources       = 0;
    int lsinks         = 0;
    int llargeAngles   = 0;
    int lsmallAngles   = 0;
    Face lcurFace      = (Face) p_borders.pop();
    Edge lfirstEdge    = null;
    Edge lcurrentEdge  = null;
    Edge lnextEdge     = null;
    Node lcurrentNode  = null;
    int lcurrentDir    = -1;
    int lnextDir       = -1;
    int lindex         = 0;

    EdgeCursor ec = lcurFace.edges();

    lfirstEdge   = ec.edge();
    Node[] lnodes = new Node[ec.size()+2];
    Edge[] ledges = new Edge[ec.size()+2];
    int[] ldir    = new int[ec.size()+2];
    String lSymbolSequence = "";

    D.bug(this, SOURCE, "\nSATURATE FACE: "+lcurFace);

    // determine direction  of every edge.
    // - if the next edge is not in the same direction, 
    //   determine whether it is a right or left turn
    // - if a turn is left, the angle is large iff the next edge is the
    //   first incoming edge of its source
    // - if a turn is right, the angle is large iff the next edge is the
    //   first outgoing edge of its source
    while (ec.ok()) {
      
      lcurrentEdge = ec.edge();
      lcurrentNode = lcurrentEdge.target();
      lcurrentDir  = this.isDirected.getInt(lcurrentEdge);

      ec.cyclicNext();
      lnextEdge = ec.edge();
      lnextDir  = this.isDirected.getInt(lnextEdge);

      if (lcurrentDir != lnextDir) {
        // if both edges have different directions, we have a turn from
        // one orientation to the other.
        if (lcurrentDir == INTERNAL) {
          // left turn
          if (lnextEdge == this.planar.getFirstIncoming(lnextEdge.source())) {
            lSymbolSequence = lSymbolSequence.concat("L");
            llargeAngles++;
          } else {
            lSymbolSequence = lSymbolSequence.concat("S");
            lsmallAngles++;
          }
          ldir[lindex] = SINK;
          lsinks++;
        } else {
          // right turn
          if (lnextEdge == this.planar.getFirstOutgoing(lnextEdge.source())) {
            lSymbolSequence = lSymbolSequence.concat("L");
            llargeAngles++;
          } else {
            lSymbolSequence = lSymbolSequence.concat("S");
            lsmallAngles++;
          }
          ldir[lindex] = SOURCE;
          lsources++;
        }
        lnodes[lindex] = lcurrentNode;
        ledges[lindex] = lcurrentEdge;
        lindex++;
      } 

      if (lnextEdge == lfirstEdge) {
        break;
      }
    }

    // Only the absolute difference is tested, so both +2 and -2 pass. The outer face is exempt
    // from this test.
    int lsum = Math.abs(llargeAngles-lsmallAngles);
    if ((lsum != 2) && (lcurFace != p_outerFace)) {
      throw new RuntimeException("sum of angles ("+(lsum)+") ("+
                                 "L: "+llargeAngles+" S: "+
                                 lsmallAngles+") wrong in face: "+lcurFace);
    }


   /* 
    * Case 1: only one source and one sink: 
    *         do nothing as st-graph is already fulfilled!
    */

    if ((lsources == 1) && (lsinks == 1)) {
    	D.bug(this, SOURCE, "only one source and one sink -> face saturation not necessary!");
      return;
    }

    // the turning nodes of the face are labelled by the symbols
    // L (large angle) and S (small angle):
    // Case 2: if there exists an L S S subsequence,
    //         the face is split by an edge between the first and
    //         the last node of this subsequence.
    // Case 3: there is no LSS subsequence; this is only allowed
    //         for the outer face.
    
    // copy the first and the second element to the back of the 
    // arrays
    lnodes[lindex] = lnodes[0];
    ledges[lindex] = ledges[0];
    ldir[lindex]   = ldir[0];
    lindex++;

    lnodes[lindex] = lnodes[1];
    ledges[lindex] = ledges[1];
    ldir[lindex]   = ldir[1];

    // Example: "SSLS" becomes "SSLSSS". "LSS" is found at 2, its end index is 4, and lnodes[4] is
    // the copy of lnodes[0].
    String lcyclicSequence = lSymbolSequence.concat(lSymbolSequence.substring(0, 2));

    int lstartindex = lcyclicSequence.indexOf("LSS");

    
    if (lstartindex != -1) {
      
      int lendindex = lstartindex+2;
      EdgeList lleft  = new EdgeList();
      EdgeList lright = new EdgeList();
      Node r1 = lnodes[lstartindex];
      Node r2 = lnodes[lendindex];
      Edge e1 = ledges[lstartindex];
      Edge e2 = ledges[lendindex];
      int d1  = ldir[lstartindex];
      int d2  = ldir[lendindex];
      Edge newEdge = null;
      
      // The orientation of the new edge follows the type of turn at r1. If r1 was recorded as
      // SOURCE, the edge points into r1. Otherwise it leaves r1.
      if (d1 == SOURCE) {
        newEdge = this.graph.createEdge(r2, r1);
      } else {
        newEdge = this.graph.createEdge(r1, r2);
      }
      this.planar.markAsOriginalEdge(newEdge);
      
      // Both faces returned by the split are queued again, since either may still have more than
      // one source or sink.
      Face[] newFaces = this.planar.splitFace(lcurFace, newEdge, e1, e2);
      
      if (d1 == SOURCE) {
        // r1 is target node
        this.planar.setFirstIncoming(r1, this.planar.getReverse(newEdge));
        // If the outer face was split, the outer face moves to the half on the matching side of
        // the new edge.
        if (lcurFace == p_outerFace) {
          this.planar.setOuterFace(this.planar.faceOf(this.planar.getReverse(newEdge)));
        }
      } else {             // r1 is source node
        this.planar.setFirstOutgoing(r1, newEdge);
        if (lcurFace == p_outerFace) {
          this.planar.setOuterFace(this.planar.faceOf(newEdge));
        }
      }
      this.isDirected.setInt(newEdge, INTERNAL);
      this.isDirected.setInt(this.planar.getReverse(newEdge), SINK);
      D.bug(this, SOURCE, "  inserted edge "+newEdge+" direction "+this.isDirected.getInt(newEdge));
      D.bug(this, SOURCE, "  reverse edge  "+this.planar.getReverse(newEdge)+" direction "+
          this.isDirected.getInt(this.planar.getReverse(newEdge)));

      p_borders.add(newFaces[0]);
      p_borders.add(newFaces[1]);

      this.augmentationEdges.add(newEdge);
      
      lleft.add(newEdge);
      lright.add(this.planar.getReverse(newEdge));

      // set the directions of the inserted edge and its reverse
      for (ec = lleft.edges(); ec.ok(); ec.next()) {
        this.isDirected.setInt(ec.edge(), INTERNAL);
      }
      for (ec = lright.edges(); ec.ok(); ec.next()) {
        this.isDirected.setInt(ec.edge(), SINK);
      }
    } else if (lcurFace != p_outerFace) {
      throw new RuntimeException("LSS not found in "+lcurFace+" Sequence is "+lcyclicSequence);
    }
  }
  
  /**
   * Shows the first incoming and first outgoing edge of every node.
   */
  private void showFirstInAndOut() {
    NodeCursor fn = this.graph.nodes();

    D.bug(this, SOURCE, "SHOWING FIRST IN AND OUT");
    while (fn.ok()) {
      Node curNode = fn.node();
      D.bug(this, SOURCE, "currentNode: "+curNode);
      D.bug(this, SOURCE, "  first in : "+this.planar.getFirstIncoming(curNode));
      D.bug(this, SOURCE, "  first out: "+this.planar.getFirstOutgoing(curNode));
      fn.next();
    }
  }
  
  /**
   * Shows every face of the planar embedded graph.
   * 
   */
  private void showFaces() {
    D.bug(this, SOURCE, "\nSHOWING FACES");

    FaceCursor fc = this.planar.faces();
    while (fc.ok()) {
      D.bug(this, SOURCE, "Face: "+fc.face());
      fc.next();
    }
    D.bug(this, SOURCE, "Outer Face: "+this.planar.getOuterFace());
  }

  /**
   * Checks that the augmented graph has exactly one source and one sink
   * and is planar.
   */
  public void checkST() {

    D.bug(this, SOURCE, "Check if augmented graph is an st-graph");
    int lsources = 0;
    int lsinks   = 0;
    int llooping = 0;
    for (NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next()) {
      
      int lincoming = 0;
      int loutgoing = 0;
      Node lcurrent = nc.node();
      for (EdgeCursor ec = lcurrent.outEdges(); ec.ok(); ec.next()) {
        int l = this.isDirected.getInt(ec.edge());
        if (l == INTERNAL) lincoming++;
        else if (l == SINK) loutgoing++;
        else llooping++;
      }
      if ((lincoming == 0) && (loutgoing > 0)) {
        D.bug(this, SOURCE, lcurrent+" is SINK");
        lsinks++;
      } else if ((lincoming > 0) && (loutgoing == 0)) {
        D.bug(this, SOURCE, lcurrent+" is SOURCE");
        lsources++;
      } else {
        D.bug(this, SOURCE, lcurrent+" is INTERNAL NODE");
      }
    }

    // Exactly one source and one sink are required, and the embedding must still be planar. Nodes
    // with mixed marks count as neither.
    if ((lsinks != 1) || (lsources != 1)) {
      throw new RuntimeException(
        "subgraph is not s-t ! (sources: "+lsources+",sinks: "+lsinks+")");
    } else {
    	if (!this.planar.isPlanar()) {
    		throw new RuntimeException("st-graph is noy planar");
    	}
    	return;
    }
  }

  private void check() {
    this.checkST();
    // Besides the counts, augment() must have recorded both global nodes.
    if (this.globalSource == null) {
      throw new RuntimeException("No global source defined !");
    }
    if (this.globalSink == null) {
      throw new RuntimeException("No global sink defined !");
    }
  }
}
