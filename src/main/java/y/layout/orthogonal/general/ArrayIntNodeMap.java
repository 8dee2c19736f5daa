package y.layout.orthogonal.general;

import y.base.Graph;
import y.base.Node;
import y.util.NodeMapHandler;

/**
 * Simple implementation of an int NodeMap based on arrays.
 */
public class ArrayIntNodeMap extends NodeMapHandler {
  int[] values;
  /**
   * The size is fixed to the node count at construction, so a node whose index is at or beyond
   * that count throws ArrayIndexOutOfBoundsException.
   */
  public ArrayIntNodeMap(Graph g) { values = new int[g.nodeCount()]; }
  public void setInt(Object n, int value) { values[((Node) n).index()] = value; }
  public int getInt(Object n) { return values[((Node) n).index()]; }
}
