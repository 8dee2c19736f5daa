package y.algo;

import y.base.Node;

/**
 * A container of the active nodes of a flow algorithm, each inserted
 * with an integer key (its level).
 */
interface ActiveNodeSet
{
  /**
   * Removes and returns the next node, or <CODE>null</CODE> if there is none.
   */
  Node delete();

  /**
   * Inserts a node with the given key.
   */
  void insert(Node v, int key);

  /**
   * Inserts a node with the given key without updating the set's bookkeeping
   * of the current key.
   */
  void insert0(Node v, int key);

  /**
   * Tests if this set holds no node.
   */
  boolean isEmpty();

  /**
   * Removes all nodes.
   */
  void clear();
}
