package y.view;

import y.base.Node;

public class InteractiveViewMode extends ViewMode 
{

  // points where the left mouse button was pressed.
  double xPress;
  double yPress;

  // cache the return value of getClickedNode().
  Node clickedNode;
     
  // legal values for wantType
  private final static int WANTS_NODE_CLICK = 0;
  private final static int WANTS_CLICK = 1;

   private final static int FULLFILLED = 2;

  private int wantType = FULLFILLED;
  
  boolean clicked;

  // called when the left mouse button was pressed.
  public void mousePressedLeft(double x, double y)
  {
    // memorize point.
    xPress = x;
    yPress = y;
   }

  // returns true if the (x,y) point is "close enough" to the point
  // where the left mouse button was pressed.
  private boolean isClick(double x, double y)
  {
    double dx2 = xPress - x;
    double dy2 = yPress - y;
    dx2 *= dx2;
    dy2 *= dy2;
    // A release closer than 2 units to the press point counts as a click; e.g. press (10,10) and
    // release (11,11) is about 1.41 apart, so it is a click.
    return (dx2 + dy2) <= 0.0 || Math.sqrt(dx2 + dy2) < 2;
   }

  /**
   * Sets the request done and wakes every thread blocked in getClickedNode or waitForClick.
   */
  private synchronized void fullFilled()
  {
    try{
        wantType = FULLFILLED;
        notifyAll();
    }catch(Exception e){
        e.printStackTrace(System.err);
    }
  }

  public synchronized void mouseReleasedLeft(double x, double y)
  {
    if(isClick(x,y))
    {
        switch(wantType)
        {
        case(WANTS_NODE_CLICK):
            // A click on empty space leaves the request open, so the waiting caller keeps
            // blocking.
            clickedNode = getGraph2D().getHitInfo(x, y).getHitNode();
            if (clickedNode != null)
            {
                fullFilled();
            }
            break;
        case(WANTS_CLICK):
            fullFilled();
            break;
        default:
            break;
        }
    }
  }

  public synchronized Node getClickedNode()
  {
      wantType = WANTS_NODE_CLICK;
      // Blocks until mouseReleasedLeft, run on another thread, completes the request; the loop
      // rechecks after every wakeup, including interrupts.
      while(wantType != FULLFILLED)
      {
          try
          {
            wait();
          }
          catch(Exception e)
          {
              System.out.println("bummer! getClickedNode. "+e);
          }
      }
      return clickedNode;
  }

  public synchronized void waitForClick()
  {
      wantType = WANTS_CLICK;
      while(wantType != FULLFILLED)
      {
          try
          {
              wait();
          }
          catch(Exception e)
          {
              e.printStackTrace(System.err);
            }
      }
   }           
    
}
