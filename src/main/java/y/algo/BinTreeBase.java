package y.algo;

import java.util.Comparator;

/**
 * Abstract base class for binary trees.
 */ 
public abstract class BinTreeBase
{
  protected TreeCell root;
  /**
   * The count is kept up to date only by the insert and delete of subclasses; emptiness is judged
   * by the root instead.
   */
  protected int count;
  private Comparator comparator;

  public BinTreeBase(Comparator cmp)
  {
    comparator = cmp;
  }

  public TreeCell getRoot()
  {
    return root;
  }

  /**
   * Removes all elements from this tree.
   */
  public void clear()
  {
    root = null;
    count = 0;
  }

  /**
   * Tests if this tree is empty.
   */
  public boolean isEmpty()
  {
    return (root == null);
  }

  /**
   * Returns the smallest element of this tree.
   * @return the smallest element or <CODE>null</CODE> if the tree is empty.
   */
  public Object getMin()
  {
    if (!isEmpty())
      return treeMin(root).info;
    else
      return null;
  }

  /**
   * Returns a boolean value indicating weather the tree contains a given element.
   * @param x the object to test for.
   * @return <CODE>true</CODE> iff the tree contains x.
   */
  public boolean contains(Object x)
  {
    return find(x) != null;
  }

  /**
   * Removes a given element from this tree.
   * @param x the object to remove.
   */
  public abstract void delete(Object x);

  /**
   * Inserts a given element into this tree.
   * @param z the object to insert.
   */
  public abstract void insert(Object z);

  /**
   * Returns the size of this tree.
   * @return the number of elements in the tree
   */
  public int size()
  {
    return count;
  }

  protected int compare(Object a, Object b)
  {
    return comparator.compare(a, b);
  }

  protected TreeCell find(Object k)
  {
    TreeCell cell = root;

    while (cell != null)
    {
      // A match means the comparator returns 0, not equals(), and a key that is not present ends
      // the loop with null.
      if (compare(k, cell.info) < 0)
        cell = cell.left;
      else if (compare(k, cell.info) > 0)
        cell = cell.right;
      else
        break;
    }

    return cell;
  }

  /**
   * Only the payloads move, and the links between cells stay as they are.
   */
  protected static void swapInfo(TreeCell n1, TreeCell n2)
  {
    Object tmp = n1.info;
    n1.info = n2.info;
    n2.info = tmp;
  }

  /**
   * Returns a reference to the element with the smallest key in the subtree.
   * @param tc the root cell of a inner tree.
   */
  protected TreeCell treeMin(TreeCell tc)
  {
    // tc must not be null; the leftmost cell of the subtree holds its smallest key.
    while (tc.left != null)
      tc = tc.left;
    return tc;
  }

  /**
   * Returns a reference to the succesor of a given node.
   * @param c the cell of which to find the succesor.
   */
  protected TreeCell treeSucc(TreeCell c)
  {
    if (c.right != null)
      return treeMin(c.right);
    else
    {
      // Climb while c is a right child; the first ancestor reached from its left subtree is the
      // successor, and null means c held the largest key.
      TreeCell cp = c.parent;
      while ((cp != null) && (c == cp.right))
      {
        c = cp;
        cp = cp.parent;
      }
      return cp;
    }
  }
}
