/*
 * Scrolls a Graph2DView on its own thread. run moves the view center every 20 ms by the unit
 * direction times the speed. setDirection may change these values from another thread, and
 * stopScroller ends the loop. While the loop runs, a DirectionVector drawable shows the current
 * direction as an arrow.
 */
package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Movement runnable that scrolls the view in the set direction until stopped.
 */
public class Scroller implements Runnable {
  /**
   * dx and dy hold the unit vector of dirX and dirY, or zero when the direction has zero length.
   */
  private double dx, dy, dirX, dirY;
  private double speed;
  private Graph2DView view;
  private boolean doRun;
  /**
   * Offset from the view center at construction to the destination; the arrow is drawn at this
   * offset from the current center.
   */
  private double distX, distY;

  public Scroller(Graph2DView view, double destinationX, double destinationY) {
    this.view = view;
    setDirection(0,0);
    doRun = true; 
    distY = destinationY - view.getCenter().getY();
    distX = destinationX - view.getCenter().getX();

    dirX = 0.0;
    dirY = 0.0;
    dx = 0.0;
    dy = 0.0;
  }

  public synchronized void stopScroller() {
    doRun = false;
  }

  public synchronized void setDirection(double dirX, double dirY) {
    double l = Math.sqrt(dirX*dirX + dirY*dirY);
    this.dirX = dirX;
    this.dirY = dirY;
    if(l == 0) {
      this.dx = 0.0;
      this.dy = 0.0;
    } else {
      this.dx = dirX / l;
      this.dy = dirY / l;
    }
    // Speed grows with the square root of the direction's length: direction (3,4) gives unit step
    // (0.6, 0.8) and a speed of about 2.24 per tick.
    this.speed = Math.sqrt(l);
  }

  public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    DirectionVector v = new DirectionVector();
    view.addDrawable(v);
    while(!isStopSet()) {
      updateCenter();
      view.updateView();
      // An interrupt ends the loop in the same way as stopScroller.
      try { Thread.sleep(20); } catch (InterruptedException e) { stopScroller(); }
    }
    view.removeDrawable(v);
    view.updateView();
  }

  private synchronized boolean isStopSet() {
    return doRun == false;
  }

  /**
   * Synchronized, so each step uses dx, dy and speed from a single setDirection call.
   */
  private synchronized void updateCenter() {
    Point2D center = view.getCenter();
    view.setCenter(center.getX() + dx * speed, center.getY() + dy * speed);
  }

  class DirectionVector implements Drawable {
    private double centerX, centerY;
    private Line2D line = new Line2D.Double();
    private Arrow arrow = Arrow.STANDARD;

    public void paint(Graphics2D gfx) {
      centerX = view.getCenter().getX() + distX;
      centerY = view.getCenter().getY() + distY;
      line.setLine(centerX, centerY,  centerX + dirX, centerY + dirY);
      gfx.draw(line);
      arrow.paint(gfx, centerX + dirX, centerY + dirY, dx, dy);
    }

    public Rectangle getBounds() {
      return line.getBounds();
    }
  }
}
