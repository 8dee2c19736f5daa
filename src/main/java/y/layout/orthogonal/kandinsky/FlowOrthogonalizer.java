package y.layout.orthogonal.kandinsky;

import java.util.Hashtable;

import y.algo.SSPMinCostFlowSolver;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * Computes a quasi-orthogonal shape with the fewest bends for the embedding of a
 * {@link QuasiOrthogonalShape}, by a minimum cost flow (Tamassia's network, with
 * Kandinsky's 0 degree angles, which count as bends where they could be avoided).
 * <p>
 * In the network, counted in units of 90 degrees, each node with edges supplies
 * 4 and each face f demands 2|f| - 4, an outer face 2|f| + 4 (|f| darts). For each
 * dart d an arc from its source to its face carries the angle of d; at a node of
 * degree at most 4 each angle is at least 1, at a node of higher degree it may be
 * 0. For each dart d whose two sides are different faces, an arc from the face on
 * its right to the face on its left carries its right turns, each a corner of 270
 * degrees in the face on its left. The flow is solved by {@link SSPMinCostFlowSolver}
 * on a network graph of its own, which it changes.
 * </p>
 * <p>
 * Each bend costs 1, and so does each unit of angle beyond the first in a corner
 * of a node of degree above 4. Such a node then pays 1 for each of its 0 angles
 * beyond the deg - 4 it cannot avoid: a 0 angle costs as much as the bend that
 * would part its two darts next to the node in Kandinsky's model, and the darts
 * spread over the sides of the node where bends allow.
 * </p>
 */
public class FlowOrthogonalizer implements Layouter
{
  private QuasiOrthogonalShape qos;
  private int bendNumber;

  public void setQuasiOrthogonalShape(QuasiOrthogonalShape qos)
  {
    this.qos = qos;
  }

  /** Sets the angles and bends of the shape. */
  public void layout()
  {
    PlanarInformation planar = qos.getPlanarInformation();
    Graph graph = qos.getGraph();
    Graph net = new Graph();
    EdgeMap capacity = net.createEdgeMap();
    EdgeMap cost = net.createEdgeMap();
    EdgeMap flow = net.createEdgeMap();
    NodeMap supply = net.createNodeMap();

    Hashtable faceNode = new Hashtable();
    for (FaceCursor fc = planar.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      Node fn = net.createNode();
      int size = f.edges().size();
      // A negative supply is a demand: an inner face of 4 darts needs 4 (four right angles), an
      // outer one 12.
      supply.setDouble(fn, -(2 * size + (qos.isOuterFace(f) ? 4 : -4)));
      faceNode.put(f, fn);
    }

    // the angle of a dart beyond its lower bound: on angleArc, at a node of high
    // degree its first unit only and the rest on extraArc
    EdgeMap angleArc = graph.createEdgeMap();
    EdgeMap extraArc = graph.createEdgeMap();
    EdgeMap bendArc = graph.createEdgeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.outDegree() == 0)
        continue;
      Node vn = net.createNode();
      // The lower bound of each angle goes from the node straight to its face: a node of degree 3
      // supplies 1, and each of its faces needs 1 less.
      int low = v.outDegree() <= 4 ? 1 : 0;
      supply.setDouble(vn, 4 - low * v.outDegree());
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node fn = (Node) faceNode.get(planar.faceOf(ec.edge()));
        supply.setDouble(fn, supply.getDouble(fn) + low);
        // With the lower bound 1, capacity 3 allows angles 1..4 at no cost; at high degree the
        // first unit is free and extraArc adds up to 3 more at 1 each.
        angleArc.set(ec.edge(), arc(net, vn, fn, low == 1 ? 3 : 1, 0, capacity, cost));
        if (low == 0)
          extraArc.set(ec.edge(), arc(net, vn, fn, 3, 1, capacity, cost));
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Node left = (Node) faceNode.get(planar.faceOf(ec.edge()));
      Node right = (Node) faceNode.get(planar.faceOf(planar.getReverse(ec.edge())));
      // A dart with the same face on both sides gets no bend arc and so no bends.
      if (left != right)
        bendArc.set(ec.edge(), arc(net, right, left, Double.MAX_VALUE, 1, capacity, cost));
    }

    new SSPMinCostFlowSolver().solve(net, capacity, cost, supply, flow);

    bendNumber = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      // Must match the lower bound the network was built with.
      int low = d.source().outDegree() <= 4 ? 1 : 0;
      qos.setAngle(d, low + flowOn(angleArc, d, flow) + flowOn(extraArc, d, flow));
      // Darts the embedder inserted get no bends set.
      if (!planar.isInsertedEdge(d)) {
        // Flow on the reverse's arc is the reverse's right turns, that is d's left turns, and the
        // two cancel: 2 and 0 give "RR".
        int turns = flowOn(bendArc, d, flow) - flowOn(bendArc, planar.getReverse(d), flow);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < Math.abs(turns); i++)
          b.append(turns > 0 ? 'R' : 'L');
        qos.setBends(d, b.toString());
        bendNumber += b.length();
      }
    }
    graph.disposeEdgeMap(angleArc);
    graph.disposeEdgeMap(extraArc);
    graph.disposeEdgeMap(bendArc);
  }

  /** Creates an arc of the network. */
  private static Edge arc(Graph net, Node from, Node to, double cap, double c, EdgeMap capacity, EdgeMap cost)
  {
    Edge a = net.createEdge(from, to);
    capacity.setDouble(a, cap);
    cost.setDouble(a, c);
    return a;
  }

  /** The flow on the arc the map gives for the dart, 0 if none. */
  private static int flowOn(EdgeMap arcs, Edge dart, EdgeMap flow)
  {
    Edge a = (Edge) arcs.get(dart);
    return a == null ? 0 : (int) Math.round(flow.getDouble(a));
  }

  /** The number of bends of the shape last computed. */
  public int getBendNumber()
  {
    return bendNumber;
  }
}
