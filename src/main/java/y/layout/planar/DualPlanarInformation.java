package y.layout.planar;

import java.util.HashMap;

import y.algo.Bfs;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * The dual of a planar embedding: a node per face, and an edge per pair of darts
 * that joins the faces on both sides of it. It is built from the embedding as it
 * is at construction and does not follow later changes.
 */
public class DualPlanarInformation
{
  private PlanarInformation planar;
  private Graph dual = new Graph();
  /** face -&gt; dual node */
  private HashMap faceNode = new HashMap();
  /** dual edge -&gt; the dart that lies on the face of its source */
  private EdgeMap dart;

  public DualPlanarInformation(PlanarInformation planar)
  {
    this.planar = planar;
    dart = dual.createEdgeMap();
    for (FaceCursor fc = planar.faces(); fc.ok(); fc.next())
      faceNode.put(fc.face(), dual.createNode());
    for (EdgeCursor ec = planar.getGraph().edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      // One dual edge per pair of darts, from the face of the original dart to the face of its
      // reverse. A dart with the same face on both sides gives a dual self-loop.
      if (!planar.isInsertedEdge(d)) {
        Edge de = dual.createEdge(node(d), node(planar.getReverse(d)));
        dart.set(de, d);
      }
    }
  }

  /** The dual node of the face of the dart. */
  private Node node(Edge d)
  {
    return (Node) faceNode.get(planar.faceOf(d));
  }

  /**
   * The darts crossed by a route with the fewest crossings from a face at node u
   * to a face at node w, in order from u; each one lies on the face the route
   * leaves through it. Empty if one face holds both nodes, null if no route
   * joins them (they lie in different components, or one has no dart).
   */
  public EdgeList getRoute(Node u, Node w)
  {
    NodeList start = new NodeList();
    for (EdgeCursor ec = u.outEdges(); ec.ok(); ec.next())
      start.add(node(ec.edge()));
    NodeMap layer = dual.createNodeMap();
    new Bfs().getLayers(dual, start, layer);
    Node end = null;
    for (EdgeCursor ec = w.outEdges(); ec.ok(); ec.next()) {
      Node f = node(ec.edge());
      // Faces the BFS did not reach have no layer. Of the reached faces at w, the one nearest a
      // start face wins.
      if (layer.get(f) != null && (end == null || layer.getInt(f) < layer.getInt(end)))
        end = f;
    }
    EdgeList route = null;
    if (end != null) {
      route = new EdgeList();
      // walk back layer by layer
      while (layer.getInt(end) > 0) {
        EdgeCursor ec = end.edges();
        while (layer.getInt(ec.edge().opposite(end)) != layer.getInt(end) - 1)
          ec.next();
        Edge d = (Edge) dart.get(ec.edge());
        // The dart must lie on the face nearer u. When the dual edge starts at end, its dart lies
        // on end's face, so the reverse is taken.
        route.addFirst(ec.edge().source() == end ? planar.getReverse(d) : d);
        end = ec.edge().opposite(end);
      }
    }
    dual.disposeNodeMap(layer);
    return route;
  }
}
