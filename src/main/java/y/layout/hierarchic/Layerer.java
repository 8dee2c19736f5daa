package y.layout.hierarchic;

import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;

/**
 * Assigns a layer to each of the nodes of a graph.
 */
public interface Layerer {


  /**
   * Assigns a layer to each of the nodes of a graph.
   * @param reversed the list of all edges that have been reversed to
   * fix possible cycles introduced by the layer assignment.
   */
  int assignNodeLayer(LayoutGraph graph, NodeMap layer, YList reversed);

}
