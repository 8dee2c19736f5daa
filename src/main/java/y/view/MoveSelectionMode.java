package y.view;

import java.awt.Cursor;

import y.base.EdgeList;
import y.base.NodeCursor;

/*
	Der MoveSelectionMode verschiebt die selektierten Knoten und
	Knicke mit der Maus.
*/
public class MoveSelectionMode extends ViewMode {
	/**
	 * Press point; the offset passed to both hooks is measured from here, so it is the total move
	 * since the press.
	 */
	private double xpress;
	private double ypress;
	/**
	 * Last drag point; each drag moves the selection only by the distance from here, so steps
	 * never add up twice.
	 */
	private double oldX;
	private double oldY;
	/**
	 * True from the press until the first drag that snaps a single item onto the grid.
	 */
	private boolean firstTime;
	private NodeCursor selectedNodes;
	private BendCursor selectedBends;

	public MoveSelectionMode(ViewContainer vc) {
		super(vc);
  }

  public MoveSelectionMode() {
    super();
  }

	/**
	 * Der Dragg-Event wird registriert, wenn die SHIFT-Taste bereits
	 * gedrueckt worden war.
	 */
	public void mouseShiftPressedLeft(double x, double y) {
		initAction(x,y);
	}

	/**
	 * Der Dragg-Event wird registriert, sobald der linke Knopf gedrueckt 
	 * wurde.
	 */
	public void mousePressedLeft(double x, double y) {
		initAction(x,y);
	}
		
	/**
	 * Wird die linke Maustaste losgelassen, so wird der Drawing-Mode
	 * zunaechst zurueckgesetzt. Dann wird selectionMovedAction aufgerufen
	 * und letzlich neu gezeichnet.
	 */
	public void mouseReleasedLeft(double x, double y) {
		// Hands the hook the total offset since the press. Drawing mode 0 is restored first
		// because initAction set it to 1 for the drag.
		double newxpos = getGridX(x);
		double newypos = getGridY(y);
		Graph2D graph = getGraph2D();
		view.updateWorldRect();
		view.setDrawingMode(0);
		selectionMovedAction(newxpos - xpress, newypos - ypress, newxpos, newypos);
		graph.updateViews();
		// Gives control back to the parent mode once the move is finished.
		reactivateParent();
	}

	/**
	 * Auch beim Dragg-Event wird zunaechst die Position des Mouse-Events
	 * registriert. Dann wird die Selektion um die Differenz zur letzten
	 * Position verschoben und schliesslich neu gezeichnet.
	 */
	public void mouseDraggedLeft(double x, double y) {
		double newxpos = getGridX(x);
		double newypos = getGridY(y);
		Graph2D graph = getGraph2D();
		// If exactly one item is selected in grid mode, the first drag puts its center right on
		// the grid point instead of shifting it by a delta. Later drags then measure from that
		// point.
		if (firstTime && isSelectionSingleton() && isGridMode()) {
			if (selectedNodes.ok()) {
				graph.getRealizer(selectedNodes.node()).setCenter( newxpos, newypos);
			}
			if (selectedBends.ok()) {
				selectedBends.bend().setLocation( newxpos, newypos);
			}
			firstTime = false;
			oldX = newxpos;
			oldY = newypos;
		} else {
			// All points go through the grid functions so that old and new positions agree.
			// Example: oldX 20, newxpos 30 gives xd 10, and oldX becomes 30 for the next drag.
			xpress = getGridX(xpress);
			ypress = getGridY(ypress);
			oldX = getGridX(oldX);
			oldY = getGridY(oldY);
			newxpos = getGridX(newxpos);
			newypos = getGridY(newypos);
			double xd = newxpos - oldX;
			double yd = newypos - oldY;
			oldX = newxpos;
			oldY = newypos;
			getGraph2D().moveBends(selectedBends, xd, yd);
			getGraph2D().moveNodes(selectedNodes, xd, yd);
		}
		// Gets the total offset, not the step. Example: press at 10, drags to 15 and 25 report 5,
		// then 15.
		selectionOnMove(newxpos - xpress, newypos - ypress, newxpos, newypos);		
		view.updateView();
	}

	protected void selectionOnMove(double xd, double yd, double newxpos, double newypos) {
	}

	protected void selectionMovedAction(double xd, double yd, double newxpos, double newypos) {
	}
	
	/**
	 * Diverse Initialisierungen beim Druecken der ersten Maustaste.
	 */
	void initAction(double x, double y) {
		// Backs up the selected nodes and the edges of the selected bends between the pre and post
		// events. Bends are reached only through their edges.
		Graph2D graph = getGraph2D();
		firstTime = true;
		oldX = x;
		xpress = x;
		oldY = y;
		ypress = y;
		view.updateView();
		view.setDrawingMode(1);
		view.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));        
		selectedNodes = graph.selectedNodes();
		selectedBends = graph.selectedBends();
		EdgeList list = new EdgeList();
		while (selectedBends.ok()) {
			list.add(selectedBends.bend().getEdge());
			selectedBends.next();
		}
		graph.firePreEvent();
		getGraph2D().backupRealizers(selectedNodes);
		getGraph2D().backupRealizers(list.edges());
		graph.firePostEvent();
		// The loop above used up the bend cursor. Both cursors are rewound because the drag code
		// reads them from the start.
		selectedBends.toFirst();
		selectedNodes.toFirst();
	}
	
	/**
	 * True only if exactly one node or one bend is selected in total.
	 */
	private boolean isSelectionSingleton() {
		return selectedBends.size() + selectedNodes.size() == 1;
	}
}
