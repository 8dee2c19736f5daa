/*
 * Lets the user drag an edge's port with the mouse and then snaps it to the nearest candidate
 * point offered by the node at that end. A left press on a port stores the port and its end node
 * in fields, draws the candidates as circles and switches the view to drawing mode 1. Each drag
 * adds the mouse movement to the port offset. Release snaps the port, removes the circles,
 * restores drawing mode 0 and the default cursor, and hands control back to the parent mode.
 */
package y.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;

/** Tool which enables users to move a Port by mouse.
 */

public class MovePortMode extends ViewMode {
  double lastX;
  double lastY;
  Port port;
  PortDrawable drawable;
  YList candidates;
  NodeRealizer vr;

public MovePortMode(ViewContainer container) 
{ 
  super(container);
}

public MovePortMode() 
{ 
  super();
}

public void mousePressedLeft(double x,double y){
  // get info for current mouse position
  HitInfo hitInfo = getHitInfo(x,y);
  // Cleared first so that drag and release do nothing when the press hits no port.
  port = null;
  // if the user hit a port, there will be an entry in the calculated data

  if (hitInfo.hasHitPorts()) {
    port = hitInfo.getHitPort();
    lastX = x;
    lastY = y;
    // get owning realizer
    EdgeRealizer er = port.getOwner();
    // The port is compared by identity with the source port; any other port is treated as the
    // target end.
    if (port == er.getSourcePort())
      vr = er.getSourceRealizer();
    else vr = er.getTargetRealizer();

    double gridResolution = view.getGridResolution();
    // A non-positive grid resolution falls back to a spacing of 20 when asking for candidates.
    if (gridResolution <= 0)
      gridResolution = 20;
    candidates = vr.getPortCandidates(gridResolution);
    // Pads the node by 10 on every side; a 40x30 node at (100,50) gives a 60x50 frame at (90,40),
    // used only as the drawable's bounds.
    Rectangle2D.Double frame = new Rectangle2D.Double (vr.getX()-10, vr.getY()-10, vr.getWidth()+20, vr.getHeight()+20);
    drawable = new PortDrawable(candidates, frame);
    getGraph2D().addDrawable(drawable);

    getGraph2D().unselectAll();
    er.setSelected(true);
    vr.setSelected(true);
    view.setDrawingMode(1);
    view.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }
}

public void mouseDraggedLeft(double x,double y) {
    if (port == null) return;
    double xold = port.getOffsetX();
    double yold = port.getOffsetY();
    // Deltas are taken from the previous event, not from the press, so each drag adds only its own
    // step.
    double dx = x - lastX;
    double dy = y - lastY;
    lastX = x;
    lastY = y;
    port.setOffsets(xold+dx, yold+dy);
    view.updateView();
}

public void mouseReleasedLeft(double x,double y){
  if (port == null) {
    reactivateParent();
    return;
  }

  if (candidates != null) {
    Port p = port;  
    YPoint currentAnc = new YPoint(p.getX(vr), p.getY(vr));
  
    double nearestDistance = Double.MAX_VALUE;
    YPoint nearestCandOffset = null;
  
    for(YCursor yc = candidates.cursor() ; yc.ok(); yc.next()) {
      YPoint cand = (YPoint) yc.current();
      double dist = YPoint.distance(currentAnc, cand);    
      if (dist < nearestDistance) {
         nearestCandOffset = cand;
         nearestDistance = dist;
      }
    }
  
    if (nearestCandOffset  != null) {
       // Candidates are absolute points but offsets are relative to the node center; candidate
       // (120,60) with center (100,50) gives offset (20,10).
       p.setOffsets(nearestCandOffset.getX() - vr.getCenterX(), nearestCandOffset.getY() - vr.getCenterY());
    }
  }  

  vr.setSelected(false);
  view.setViewCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  view.setDrawingMode(0);
  getGraph2D().removeDrawable(drawable);
  getGraph2D().updateViews();
  reactivateParent();
}

class PortDrawable implements Drawable {
  YList ypoints;
  Rectangle2D frame;

  PortDrawable(YList ypoints, Rectangle2D frame) {
    this.ypoints = ypoints;
    this.frame = frame;
  }

  public void paint(Graphics2D g) {
    YPoint p;
    RectangularShape r = new Ellipse2D.Double();
    for (YCursor c = ypoints.cursor(); c.ok(); c.next()) {
      p = (YPoint) c.current();
      // Each candidate is drawn as a 6x6 circle centered on its point.
      r.setFrame(p.getX()-3, p.getY()-3, 6,6);
      g.setColor(Color.red);
      g.fill(r);
      g.setColor(Color.black);
      g.draw(r);
    }
  }

  public Rectangle getBounds() {
    return frame.getBounds();
  }

}

}
