package y.algo;

/**
 * This class represents a cell/info object of a tree.
 * An algorithm working with trees should subclass this and add these objects to the
 * tree.
 */
public class TreeCell
{
  // this cell's parent, left child and right child:
  TreeCell parent;
  TreeCell left;
  TreeCell right;
  //the information of this cell:
  Object info;
  // a balance factor
  byte balance;
  
  
  public TreeCell(Object info)
  {
    this.info = info;
  }
  
  /**
   * Also sets the child's parent link. A replaced child keeps its old parent link.
   */
  void setLeft(TreeCell left)
  {
    this.left = left;
    if (left != null)
    {
      left.parent = this;
    }
  }

  void setRight(TreeCell right)
  {
    this.right = right;
    if (right != null)
    {
      right.parent = this;
    }
  }
  
  public TreeCell left()
  {
    return left;
  }
  
  public TreeCell right()
  {
    return right;
  }

  /**
   * Requires info to be non-null.
   */
  public String toString()
  {
    return info.toString()+" / "+balance;
  }

}
