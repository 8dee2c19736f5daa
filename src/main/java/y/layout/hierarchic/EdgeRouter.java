package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * Routes the edges bend points associated with an existing graph layout for a
 * multi-layer hierarchical graph drawing.
 * @see y.layout.hierarchic.PolylineEdgeRouter
 * @see y.layout.hierarchic.OrthogonalEdgeRouter
 * @see y.layout.hierarchic.HierarchicLayouter
 */
public interface EdgeRouter {

  /**
   * Sets bend points from node coordinates that are already assigned. In sequence, each layer's
   * nodes are listed in order, and dummy marks inserted nodes.
   */
  void routeEdges(LayoutGraph g,
		  DataProvider layer,
		  NodeList[] sequence,
		  DataProvider dummy);


}
