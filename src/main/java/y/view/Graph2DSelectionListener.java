/*
 * Graph2D calls listeners added through addGraph2DSelectionListener, in the order they were added.
 */
package y.view;

import java.util.EventListener;

public interface Graph2DSelectionListener extends EventListener {
	
	/**
	 * The subject may be neither node nor edge, so check isNodeSelection or isEdgeSelection first.
	 */
	public void selectionStateChanged(Graph2DSelectionEvent e);

}
