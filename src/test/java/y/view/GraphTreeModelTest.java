/*
 * Checks that GraphTreeModel, shown in a JTree, has a root whose children are the graph's nodes in
 * order. After nodes are removed and created, postEvent brings the tree up to date.
 */
package y.view;

import static org.junit.Assert.*;

import javax.swing.JTree;

import org.junit.Test;

import y.base.Node;

/** A JTree listing the nodes of a graph. */
public class GraphTreeModelTest
{
  @Test
  public void theTreeListsTheNodesAndFollowsChanges()
  {
    Graph2D g = new Graph2D();
    Node a = g.createNode(0, 0, "a");
    Node b = g.createNode(0, 0, "b");
    Node c = g.createNode(0, 0, "c");
    GraphTreeModel model = new GraphTreeModel(g);
    JTree tree = new JTree(model);
    tree.expandRow(0);
    // Once the root is expanded, the root row plus three node rows give four rows.
    assertEquals(4, tree.getRowCount());
    assertSame(b, tree.getPathForRow(2).getLastPathComponent());
    assertTrue(model.isLeaf(c) && !model.isLeaf(model.getRoot()));

    g.removeNode(a);
    Node d = g.createNode(0, 0, "d");
    // The tree is not updated until postEvent.
    model.postEvent();
    tree.expandRow(0);
    assertEquals(4, tree.getRowCount());
    Object root = model.getRoot();
    for (int i = 0; i < 3; i++)
      assertEquals(i, model.getIndexOfChild(root, model.getChild(root, i)));
    assertSame(d, model.getChild(root, 2));
  }
}
