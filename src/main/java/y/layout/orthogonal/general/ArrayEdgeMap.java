/*
 * Stores one object per edge in an array slot picked by the edge's index, sized to the graph's
 * edge count at construction.
 */
package y.layout.orthogonal.general;

import y.base.Edge;
import y.base.Graph;
import y.util.EdgeMapHandler;

/**
 * Simple implementation of an EdgeMap based on arrays.
 */
public class ArrayEdgeMap extends EdgeMapHandler {
  Object[] values;
  
  /**
   * Capacity is fixed here, so each stored edge's index must stay below this count.
   */
  public ArrayEdgeMap(Graph g) {
    values = new Object[g.edgeCount()];
  }
  
  public void set(Object e, Object value) {
    values[((Edge) e).index()] = value;
  }
  
  public Object get(Object e) {
    return values[((Edge) e).index()];
  }
  
}
