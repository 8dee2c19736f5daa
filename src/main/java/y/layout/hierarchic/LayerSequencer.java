package y.layout.hierarchic;

import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Computes the order of the nodes within each layer of a layered graph.
 * @see ClassicLayerSequencer
 * @see HierarchicLayouter#setLayerSequencer
 */
public interface LayerSequencer {

  /**
   * Returns one list of nodes for each layer, ordered from left to right.
   * The edges of the graph are required to point from lower to higher layers.
   * @param graph the graph whose nodes are to be ordered.
   * @param layer the map holding the layer index of each node.
   * @param maxLayer the number of layers.
   */
  NodeList[] getLayers(LayoutGraph graph, NodeMap layer, int maxLayer);

}
