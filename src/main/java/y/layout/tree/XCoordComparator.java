/*
 * Orders edges by the x-coordinate of their target nodes' centers, smallest first, so TreeLayouter
 * can sort each node's out-edges left to right.
 */
package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;

class XCoordComparator implements Comparator {
  
  public int compare(Object obj1, Object obj2) {
    Edge e1 = (Edge)obj1;
    Edge e2 = (Edge)obj2;
    Node n1 = e1.target();
    Node n2 = e2.target();
    y.layout.LayoutGraph g = (y.layout.LayoutGraph)n1.getGraph();
    // Scaling by 100 before truncating makes targets under 0.01 apart compare equal; for example,
    // 0.005 becomes 0.5, then 0.
    return (int) (100.0 * (g.getCenterX(n1) - g.getCenterX(n2)));
  }
}
