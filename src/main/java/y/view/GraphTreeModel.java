package y.view;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;

/**
 * Implementation of the TreeModel interface to allow
 * the visualization of the structure of a graph
 * as a tree whose root has all nodes of the graph as children.
 */
public class GraphTreeModel implements TreeModel {

	private Graph graph;
	private Object root;
	private YList treeModelListeners;


	public GraphTreeModel(Graph graph) {

		// A fresh String instance, so the identity checks against root match only this object and
		// never another equal "ROOT" string.
		root = new String ("ROOT");
		this.graph = graph;
		treeModelListeners = new YList();

	}

/**
 * Returns the child <code>index</code> of the parent.
 * If parent is the Root of the tree then the i-th node is returned.
 */
	public Object getChild(Object parent, int index) {
		if (parent == root) {
			// Walks index steps from the first node on every call, so fetching all children one by
			// one costs quadratic time in the node count.
			NodeCursor nc = graph.nodes();
			for (int i=0; i<index; i++) {
				nc.next();
			}
			return nc.node();
		} else {
			return null;
		}
	}

/**
 * Returns the number of children of parent.
 * If parent is the Root of the tree then the number of nodes of the graph is returned,
 * else 0.
 */
	public int getChildCount(Object parent) {
		if (parent == root) {
			return graph.nodeCount();
		} else {
			return 0;
		}
	}

/**
 *  Returns the index of child in parent.
 *  If parent is not the Root of the tree, returns 0.
 */
	public int getIndexOfChild(Object parent, Object child) {

		if (parent == root) {
			// Must agree with the cursor order used in getChild, or a JTree would look up a
			// different row than it shows.
			return ((Node)child).index();
		} else {
			return 0;
		}
	}

/**
 *  Returns the root of the tree.
 */
	public Object getRoot() {
		return root;
	}

/**
 * Returns true if node is a leaf.
 * Every node that is not the Root is a leaf.
 */
	public boolean isLeaf(Object node) {
		if (node != root) {
			return true;
		} else {
			return false;
		}
	}

/**
 * Adds a listener for the TreeModelEvent posted after the tree changes.
 */
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addLast(l);
	}

/**
 *  Removes a listener previously added with addTreeModelListener().
 */
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.remove(l);
	}

/**
 *  Messaged when the user has altered the value for the item identified by path to newValue.
 */
	public void valueForPathChanged(TreePath path, Object newValue) {

	}
	
	
	/**
	 * Must be called after nodes are added or removed. Every listener then rebuilds the whole tree
	 * from the root, since no finer event is sent.
	 */
	public void postEvent() {
		YCursor yc = treeModelListeners.cursor();
		while (yc.ok()) {
			((TreeModelListener)yc.current()).treeStructureChanged(new TreeModelEvent(root, new TreePath(root)));
			yc.next();
		}		
	}


}
