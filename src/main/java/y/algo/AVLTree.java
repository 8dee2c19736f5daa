package y.algo;

import java.util.Comparator;

/**
 * A height balanced binary search tree (AVL tree).
 * The elements are ordered by the comparator given at construction;
 * elements that compare equal to an element of the tree are not inserted twice.
 * The balance of a cell is the height of its right subtree minus the height
 * of its left subtree.
 */
public class AVLTree extends BinTreeBase
{
  /**
   * Creates an empty tree ordered by the given comparator.
   */
  public AVLTree(Comparator c)
  {
    super(c);
  }

  /**
   * Inserts a given element into this tree.
   * Nothing happens if an equal element is already in the tree.
   * @param z the object to insert.
   */
  public void insert(Object z)
  {
    TreeCell p = null;
    TreeCell c = root;
    // cmp keeps the last comparison, against p, and so decides below which side of p the new cell
    // goes.
    int cmp = 0;
    while (c != null)
    {
      cmp = compare(z, c.info);
      if (cmp == 0)
        return;
      p = c;
      c = (cmp < 0) ? c.left : c.right;
    }
    c = new TreeCell(z);
    count++;
    if (p == null)
    {
      root = c;
      return;
    }
    if (cmp < 0)
      p.setLeft(c);
    else
      p.setRight(c);

    // walk up while the subtree of p has grown
    for (; p != null; c = p, p = p.parent)
    {
      // The subtree of c grew by one level. If p ends at 0, its height is unchanged and the walk
      // stops. At ±2 a rotation restores the height it had before the insertion.
      p.balance += (c == p.left) ? -1 : 1;
      if (p.balance == 0)
        break;
      if (p.balance == 2 || p.balance == -2)
      {
        rebalance(p);
        break;
      }
    }
  }

  /**
   * Removes a given element from this tree.
   * Nothing happens if the element is not in the tree.
   * @param x the object to remove.
   */
  public void delete(Object x)
  {
    TreeCell z = find(x);
    if (z == null)
      return;
    // The inorder successor has no left child. After its element is swapped in, the cell to unlink
    // has at most one child.
    if (z.left != null && z.right != null)
    {
      TreeCell s = treeMin(z.right);
      swapInfo(z, s);
      z = s;
    }
    // now z has at most one child
    TreeCell p = z.parent;
    // The side is read before replace unlinks z from p.
    boolean fromLeft = (p != null) && (p.left == z);
    replace(z, (z.left != null) ? z.left : z.right);
    count--;

    // walk up while the subtree of p has shrunk
    while (p != null)
    {
      p.balance += fromLeft ? 1 : -1;
      // If p is now ±1, it was balanced before and its height is unchanged, so the walk stops. At
      // 0 it shrank, and the walk goes on.
      if (p.balance == 1 || p.balance == -1)
        break;
      if (p.balance == 2 || p.balance == -2)
      {
        p = rebalance(p);
        // A nonzero balance after rotation keeps the subtree's old height, so nothing above
        // changes.
        if (p.balance != 0)
          break;
      }
      if (p.parent != null)
        fromLeft = (p.parent.left == p);
      p = p.parent;
    }
  }

  /**
   * Restores the balance of a cell with balance 2 or -2.
   * @return the new root of the subtree.
   */
  private TreeCell rebalance(TreeCell p)
  {
    if (p.balance > 0)
    {
      // The heavy child leans the other way, so a double rotation is needed.
      if (p.right.balance < 0)
        rotateRight(p.right);
      return rotateLeft(p);
    }
    else
    {
      if (p.left.balance > 0)
        rotateLeft(p.left);
      return rotateRight(p);
    }
  }

  private TreeCell rotateLeft(TreeCell x)
  {
    TreeCell y = x.right;
    x.setRight(y.left);
    replace(x, y);
    y.setLeft(x);
    // Example: x.balance 2 and y.balance 1 give x = 2 - 1 - 1 = 0 and y = 1 - 1 + 0 = 0.
    x.balance = (byte) (x.balance - 1 - Math.max(y.balance, 0));
    y.balance = (byte) (y.balance - 1 + Math.min(x.balance, 0));
    return y;
  }

  private TreeCell rotateRight(TreeCell x)
  {
    TreeCell y = x.left;
    x.setLeft(y.right);
    replace(x, y);
    y.setRight(x);
    x.balance = (byte) (x.balance + 1 - Math.min(y.balance, 0));
    y.balance = (byte) (y.balance + 1 + Math.max(x.balance, 0));
    return y;
  }

  /**
   * Puts cell y (which may be null) in the place of cell x below x's parent.
   */
  private void replace(TreeCell x, TreeCell y)
  {
    TreeCell p = x.parent;
    if (y != null)
      y.parent = p;
    if (p == null)
      root = y;
    else if (p.left == x)
      p.left = y;
    else
      p.right = y;
  }
}
