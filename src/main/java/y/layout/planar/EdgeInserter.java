package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.util.D;

/**
 * This class provides a mechanism to successively insert edges into a given
 * planar graph.
 * 
 */
public class EdgeInserter {
  private PlanarInformation planar;
  private Graph graph;
  private EdgeMap edgeDirections;

  public EdgeInserter(PlanarInformation planar, EdgeMap edgeDirections) {
    this.planar = planar;
    this.graph = planar.getGraph();
    this.edgeDirections = edgeDirections;
  }

  /**
   * INSERT_EDGE bzw. BRIDGEFACE
   * 
   */
  public EdgeList insertEdge(EdgeList cr, Edge e) {
    return insertEdge(cr, null, null, e);
  }

  /**
   * Inserts an edge with optional "start-edge" e1 and "end-edge" e2 such that the resulting edge will 
   * occur <i>after</i> e1 and <i>before</i> e2 in the circular list of edges of the 
   * faces at the source and target of the new edge, respectively.
   */
  public EdgeList insertEdge(EdgeList cr, Edge e1, Edge e2, Edge e) {
    D.bug(this, 0, "INSERTING EDGE " + e);

    // A null crossing list means e joins two faces via bridgeFace; an empty list means e splits a
    // single face without crossings.
    if (cr == null) {
      return insertEdgeExternal(e1, e2, e);
    }

    if (cr.size() == 0) {
      return insertEdgeSimple(e1, e2, e);
    }

    // SUBDIVIDE_EDGE
    D.bug(this, 0, "some edges to cross => face is internal -> calling SUBDIVIDE_EDGE with " + e);
    Node v0 = e.source();
    Node vn = e.target();
    Edge backward_in = e1;
    Face current = null;
    Node current_vertex = v0;
    EdgeList new_edges = new EdgeList();
    if (e1 != null) {
      current = planar.faceOf(e1);
    } else {
      // Without e1, the start face is whichever side of the first crossed edge contains v0.
      Edge tempEdge = cr.firstEdge();
      if (planar.faceOf(tempEdge).contains(current_vertex)) { // the face of tempEdge contains current_vertex
        current = planar.faceOf(tempEdge);
      } else {
        current = planar.faceOf(planar.getReverse(tempEdge));
      }
    }

    Edge insNodeEdge;
    Node insNode;
    EdgeCursor cursor = cr.edges();
    while (cursor.ok()) {
      insNodeEdge = cursor.edge();
      D.bug(this, 0, "  edge " + insNodeEdge + " is crossed by " + e);

      // An inserted edge is swapped for its reverse before subdividing.
      if (planar.isInsertedEdge(insNodeEdge)) {
        insNodeEdge = planar.getReverse(insNodeEdge);
      }

      // subdivide the crossed edge
      insNode = planar.subdivideEdge(insNodeEdge, edgeDirections);

      // add all incoming and outgoing edges to separate lists
      EdgeList inList = new EdgeList(insNode.inEdges());
      EdgeList outList = new EdgeList(insNode.outEdges());

      Edge segment = graph.createEdge(current_vertex, insNode);
      // Every segment inherits the direction value of e.
      edgeDirections.setInt(segment, edgeDirections.getInt(e));
      new_edges.add(segment);
      planar.splitFace(current, segment, backward_in, null, edgeDirections);
      backward_in = null;
      current = null;
      // find the face in which the next segment continues
      EdgeCursor forwardCursor = inList.edges();
      while (forwardCursor.ok() && current == null) {
        Face newFace = planar.faceOf(forwardCursor.edge());
        EdgeCursor ec = newFace.edges();
        while (ec.ok() && ec.edge() != forwardCursor.edge())
          ec.next();
        // cyclicNext wraps, so a matched edge that is last in the face is compared with the face's
        // first edge.
        ec.cyclicNext();
        // The face where an in-edge of insNode is directly followed by an out-edge of insNode is
        // where the next segment continues. That in-edge becomes its anchor. If no face matches,
        // current stays null.
        if (outList.contains(ec.edge())) {
          backward_in = forwardCursor.edge();
          current = newFace;
        }
        forwardCursor.next();
      }

      current_vertex = insNode;
      D.bug(this, 0, "Graph is planar: " + planar.isPlanar());
      cursor.next();
    }
    // Only the final segment, ending at vn, honours e2.
    Edge lastSegment = graph.createEdge(current_vertex, vn);
    edgeDirections.setInt(lastSegment, edgeDirections.getInt(e));
    new_edges.add(lastSegment);
    planar.splitFace(current, lastSegment, backward_in, e2, edgeDirections);
    D.bug(this, 0, "Graph is planar: " + planar.isPlanar());
    D.bug(this, 0, " ***** calling SPLIT: " + e + " / " + new_edges);
    // Records the chain of new_edges, from v0 to vn, as the replacement of e.
    planar.updateEdgeRecoveryInfo(e, new_edges, 0);
    D.bug(this, 0, "Edge insertion done !");

    return new_edges;
  }

  public EdgeList insertEdgeExternal(Edge e1, Edge e2, Edge e) {
    D.bug(this, 0, "no edges to cross, face is external -> calling BRIDGEFACE with " + e);
    EdgeList res = new EdgeList();
    graph.unhide(e);
    planar.bridgeFace(e, e1, e2);
    res.add(e);

    return res;
  }

  public EdgeList insertEdgeSimple(Edge e1, Edge e2, Edge e) {
    D.bug(this, 0, "no edges to cross -> calling SPLITFACE with " + e);
    EdgeList res = new EdgeList();
    Face face = null;
    Node v1 = e.source();
    Node v2 = e.target();
    graph.unhide(e);

    if (e1 == null && e2 == null) {
      // find the face in which e is contained: search the faces around
      // the outgoing edges of v_out for an edge leading into v_in
      int cnt = 0;
      YList faces = new YList();
      Node v_out = v2;
      Node v_in = v1;
      // Scans the faces around the endpoint with fewer out-edges.
      if (v1.outDegree() < v2.outDegree()) {
        v_out = v1;
        v_in = v2;
      }
      EdgeCursor ec = v_out.outEdges();
      while (ec.ok()) {
        if (ec.edge() != e)
          faces.add(planar.faceOf(ec.edge()));
        ec.next();
      }
      YCursor fc = faces.cursor();
      while (fc.ok()) {
        ec = ((Face) fc.current()).edges();
        while (ec.ok()) {
          // If several edges lead into v_in, the last one scanned decides the face. With none,
          // face stays null.
          if (ec.edge().target() == v_in) {
            face = planar.faceOf(ec.edge());
          }
          ec.next();
        }
        fc.next();
      }
    }
    else {
      // e1 takes precedence over e2.
      if (e1 != null) face = planar.faceOf(e1);
      else face = planar.faceOf(e2);
    }
    planar.splitFace(face, e, e1, e2, edgeDirections);
    res.add(e);

    return res;
  }

  public void dispose() {
    //nothing to do
  }

  private void showFaces() {
    D.bug(this, 0, ".... showing faces ...");
    FaceCursor fc = planar.faces();
    while (fc.ok()) {
      D.bug(this, 0, "FACE: " + fc.face());
      fc.next();
    }
    D.bug(this, 0, "\nouter face is: " + planar.getOuterFace());
  }

}
