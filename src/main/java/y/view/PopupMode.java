package y.view;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import y.base.Edge;
import y.base.Node;

/**
 * Abstract class for pop-up menu modes.
 * All methods which generate JPopupMenus are notified whether a node, a bend, an
 * edge, an edge label, the paper sheet or multiple selected elements were the source
 * (in descending order of precedence).
 */
public abstract class PopupMode extends ViewMode {

  private PopupMenuListener pml;

  /**
   * If true, the next call to reactivateParent() does not reactivate
   * the parent mode.
   */
  private boolean delayReactivation = true;

  /**
   * Whether a pop-up menu shown by this mode is currently visible.
   */
  private boolean popupVisible = false;

  /**
   * Create a new PopupMode instance.
   */
  public PopupMode() {
  }

  /**
   * Creates a new PopupMode instance for the given view container.
   */
  public PopupMode(ViewContainer vc) {
    super(vc);
  }

  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
      // Hit testing gets world coordinates, converted from the event's view coordinates.
      startAction(translateX(e.getX()), translateY(e.getY()));
    }
    // While a menu is open, the release of this press must not leave the mode; the parent is
    // reactivated when the menu closes.
    if (popupVisible) {
      delayReactivation = true;
    }
  }

  /**
   * See {@link y.view.ViewMode#reactivateParent()}
   * This implementation employs <tt>delayReactivation</tt> to achieve the
   * mode's "sticky" behavior.
   **/
  public void reactivateParent() {
    // One call is swallowed whenever delayReactivation is set, and the flag is cleared either way;
    // since it starts true, the first call after construction never reactivates the parent.
    if (!delayReactivation) {
      super.reactivateParent();
    }
    delayReactivation = false;
  }

  /**
   * Every release calls reactivateParent; whether the parent actually returns depends on
   * delayReactivation.
   */
  public void mouseReleased(MouseEvent e) {
    reactivateParent();
  }

  /**
   * Determine the type of element the mouse event
   * of this pop-up menu mode was issued above and show the appropriate menu.
   * @param clickX the x-coordinate of the mouse event in world coordinates.
   * @param clickY the y-coordinate of the mouse event in world coordinates.
   */
  void startAction(double clickX, double clickY) {
    // Menus are chosen in the order node, bend, edge, edge label, then paper or selection; a hit
    // node is handled only while at most one node is selected, otherwise the click falls through
    // to the later cases.
    final Graph2D graph2D = getGraph2D();

    // A new listener per call; hiding the menu reactivates the parent, which ends the mode once
    // reactivation is no longer delayed.
    PopupMenuListener pml = new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        popupVisible = true;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        popupVisible = false;
        // Swing fires this however the menu is hidden, including after an item is chosen.
        reactivateParent();
      }
    };

    //hit test must be done using the world coordinates of the
    //event, not the x,y coordinates of the event!
    HitInfo hitInfo = getHitInfo(clickX, clickY);
    Node node = hitInfo.getHitNode();
    if (node != null && graph2D.selectedNodes().size() <= 1) {
      JPopupMenu popup = getNodePopup(node);
      // Selection is changed only when a non-empty menu will be shown; an empty or null menu
      // leaves it as is and hands control back at once.
      if (popup != null && popup.getComponentCount() != 0) {
        popup.addPopupMenuListener(pml);
        //select the node exclusively
        graph2D.unselectAll();
        graph2D.setSelected(node, true);
        graph2D.updateViews();
        view.showPopup(popup, clickX, clickY);
      } else {
        reactivateParent();
      }
      return;
    }
    Bend bend = hitInfo.getHitBend();
    if (bend != null) {
      JPopupMenu popup = getBendPopup(bend);
      if (popup != null && popup.getComponentCount() != 0) {
        popup.addPopupMenuListener(pml);
        //select the bend exclusively
        graph2D.unselectAll();
        bend.setSelected(true);
        graph2D.updateViews();
        view.showPopup(popup, clickX, clickY);
      } else {
        reactivateParent();
      }
      return;
    }
    Edge edge = hitInfo.getHitEdge();
    if (edge != null) {
      JPopupMenu popup = getEdgePopup(edge);
      if (popup != null && popup.getComponentCount() != 0) {
        popup.addPopupMenuListener(pml);
        //select the edge exclusively
        graph2D.unselectAll();
        graph2D.setSelected(edge, true);
        graph2D.updateViews();
        view.showPopup(popup, clickX, clickY);
      } else {
        reactivateParent();
      }
      return;
    }
    EdgeLabel el = hitInfo.getHitEdgeLabel();
    if (el != null) {
      JPopupMenu popup = getEdgeLabelPopup(el);
      if (popup != null && popup.getComponentCount() != 0) {
        popup.addPopupMenuListener(pml);
        //exclusively select owner edge
        graph2D.unselectAll();
        el.getOwner().setSelected(true);
        graph2D.updateViews();
        view.showPopup(popup, clickX, clickY);
      } else {
        reactivateParent();
      }
      return;
    }
    {
      // Without any hit element, the paper menu is offered when nothing is selected and the
      // selection menu otherwise; the selection is not changed.
      JPopupMenu popup = graph2D.isSelectionEmpty() ? getPaperPopup(clickX, clickY) : getSelectionPopup(clickX, clickY);
      if (popup != null && popup.getComponentCount() != 0) {
        popup.addPopupMenuListener(pml);
        view.showPopup(popup, clickX, clickY);
      } else {
        reactivateParent();
      }
    }
  }

  /**
   * Callback method to create a popup menu for the given node.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @return a initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getNodePopup(Node v) {
    // Default menus are empty, so no popup appears unless a subclass adds items.
    return new JPopupMenu();
  }

  /**
   * Callback method to create a popup menu for the given bend.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @return an initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getBendPopup(Bend b) {
    return new JPopupMenu();
  }

  /**
   * Callback method to create a popup menu for the given edge.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @return an initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getEdgePopup(Edge e) {
    return new JPopupMenu();
  }

  /**
   * Callback method to create a popup menu for an event that occured on the paper sheet.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown. The coordinates of the click are
   * passed to this method to allow for each initialization of an action which needs
   * a location to work on.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @param worldClickX the x-coordinate of the mouse click in world coordinates
   * @param worldClickY the y-coordinate of the mouse click in world coordinates
   * @return an initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getPaperPopup(double worldClickX, double worldClickY) {
    return new JPopupMenu();
  }

  /**
   * Callback method to create a popup menu for an event that occured when a selection
   * was active.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown. The coordinates of the click are
   * passed to this method to allow for each initialization of an action which needs
   * a location to work on.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @param worldClickX the x-coordinate of the mouse click in world coordinates
   * @param worldClickY the y-coordinate of the mouse click in world coordinates
   * @return an initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getSelectionPopup(double worldClickX, double worldClickY) {
    return new JPopupMenu();
  }

  /**
   * Callback method to create a popup menu for the given edge label.
   * Implementors should create subsequent popup actions here and
   * return the menu that should be shown.
   * <p>
   * If this method returns null or a menu that does not have any child
   * components, no popup will be displayed.
   * May be overridden by subclasses to install custom popup menus.
   * @return an initialized JPopupMenu populated with appropriate actions or null, if
   * no menu should be shown.
   */
  public JPopupMenu getEdgeLabelPopup(EdgeLabel el) {
    return new JPopupMenu();
  }

}
