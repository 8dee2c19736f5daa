package y.view;

import java.awt.Cursor;

import y.base.Node;
import y.base.NodeCursor;

/**
 * A mode that gives the user the possibility to increment or decrement the
 * size of an already existing node with the help of hot spots positioned
 * on the corners and sides of the node.
 */
public class HotSpotMode extends ViewMode {

	Graph2D graph;
	double lastX, lastY;
	byte hotSpotType;
	double originalWidth, originalHeight;
	boolean firstTime;
	boolean active;
	Node activeNode;

	public HotSpotMode(ViewContainer vc) {
		super(vc);
	} 

	public HotSpotMode() {}

/*
 * Stores the current mouse position and the kind of hot spot that has been hit.
*/

	public void mousePressedLeft(double x, double y) {

		Graph2D graph = getGraph2D();
		NodeRealizer r;
		NodeCursor nc;

		for (nc = graph.nodes(); nc.ok(); nc.next()) {

			r = graph.getRealizer(nc.node());

			// A result of 8 means no hot spot. Only selected nodes are tested, and the first one
			// in graph order wins.
			if (r.isSelected() && (r.hotSpotHit(x,y) != 8)) {
				active = true;
				activeNode = nc.node();
				hotSpotType = r.hotSpotHit(x,y);
				lastX = x;
				lastY = y;
				setCursor(hotSpotType);
				// Reset to 0 in mouseReleasedLeft.
				view.setDrawingMode(1);
				// Taken before any selected node is resized.
				graph.backupRealizers(graph.selectedNodes());
				return;
			}
		}
	}


	public void mouseDraggedLeft(double x, double y) {

		if (!active) {
			return;
		}

		Graph2D graph = getGraph2D();
		NodeCursor nc;
		NodeRealizer r;
		double coeffX, coeffY;

		double tempWidth, tempHeight;

		// Deltas run from the last handled position, not the press point, so each drag event
		// applies only its own increment.
		double difX = x - lastX;
		double difY = y - lastY;
		double minimum;
		minimum = 1;
		double newWidth, newHeight;
		double width, height;

		// Sign of the raw motion, taken before the switch negates the deltas. It sets which way
		// the center shifts below.
		coeffX = difX > 0 ? 1.0 : -1.0;
		coeffY = difY > 0 ? 1.0 : -1.0;

		// the difference values are (in a way) tweaked depending on the hotspot that has been hit

		switch (hotSpotType) {
			// Left and top hot spots negate the delta so that dragging outward grows the node. For
			// example, top left dragged 5 left gives difX = +5.
			case 0: // top left hotspot
				difX = -difX;
				difY = -difY;
				break;
			case 1: // top middle hotspot
				difX = 0.0;
				coeffX = 0.0;
				difY = -difY;
				break;
			case 2: // top right hotspot
				difY = -difY;
				break;
			case 3: // bottom left
				difX = -difX;
				break;
			case 4: // bottom middle
				difX = 0.0;
				coeffX = 0.0;
				break;
			case 5: // bottom right
				break;
			case 6: // middle left
				difX = -difX;
				difY = 0.0;
				coeffY = 0.0;
				break;
			case 7: // middle right
				difY = 0.0;
				coeffY = 0.0;
				break;
		}

		// Every selected node gets the same size change, not only the grabbed one.
		for (nc = graph.selectedNodes(); nc.ok(); nc.next()) {

			r = graph.getRealizer(nc.node());

			width = r.getWidth();
			height = r.getHeight();

			// Size never drops below 1. When clamped, the center shift below covers only the
			// actual change.
			newWidth = ((width + difX) < minimum) ? minimum : (width + difX);
			newHeight = ((height + difY) < minimum) ? minimum : (height + difY);

			/* Now the position of the node center has to be adjusted, too. */

			r.moveBy(coeffX * Math.abs(newWidth - r.getWidth()) / 2.0, coeffY * Math.abs(newHeight - r.getHeight()) / 2.0);

			r.setSize(newWidth, newHeight);

			// Updated once per event, after the active node is handled.
			if (nc.node() == activeNode) {
				lastX = x;
				lastY = y;
			}
		}

		view.updateView();

	}


	public void mouseReleasedLeft(double x, double y) {

		active = false;
		// Only the centers of selected nodes are snapped. The sizes are kept.
		snapToGrid();
		view.setDrawingMode(0);
		getGraph2D().updateViews();
		reactivateParent();

	}


	void snapToGrid() {

		Graph2D graph = getGraph2D();
		NodeCursor nc;
		NodeRealizer r;
		double posX, posY;

		for (nc = graph.nodes(); nc.ok(); nc.next()) {
		
			r = graph.getRealizer(nc.node());

			if (r.isSelected()) {
		
				posX = r.getCenterX();
				posY = r.getCenterY();
				// round the center to the nearest grid point
				r.setCenter(getGridX(posX), getGridY(posY));

			}
		}
	}


/*
 * Returns the resize cursor matching the given hot spot type.
*/


	public static Cursor getCursor(byte hotSpotType) {

		Cursor cursor;

		switch (hotSpotType) {
			case 0:
				cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				break;
			case 1:
				cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				break;
			case 2:
				cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				break;
			case 3:
				cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				break;
			case 4:
				cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				break;
			case 5:
				cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				break;
			case 6:
				cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				break;
			case 7:
				cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				break;
			// Covers 8 (no hot spot) and any other value.
			default:
				cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}

		return cursor;

	}


	private void setCursor(byte hotSpotType) {

		Cursor cursor = getCursor(hotSpotType);
		view.setViewCursor(cursor);

	}
}
