/*
 * Builds the outline of an edge as a GeneralPath from its ports, bends and end nodes. It produces
 * straight bend chains clipped where they leave the source node and enter the target node, a loop
 * along a circle cut at the source node, and a variant that rounds each turn with a quadratic
 * curve. Clipping relies on the node realizers' contains and findIntersection tests. The smoothed
 * variant first builds the plain polyline and then rewrites it. Clipping reuses static scratch
 * objects between calls, and boxIntersectsSegment is a standalone outcode test of a segment
 * against a rectangle.
 */
package y.view;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import y.base.ListCell;
import y.base.YList;
import y.geom.Geom;

class PathSupport {
  /**
   * Shared buffer reused by every getClippedPath call. It has room for exactly one coordinate
   * pair, so each segment read into it is expected to be a move or line segment.
   */
  static float[] SCRATCH_FLOAT_2 = new float[2];

  /**
   *  Calculates the given path clipped at the source and target node.
   */
  public static GeneralPath getClippedPath(EdgeRealizer er, GeneralPath gp) {
    GeneralPath clipped = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);

    PathIterator pi = gp.getPathIterator(null);
    NodeRealizer  sr = er.getSourceRealizer();
    NodeRealizer  tr = er.getTargetRealizer();

    float lastx = (float)er.getSourcePort().getX(sr);
    float lasty = (float)er.getSourcePort().getY(sr);
    float[] coords = SCRATCH_FLOAT_2;

    Point2D p2 = Util.POINT2D;

    // Skips the leading points inside the source node and remembers the last one inside, starting
    // from the source port, so the boundary crossing can be found on the segment to the first
    // outside point.
    while( !pi.isDone() ) {
      pi.currentSegment( coords );
      pi.next();
      if ( sr.contains( coords[0], coords[1] ) ) {
          lastx = coords[0];
          lasty = coords[1];
      } else
          break;
    }

    // The start point is where the segment from the last inside point to the first outside point
    // crosses the source outline; if no crossing is found, the outside point itself starts the
    // path.
    if (sr.findIntersection(lastx, lasty, coords[0], coords[1], p2)) {
      clipped.moveTo((float) p2.getX(), (float) p2.getY());
    } else {
      clipped.moveTo(coords[0], coords[1]);
    }
    // The first outside point is only drawn if it does not already lie in the target node.
    if (!tr.contains(coords[0], coords[1])) {
      clipped.lineTo(coords[0], coords[1]);
      lastx = coords[0];
      lasty = coords[1];
    }
    // Copies points until one falls inside the target node; lastx/lasty then hold the last point
    // outside it.
    while ( !pi.isDone() ) {
      pi.currentSegment( coords );
      pi.next();
      if ( tr.contains( coords[0], coords[1] ) ) {
        break;
      }
      clipped.lineTo(coords[0], coords[1]);
      lastx = coords[0];
      lasty = coords[1];
    }
    // The path ends where the segment from the first point inside the target back to the last
    // outside point crosses the target outline.
    if (tr.findIntersection(coords[0], coords[1], lastx, lasty, p2)) {
      clipped.lineTo((float) p2.getX(), (float) p2.getY());
    }

    return clipped;
  }

  /**
   * Fills path with the edge's straight route: from where it leaves the source node, through the
   * bends between the two clip points, to where it enters the target node. The path is left empty
   * when either crossing cannot be found.
   */
  public static void calculatePolyLinePath(EdgeRealizer er, GeneralPath path) {
    YList bends = er.bends;

    final Point2D SCRATCH_POINT = Util.POINT2D;

    NodeRealizer sr = er.getSourceRealizer();
    NodeRealizer tr = er.getTargetRealizer();
    Port sp = er.getSourcePort();
    Port tp = er.getTargetPort();

    //position of last bend on the path starting from the source port
    double lastX, lastY;
    //position of last bend on the path starting from target port
    double targetX, targetY;

    ListCell startBend;
    ListCell endBend;
    boolean start = false;
    double intersectionX = sp.getX(sr);
    double intersectionY = sp.getY(sr);
    path.reset();

    //search first bend for which a port-to-bend vector intersects the source
    startBend = bends.firstCell();
    // Each segment runs from the previous point, first the source port, to the next bend. The
    // first one crossing the source outline fixes the start, and startBend stays at that segment's
    // bend, so it becomes the first bend drawn.
    while (startBend != null) {
      Bend bend = (Bend)startBend.getInfo();
      lastX = intersectionX;
      lastY = intersectionY;
      if ((start = sp.findIntersection(sr, lastX, lastY, bend.getX(), bend.getY(), SCRATCH_POINT))) {
        break;
      }
      intersectionX =  bend.getX();
      intersectionY =  bend.getY();
      startBend = startBend.succ();
    }

    // With no crossing on any bend segment, or with no bends, the last segment towards the target
    // port is tried; startBend is then null, so no bends are drawn.
    if (!start) {
      //no intersection found between source and any of the bends
      //check whether we intersect between the last bend and the target node
      lastX = intersectionX;
      lastY = intersectionY;
      start =
          sp.findIntersection(sr, lastX, lastY,
                              tp.getX(tr), tp.getY(tr), SCRATCH_POINT);
    }
    if (!start) {
      return;
    }
    // SCRATCH_POINT holds the source crossing here and is overwritten by the target search below,
    // so the moveTo must come first.
    path.moveTo((float) SCRATCH_POINT.getX(), (float) SCRATCH_POINT.getY());
    //search last bend for which a port-to-bend vector intersects the target
    endBend = bends.lastCell();
    boolean end = false;
    intersectionX = tp.getX(tr);
    intersectionY = tp.getY(tr);
    // Mirrors the source search backwards from the target port; endBend stays at the bend whose
    // segment to the target side crosses the target outline.
    while (endBend != null) {
      Bend bend = (Bend)endBend.getInfo();
      targetX =  intersectionX;
      targetY =  intersectionY;
      if ((end =
           tp.findIntersection(tr, targetX, targetY, bend.getX(), bend.getY(), SCRATCH_POINT))) {
        break;
      }
      intersectionX =  bend.getX();
      intersectionY =  bend.getY();
      endBend = endBend.pred();
    }
    if (!end) {
      //no intersection found between target and any of the bends
      //check whether we intersect between the last bend and the source node
      targetX = intersectionX;
      targetY = intersectionY;
      end =
          tp.findIntersection(tr, targetX, targetY,
                              sp.getX(sr), sp.getY(sr), SCRATCH_POINT);
    }
    if (!end) {
      // reset discards the moveTo already added, so a missing target crossing leaves the path
      // empty just like a missing source crossing.
      path.reset();
      return;
    }
    // fill the path with all bend points in between
    while (startBend != null && startBend != endBend) {
      Bend bend = (Bend)startBend.getInfo();
      path.lineTo((float) bend.getX(), (float) bend.getY());
      startBend = startBend.succ();
    }
    if (startBend != null) {
      Bend bend = (Bend)startBend.getInfo();
      path.lineTo((float) bend.getX(), (float) bend.getY());
    }
    path.lineTo((float) SCRATCH_POINT.getX(), (float) SCRATCH_POINT.getY());
  }

  /**
   * Draws a loop on the circle that has the source port and the first bend at opposite ends of a
   * diameter, so at least one bend is required. Only the part outside the source node is kept.
   */
  public static void calculateSelfLoopPath(EdgeRealizer er,
                                            GeneralPath path) {
      RectangularShape r2d = new Ellipse2D.Float();
      float flatness = 0.2f;

      //the loop is a circle through the source port and the first bend,
      //clipped at the node
      NodeRealizer node = er.getSourceRealizer();
      double x0 = er.getSourcePort().getX(node);
      double y0 = er.getSourcePort().getY(node);
      Bend bend = er.getBend(0);
      double xb = bend.getX();
      double yb = bend.getY();
      // Example: port (0,0) and bend (20,0) give center (10,0), radius 10 and a frame from (0,-10)
      // to (20,10).
      double x = (xb + x0) / 2.0;
      double y = (yb + y0) / 2.0;
      double radius = Point2D.distance(x, y, x0, y0);
      double xr = x - radius;
      double yr = y - radius;
      r2d.setFrameFromCenter(x, y, xr, yr);
      PathIterator pi = r2d.getPathIterator(null, flatness);
      float[] coords = new float[2];
      path.reset();
      pi.currentSegment(coords);
      pi.next();
      // If the circle's first flattened point is inside the node, the outside arc is one run: skip
      // to the first outside point and draw until the circle re-enters the node.
      if (node.contains(coords[0], coords[1])) {
        // starting with a point inside
        while (!pi.isDone()) {
          pi.currentSegment(coords);
          pi.next();
          if (!node.contains(coords[0], coords[1])) {
            break;
          }
        }
        path.moveTo(coords[0], coords[1]);
        while (!pi.isDone()) {
          pi.currentSegment(coords);
          pi.next();
          if (node.contains(coords[0], coords[1])) {
            return;
          }
          path.lineTo(coords[0], coords[1]);
        }
      }
      else {
        // starting with a point outside
        while (!pi.isDone()) {
          pi.currentSegment(coords);
          pi.next();
          if (node.contains(coords[0], coords[1])) {
            break;
          }
        }
        float lastx = coords[0];
        float lasty = coords[1];
        while (!pi.isDone()) {
          pi.currentSegment(coords);
          pi.next();
          if (!node.contains(coords[0], coords[1])) {
            break;
          }
        }
        path.moveTo(coords[0], coords[1]);
        while (!pi.isDone()) {
          pi.currentSegment(coords);
          pi.next();
          path.lineTo(coords[0], coords[1]);
        }
        // Continues from the circle's start on a ten times finer flattening; the loop stops only
        // when a point equals lastx/lasty exactly.
        pi = r2d.getPathIterator(null, flatness / 10.0);
        pi.currentSegment(coords);
        pi.next();
        while (coords[0] != lastx || coords[1] != lasty) {
          path.lineTo(coords[0], coords[1]);
          pi.currentSegment(coords);
          pi.next();
        }
      }
  }


  public static GeneralPath calculateSmoothedPolyLinePath(EdgeRealizer er, GeneralPath gp) {
    PathSupport.calculatePolyLinePath(er, gp);
    int bendCount = er.bendCount();
    // Without bends, or when the polyline came out empty, gp itself is returned unchanged.
    if (bendCount > 0 && gp.getCurrentPoint() != null) {
      GeneralPath copy = new GeneralPath(GeneralPath.WIND_NON_ZERO, bendCount + 2);
      PathIterator pi = gp.getPathIterator(null);
      float[] coords = new float[2];
      float[] second = new float[2];
      float[] delta = new float[2];
      pi.currentSegment( coords );
      pi.next();
      copy.moveTo(coords[0], coords[1]);
      pi.currentSegment(second);
      pi.next();
      calcDelta(coords, second, delta);
      // At each interior vertex, delta still holds the scaled incoming direction. At a turn, with
      // nonzero orientation, the straight part stops delta before the vertex, and a quadratic
      // curve with the vertex as its control point leads to delta past it along the outgoing
      // segment.
      while (!pi.isDone()) {
        coords[0] = second[0];
        coords[1] = second[1];
        pi.currentSegment( second );
        pi.next();
        int orient = Geom.orientation(coords[0] - delta[0], coords[1] - delta[1], coords[0], coords[1], second[0], second[1]);
        // Collinear vertices add nothing and keep the earlier delta, since the straight run
        // continues.
        if (orient != 0) {
          copy.lineTo(coords[0] - delta[0], coords[1] - delta[1]);
          calcDelta(coords, second, delta);
          copy.quadTo(coords[0], coords[1], coords[0] + delta[0], coords[1] + delta[1]);
        }
      }
      copy.lineTo(second[0], second[1]);
      return copy;
    }
    return gp;
  }

  /**
   * Scales the vector from c1 to c2 to half its length if that length is below 20, else to length
   * 10, so the trims at both ends of a segment never cross. Example: a 40-unit segment gives f
   * 0.25 and a delta of length 10; a 12-unit one gives 6.
   */
  private static void calcDelta(float[] c1, float[] c2, float[] delta) {
    delta[0] = c2[0] - c1[0];
    delta[1] = c2[1] - c1[1];
    float r = (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]);
    float f = (r < 20.0f ? 0.5f : 10.0f / r);
    delta[0] = f * delta[0];
    delta[1] = f * delta[1];
  }


  /**
   * Tests whether the segment intersects the given box, using outcodes
   * for the trivial reject and accept cases.
   */
  public static final boolean boxIntersectsSegment(Rectangle2D rect, double px1, double py1, double px2, double py2) {

    double minx = rect.getX();
    double maxx = rect.getX() + rect.getWidth();
    double miny = rect.getY();
    double maxy = rect.getY() + rect.getHeight();

    // Bits 1, 2, 4 and 8 mark a point left of, right of, before miny and past maxy of the box;
    // points on an edge count as outside.
    int code1 = 0;
    int code2 = 0;
    if (px1 <= minx) {
      code1 |= 0x1;
    }
    if (px1 >= maxx) {
      code1 |= 0x2;
    }
    if (py1 <= miny) {
      code1 |= 0x4;
    }
    if (py1 >= maxy) {
      code1 |= 0x8;
    }

    if (px2 <= minx) {
      code2 |= 0x1;
    }
    if (px2 >= maxx) {
      code2 |= 0x2;
    }
    if (py2 <= miny) {
      code2 |= 0x4;
    }
    if (py2 >= maxy) {
      code2 |= 0x8;
    }

    // trivial reject check ...
    if ((code1 & code2) != 0){
      return false;
    }

    // trivial accept check ...
    if ((code1 | code2) == 0){
      return true;
    }

    double dx = (px2 - px1);
    double dy = (py2 - py1);

    // A horizontal or vertical segment makes s zero or infinite, and the divisions below then give
    // infinities that fail their range checks. Example: box (0,0,10,10) and segment (-5,5)-(15,5)
    // give codes 1 and 2 and s 0; both x tests fail, and y at minx is 5, inside (0,10), so the
    // result is true.
    double s = dy / dx;

    // First & Second possible intersection by testing bottom and top of rectangle
    double x = px1 + ((maxy - py1) / s);
    if (x > minx && x < maxx) {
      return true;
    }
    x = px1 + ((miny - py1) / s);
    if (x > minx && x < maxx) {
      return true;
    }

    // Third & Fourth possible intersection by testing left and right of rectangle
    double y = py1 + ((minx - px1) * s);
    if (y > miny && y < maxy) {
      return true;
    }
    y = py1 + ((maxx - px1) * s);
    if (y > miny && y < maxy) {
      return true;
    }
    return false;
  }

}
