package y.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * A way of handling the mouse in a {@link Graph2DView}. A mode attached
 * with {@link Graph2DView#addViewMode(ViewMode)}, or pushed on the
 * {@link ViewControl} of the view, gets the mouse events of its canvas.
 * It translates them to world coordinates and calls the hooks
 * mousePressedLeft, mouseDraggedRight, ..., which do nothing here.
 * <p>
 * A mode may hand control to a child mode with
 * {@link #setChild(ViewMode, MouseEvent, MouseEvent, MouseEvent)}; the
 * events then go to the child until it calls
 * {@link #reactivateParent()}.
 * </p>
 */
public class ViewMode implements MouseListener, MouseMotionListener
{
  /** The view of this mode. */
  protected Graph2DView view;
  /** The view coordinates of the last event. */
  protected int originalX;
  protected int originalY;
  /** The last events of the current gesture; the drag is null until one comes. */
  protected MouseEvent lastPressEvent;
  protected MouseEvent lastDragEvent;
  protected MouseEvent lastReleaseEvent;

  private String name;
  private ViewMode parent;
  private ViewMode child;

  /** A mode that gets its view when attached to one. */
  public ViewMode()
  {
  }

  /** A mode for the current view of the container, which must be a Graph2DView. */
  public ViewMode(ViewContainer vc)
  {
    // This throws ClassCastException if the current view is not a Graph2DView.
    view = (Graph2DView) vc.getCurrentView();
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /** Turns the mode on or off; turning it on calls {@link #init()}. */
  public void activate(boolean active)
  {
    // Turning the mode off does nothing here.
    if (active)
      init();
  }

  /** Called when the mode is turned on; does nothing here. */
  public void init()
  {
  }

  /**
   * Hands control to the child, which gets this mode's view, and replays
   * to it the given events, each unless null.
   */
  public void setChild(ViewMode child, MouseEvent press, MouseEvent drag, MouseEvent release)
  {
    this.child = child;
    // The parent link lets the child hand control back with reactivateParent.
    child.parent = this;
    // The child needs the view to translate coordinates and reach the graph.
    child.view = view;
    // The parent is turned off before the child is turned on.
    activate(false);
    child.activate(true);
    // The replayed events let the child see the gesture from its start, in press, drag, release
    // order.
    if (press != null)
      child.mousePressed(press);
    if (drag != null)
      child.mouseDragged(drag);
    if (release != null)
      child.mouseReleased(release);
  }

  /** Gives control back to the mode this one is the child of, if any. */
  public void reactivateParent()
  {
    if (parent == null)
      return;
    ViewMode p = parent;
    // Both links are cleared before activation, so receiver() already resolves to the parent when
    // it is turned on.
    parent = null;
    p.child = null;
    activate(false);
    p.activate(true);
  }

  /** The mode that gets the events of this one: its innermost child. */
  ViewMode receiver()
  {
    // This follows the chain of children to its end, so nested hand-offs reach the innermost mode.
    return child == null ? this : child.receiver();
  }

  public Graph2D getGraph2D()
  {
    return view.getGraph2D();
  }

  /** Everything that lies at (x, y) in world coordinates. */
  public HitInfo getHitInfo(double x, double y)
  {
    return getGraph2D().getHitInfo(x, y, false);
  }

  public boolean isGridMode()
  {
    return view.getGridMode();
  }

  /** The world x-coordinate snapped to the grid if the grid is on. */
  public double getGridX(double x)
  {
    return snap(x);
  }

  /** The world y-coordinate snapped to the grid if the grid is on. */
  public double getGridY(double y)
  {
    return snap(y);
  }

  private double snap(double c)
  {
    if (!isGridMode())
      return c;
    double r = view.getGridResolution();
    // This rounds to the nearest grid line, with halves rounding up. With r = 10, 14.9 gives 10,
    // 15 gives 20, and -15 gives -10.
    return Math.floor(c / r + 0.5) * r;
  }

  /** The world x-coordinate of a view x-coordinate. */
  public double translateX(int x)
  {
    return view.translateX(x);
  }

  /** The world y-coordinate of a view y-coordinate. */
  public double translateY(int y)
  {
    return view.translateY(y);
  }

  /*
   * Dispatch
   *************************************************************************/

  private void record(MouseEvent e)
  {
    originalX = e.getX();
    originalY = e.getY();
  }

  /** Calls mousePressedRight, mouseShiftPressedLeft or mousePressedLeft. */
  public void mousePressed(MouseEvent e)
  {
    lastPressEvent = e;
    // A drag from the previous gesture must not count for this one.
    lastDragEvent = null;
    // The position is recorded before the hooks run, so they see this event's view coordinates.
    record(e);
    double x = translateX(e.getX());
    double y = translateY(e.getY());
    // The right button is tested first, so a right press with shift down is a right press.
    if (SwingUtilities.isRightMouseButton(e))
      mousePressedRight(x, y);
    else if (e.isShiftDown())
      mouseShiftPressedLeft(x, y);
    else
      mousePressedLeft(x, y);
  }

  /** Calls mouseDraggedRight or mouseDraggedLeft. */
  public void mouseDragged(MouseEvent e)
  {
    lastDragEvent = e;
    record(e);
    if (SwingUtilities.isRightMouseButton(e))
      mouseDraggedRight(translateX(e.getX()), translateY(e.getY()));
    else
      mouseDraggedLeft(translateX(e.getX()), translateY(e.getY()));
  }

  /** Calls mouseReleasedRight or mouseReleasedLeft. */
  public void mouseReleased(MouseEvent e)
  {
    lastReleaseEvent = e;
    record(e);
    if (SwingUtilities.isRightMouseButton(e))
      mouseReleasedRight(translateX(e.getX()), translateY(e.getY()));
    else
      mouseReleasedLeft(translateX(e.getX()), translateY(e.getY()));
  }

  /** Gives the view the focus, unless a label is being edited. */
  public void mouseEntered(MouseEvent e)
  {
    if (view.canvas.wantsFocus())
      view.requestFocus();
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
    // A move only records the position; no hook is called.
    record(e);
  }

  /*
   * Hooks, in world coordinates
   *************************************************************************/

  public void mousePressedLeft(double x, double y)
  {
  }

  /** A left press with shift down; here, a left press. */
  public void mouseShiftPressedLeft(double x, double y)
  {
    // Subclasses that do not override this treat a shift press as a plain left press.
    mousePressedLeft(x, y);
  }

  public void mouseDraggedLeft(double x, double y)
  {
  }

  public void mouseReleasedLeft(double x, double y)
  {
  }

  public void mousePressedRight(double x, double y)
  {
  }

  public void mouseDraggedRight(double x, double y)
  {
  }

  public void mouseReleasedRight(double x, double y)
  {
  }
}
