/*
 * A graph node that carries its realizer and binds that realizer back to itself on construction. A
 * copy gets a copy of the realizer, and the label text is used as its string form.
 */
package y.view;

import y.base.Graph;
import y.base.Node;

/**
 * A node of a <code>Graph2D</code> that holds its <code>NodeRealizer</code>.
 */
class Node2D extends Node {
	NodeRealizer realizer;

	protected Node2D(Graph2D graph, NodeRealizer r) {
		super(graph);
	  // A null realizer leaves the node unbound.
	  if (r != null) {
		  realizer = r;
		  r.bindNode(this);
	  }
	}

	public Graph2D getGraph2D() {
	  return (Graph2D)getGraph();
	}

	public Node createCopy(Graph newGraph) {
		return new Node2D((Graph2D)newGraph, realizer == null ? null : realizer.createCopy());
	}
	
	public String toString() {
		if (realizer != null) {
			return realizer.getLabelText();
		} else {
			return super.toString();
		}
	}
}
