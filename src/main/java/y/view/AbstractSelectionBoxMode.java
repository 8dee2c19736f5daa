package y.view;

import java.awt.Rectangle;

/**
 * A mode that lets the user drag a box open, the selection box, and then
 * acts on it. While the mouse is dragged the view draws the box from the
 * point of the press to the mouse; on release
 * {@link #selectionBoxAction(Rectangle, boolean)} gets the box, the view
 * goes back to normal drawing and the parent mode, if any, gets control
 * back.
 */
public abstract class AbstractSelectionBoxMode extends ViewMode
{
  private double pressX;
  private double pressY;
  private boolean pressed;
  private boolean shift;
  private Rectangle box = new Rectangle();

  public AbstractSelectionBoxMode()
  {
  }

  public AbstractSelectionBoxMode(ViewContainer vc)
  {
    super(vc);
  }

  /**
   * Acts on the box the user dragged open, in world coordinates;
   * shiftIsDown tells whether shift was down at the press.
   */
  protected abstract void selectionBoxAction(Rectangle box, boolean shiftIsDown);

  /** Starts a box at the point; the view draws it from now on. */
  public void mousePressedLeft(double x, double y)
  {
    pressX = x;
    pressY = y;
    pressed = true;
    // Shift is read at the press, not the release, so the action sees the state the drag began
    // with.
    shift = lastPressEvent.isShiftDown();
    view.setDrawingMode(2);
  }

  /** Makes the box reach from the press to the point and shows it. */
  public void mouseDraggedLeft(double x, double y)
  {
    // A drag with no left press in this mode, such as one that began before it was active, is
    // ignored.
    if (!pressed)
      return;
    box.setFrameFromDiagonal(pressX, pressY, x, y);
    view.setSelectionBoxBounds(box);
    view.updateView();
  }

  /** Acts on the box, then draws normally again and reactivates the parent mode. */
  public void mouseReleasedLeft(double x, double y)
  {
    if (!pressed)
      return;
    // Cleared before acting, so a second release cannot act on the same box again.
    pressed = false;
    // Taken from the release point, which may differ from the last drag point.
    box.setFrameFromDiagonal(pressX, pressY, x, y);
    // The action gets a copy, so keeping or changing it leaves the box reused by later drags
    // untouched.
    selectionBoxAction(new Rectangle(box), shift);
    view.setDrawingMode(0);
    view.updateView();
    reactivateParent();
  }
}
