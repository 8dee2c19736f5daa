package y.layout.planar;

import y.algo.Dfs;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.util.D;

/**
 * Computes a DFS tree and hides all edges not contained in that tree.
 * Uses standard {@link Dfs} traversal.
 */
class DfsTree extends Dfs implements InitialPlanarSubgraph {
  /** list of edges not inserted into DFS tree */
  private EdgeList nonTreeEdges   = new EdgeList ();
  /** map, flagging directed edges true */
  private EdgeMap  isDirected     = null;
  /** reference to input graph */
  private Graph    g              = null;

  public void createPlanarization(PlanarInformation pinf) {
    // perform DFS
    this.g = pinf.getGraph();
    // During the traversal preTraverse hides every non-tree edge, so afterwards only tree edges
    // are visible.
    start(this.g);
    // construct reverse edges
    D.bug(0, "  Create reversed edges ...");
    EdgeCursor ec = this.g.edges();
    ec.toLast();
    while (ec.ok()) {
      // Only the visible tree edges receive a reverse edge.
      pinf.createReverse(ec.edge());
      ec.prev();
    }
    // With only tree edges and their reverses left, the face of the first edge is taken as outer
    // face.
    pinf.calcFaces();
    ec.toFirst();
    pinf.setOuterFace(pinf.faceOf(ec.edge()));
  }

  public EdgeList getHiddenEdges() {
    // The internal list is returned, so callers share it with this object.
    return this.nonTreeEdges;
  }
  
  public YList getConstrainedPaths(){
   return new YList(); 
  }
  
  public EdgeCursor getTempDirectedEdges(){
   // No temporary directed edges exist; callers get null, not an empty cursor.
   return null; 
  }
  public EdgeList getAugmentationEdges(){
    return new EdgeList();
  }
  private void setDirectedEdges(EdgeMap directed) {
    this.isDirected = directed;
    if (this.isDirected == null)
      this.isDirected = this.g.createEdgeMap();
  }

  protected void preTraverse(Edge e, Node from, boolean edgeWasInserted) {
    // An edge that did not enter the tree is recorded and hidden at once.
    if (!edgeWasInserted) {
      this.nonTreeEdges.add(e);
      from.getGraph().hide(e);
    }
  }
}
