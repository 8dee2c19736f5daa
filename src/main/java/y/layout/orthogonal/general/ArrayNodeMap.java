/*
 * Stores one object per node in an array slot picked by the node's index, sized to the graph's
 * node count at construction.
 */
package y.layout.orthogonal.general;

import y.base.Graph;
import y.base.Node;
import y.util.NodeMapHandler;

/**
 * Simple implementation of a NodeMap based on arrays.
 */
public class ArrayNodeMap extends NodeMapHandler {
  Object[] values;

  /**
   * Capacity is fixed here, so each stored node's index must stay below this count.
   */
  public ArrayNodeMap(Graph g) {
    values = new Object[g.nodeCount()];
  }

  public void set(Object n, Object value) {
    values[((Node) n).index()] = value;
  }

  public Object get(Object n) {
    return values[((Node) n).index()];
  }

}
