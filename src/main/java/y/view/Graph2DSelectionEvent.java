package y.view;

import java.util.EventObject;

import y.base.Edge;
import y.base.Node;

/**
 * Sent to Graph2DSelectionListeners when a node or edge changes its selection state.
 */
public class Graph2DSelectionEvent extends EventObject {
	private Object subject;
	
	Graph2DSelectionEvent(Graph2D graph, Object subject) {
		super(graph);		
		this.subject = subject;
	}
	

	/**
	 * Indicates whether this event is a node selection event.
	 */
	public boolean isNodeSelection() {
		// False for null or for any subject that is not a Node.
		return subject instanceof Node;
	}

	/**
	 * Indicates whether this event is an edge selection event.
	 */
	public boolean isEdgeSelection() {
		return subject instanceof Edge;
	}

	/**
	 * Returns the node or edge whose selection state has changed.
	 */
	public Object getSubject() {
		return subject;
	}

	public Graph2D getGraph2D() {
		// The source is always a Graph2D, because the constructor only accepts one.
		return (Graph2D) getSource();
	}
}
