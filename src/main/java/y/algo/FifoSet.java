/*
 * Keeps active nodes in a NodeList behind the ActiveNodeSet interface; delete returns null instead
 * of failing once the set is empty.
 */
package y.algo;

import y.base.Node;
import y.base.NodeList;

/**
 * FIFO-implementation based on NodeList.
 */
class FifoSet implements ActiveNodeSet
{
  private NodeList fifo = new NodeList();

  public FifoSet()
  {
  }

  public Node delete()
  {
    return (!fifo.isEmpty()) ? fifo.popNode() : null;
  }

  /**
   * The key is ignored here and in insert0, so order depends only on insertion.
   */
  public void insert(Node m, int key)
  {
    fifo.add(m);
  }

  public void insert0(Node m, int key)
  {
    fifo.add(m);
  }

  public boolean isEmpty()
  {
    return fifo.isEmpty();
  }

  public void clear()
  {
    fifo.clear();
  }
}
