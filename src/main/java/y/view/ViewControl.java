package y.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import y.base.YList;

/**
 * Passes the mouse events of a canvas to the modes of its view. If a
 * mode has been pushed, the last one pushed gets them alone, until it is
 * popped; otherwise every attached mode gets them, or its child if it has
 * handed control to one.
 */
public class ViewControl implements MouseListener, MouseMotionListener
{
  /** The attached modes. */
  YList modes = new YList();
  /**
   * The pushed modes form a stack whose newest entry gets all the events.
   */
  private YList pushed = new YList();

  ViewControl()
  {
  }

  /** Lets the mode take all mouse events until it is popped. */
  public void pushMode(ViewMode mode)
  {
    pushed.push(mode);
    // The mode is on the stack before it is turned on, so init() already runs as the active mode.
    mode.activate(true);
  }

  /** Ends the last pushed mode. */
  public void popMode()
  {
    ((ViewMode) pushed.pop()).activate(false);
  }

  /**
   * Passes the event to the modes that get it, chosen before any of them
   * sees it.
   */
  private void dispatch(MouseEvent e)
  {
    ViewMode[] r;
    if (!pushed.isEmpty()) {
      // Only one pushed mode gets the event; the others wait until it is popped.
      r = new ViewMode[] {(ViewMode) pushed.first()};
    } else {
      // The receivers are fixed before dispatch. A mode that calls setChild during this event
      // replays the event to the child itself, so the child does not get it a second time.
      r = new ViewMode[modes.size()];
      for (int i = 0; i < r.length; i++)
        r[i] = ((ViewMode) modes.elementAt(i)).receiver();
    }
    for (int i = 0; i < r.length; i++)
      switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED: r[i].mousePressed(e); break;
        case MouseEvent.MOUSE_RELEASED: r[i].mouseReleased(e); break;
        case MouseEvent.MOUSE_DRAGGED: r[i].mouseDragged(e); break;
        case MouseEvent.MOUSE_MOVED: r[i].mouseMoved(e); break;
        case MouseEvent.MOUSE_ENTERED: r[i].mouseEntered(e); break;
        case MouseEvent.MOUSE_EXITED: r[i].mouseExited(e); break;
        // Any other event ID is treated as a click.
        default: r[i].mouseClicked(e);
      }
  }

  public void mousePressed(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseDragged(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseMoved(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseEntered(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseExited(MouseEvent e)
  {
    dispatch(e);
  }

  public void mouseClicked(MouseEvent e)
  {
    dispatch(e);
  }
}
