/*
 * Self-loops are hidden from a graph and kept in a list, then unhidden one at a time into a planar
 * embedding, so hideSelfLoops must run first on the graph that the embedding wraps. Faces are
 * recomputed after each reinsertion, before the next loop is placed.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Hides the self-loops of a graph and reinserts them into a planar embedding.
 */
public class SelfLoopTool {

  /**
   * Loops in push order; reinsertSelfLoops reads this list without clearing it.
   */
  private EdgeList hiddenEdges;

  public SelfLoopTool() {
    this.hiddenEdges             = new EdgeList();
  }

  public void hideSelfLoops(final Graph p_graph) {
    for (EdgeCursor ec = p_graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        this.hiddenEdges.push(ec.edge());
        p_graph.hide(ec.edge());
      }
    }
  }

  public void reinsertSelfLoops(final PlanarInformation p_planar,
                                final EdgeList          p_graphEdges) {

    Graph graph = p_planar.getGraph();

    for (EdgeCursor ec = this.hiddenEdges.edges(); ec.ok(); ec.next()) {
      Edge loop = ec.edge();
      // With no edge at the node, there is no face to split, so the loop only gets its reverse
      // edge and new faces.
      if (loop.source().degree() == 0) {
        graph.unhide(loop);
        p_planar.createReverse(loop);
        p_planar.calcFaces();
      } else {
        // prefer an edge whose face consists of this edge only
        Edge at = null;
        // The first out-edge is the fallback, and a later edge whose face has one edge replaces
        // it, so the last such edge wins.
        for (EdgeCursor fc = loop.source().outEdges(); fc.ok(); fc.next()) {
          if (at == null) {
            at = fc.edge();
          }
          if (p_planar.faceOf(fc.edge()).edges().size() == 1) {
            at = fc.edge();
          }
        }
        graph.unhide(loop);
        p_planar.splitFaceWithSelfLoop(at, loop);
        new DualPlanarInformation(p_planar);
        p_planar.calcFaces();
      }
    }
  }
}
