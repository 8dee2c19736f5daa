/*
 * Integer-keyed node priority queue with extraction of a minimum-key node and key decrease.
 */
package y.algo;

import y.base.Node;

public interface IntNodePQ {

  boolean isEmpty();
  boolean contains(Node v);

  void insert(Node v, int cost);

  Node getMin();
  Node extractMin();

  void decreaseKey(Node v, int d);
  void clear();
  void dispose();
}
