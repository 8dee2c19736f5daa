/*
 * Pans the view with the mouse. A left drag shifts the view center by each step's screen movement.
 * When no popup mode is set, a right press starts a Scroller on its own thread; right drags steer
 * it and a right release stops it. With a popup mode set, a right release instead hands the last
 * press, drag and release events to that mode as a child.
 */
package y.view;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ScrollPaneConstants;

import y.util.D;

// Moves the visible part of a world that is larger than the view port.
public class NavigationMode extends ViewMode {
	/**
	 * Screen position of the last handled event, copied from originalX and originalY, which drags
	 * measure their movement from.
	 */
	private int orgX;
	private int orgY;
	private Scroller scroller;
	private PopupMode popupMode;

	public NavigationMode(ViewContainer vc) {
	  super(vc);
		setName("NAVIGATION_MODE");
	}
	
	public NavigationMode() {
		super();
		setName("NAVIGATION_MODE");
	}
	
	public void activate(boolean newState) {
		super.activate(newState);
		if (newState) {
			// Both scroll bars are hidden whenever this mode is activated.
			view.setScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			view.setViewCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			view.updateView();
		}
	}
	
	public PopupMode getPopupMode() {
		return popupMode;
	}
	
	public void setPopupMode(PopupMode popupMode) {
		D.bug(this, "setting the popup");
		this.popupMode = popupMode;
	}
	
	public void mousePressedLeft(double x, double y) {
		orgX = originalX;
		orgY = originalY;
		view.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}
	
	public void mousePressedRight(double x, double y) {
		if (getPopupMode() == null) {
			orgX = originalX;
			orgY = originalY;
			scroller = new Scroller(view, x, y);
			new Thread(scroller).start();
		}
	}
  
	public void mouseReleasedRight(double x, double y) {
		if (getPopupMode() == null) {
			scroller.stopScroller();
		} else {
			setChild(getPopupMode(), lastPressEvent, lastDragEvent, lastReleaseEvent);
		}
	}
	
	public void mouseReleasedLeft(double x, double y) {
		view.setViewCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void mouseDraggedLeft(double x, double y) {
		// The delta is in screen pixels, so dividing by the zoom turns it into world units: a 20
		// pixel drag at zoom 2 moves the center by 10. The center moves against the drag, so the
		// content follows the mouse.
		double dx =  originalX - orgX;
		double dy =  originalY - orgY;
		Point2D center = view.getCenter();
		view.setCenter(center.getX() - dx / view.getZoom(),
			center.getY() - dy / view.getZoom());
		view.updateView();
		// Resetting the reference point makes each drag step apply only its own increment.
		orgX = originalX;
		orgY = originalY;
	}

	public void mouseDraggedRight(double x, double y) {
		if (scroller != null) {
			// The direction is the offset from the right press point, not a per-step delta,
			// because orgX and orgY are not updated during right drags.
			scroller.setDirection(originalX - orgX, originalY - orgY);
		}
	}		
}
