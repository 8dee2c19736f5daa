package y.layout.circular;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.tree.BalloonLayouter;

/**
 * The balloon layouter that <b>CircularLayouter</b> uses for the tree of its
 * partitions. Each child is placed as near as it can get to its preferred angle,
 * keeping the order of the out-edges. If a child would deviate more than the
 * maximal deviation angle from its preferred angle, all children of its parent
 * are moved further out, which gives them more room.
 *
 * @see PartitionGraph
 */
class PartitionTreeLayouter extends BalloonLayouter
{
  private double maximalDeviationAngle = 90;

  private EdgeMap outAngle;

  /**
   * Sets the maximal deviation of a child from its preferred angle.
   * Values are clamped to the interval from 1 to 180. The default is 90.
   *
   * @param degrees the maximal deviation angle in degrees
   */
  void setMaximalDeviationAngle(int degrees) {
    // Clamping keeps the bound within a half turn and above zero: 200 becomes 180, 0 and negative
    // values become 1.
    maximalDeviationAngle = Math.max(1, Math.min(180, degrees));
  }

  /**
   * Returns the maximal deviation of a child from its preferred angle.
   * @see #setMaximalDeviationAngle(int)
   */
  double getMaximalDeviationAngle() {
    return maximalDeviationAngle;
  }

  /**
   * Sets the preferred angles. <code>outAngle</code> holds for each tree edge
   * the angle in degrees (0 to 360) under which the parent would like to see the
   * child: the out-angle <code>a</code> stands for the angle <code>180 - a</code>
   * of BalloonLayouter, where 0 points away from the parent's own parent (for the
   * root: along the x-axis). The children must be ordered by increasing
   * out-angles. <code>inAngle</code> holds the angle of each child that the
   * out-angles of its own children are measured against; this layouter needs
   * only the out-angles.
   */
  void setPreferredAngles(EdgeMap outAngle, NodeMap inAngle) {
    // Only the out-angles are stored; inAngle is accepted but not used here.
    this.outAngle = outAngle;
  }

  /**
   * Arranges the children of <code>v</code> in their order, each near its
   * preferred angle. Children without a preferred angle follow the child before
   * them; if no child has one, BalloonLayouter arranges them.
   */
  protected void calcChildArrangement(Node v) {
    // One child with a preferred angle is enough to use the placement below; otherwise the whole
    // arrangement is left to BalloonLayouter.
    boolean preferred = false;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      preferred |= outAngle != null && outAngle.get(ec.edge()) != null;
    }
    if (!preferred) {
      super.calcChildArrangement(v);
      return;
    }
    double wedge = getPreferredChildWedge(v);
    // The || short-circuits, so placeChildren only runs once calcAngles has returned at most the
    // wedge. Otherwise every child is pushed further out and both steps are retried.
    while (calcAngles(v) > wedge || placeChildren(v, wedge) > maximalDeviationAngle) {
      for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) {
        // Each pass multiplies the distance: with a compactness factor of 0.5 a child at 100 moves
        // to 150, then to 225.
        getInfo(nc.node()).dist *= 1 + getCompactnessFactor();
      }
    }
  }

  /**
   * Sets the gap angle before each child such that the child comes as near to
   * its preferred angle as the children before and after it allow.
   * The angles are those of BalloonLayouter: 0 points away from the parent of
   * <code>v</code>, and the children follow each other from <code>wedge/2</code>
   * down to <code>-wedge/2</code>.
   *
   * @return the largest deviation of a child from its preferred angle
   */
  double placeChildren(Node v, double wedge) {
    double needed = 0;
    for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) {
      NodeInfo info = getInfo(nc.node());
      // needed starts as the total angle of all children and ends each step below as the total
      // angle of the children still to come.
      needed += info.upperAngle + info.lowerAngle;
    }
    double border = wedge / 2;
    double deviation = 0;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      NodeInfo info = getInfo(e.target());
      double size = info.upperAngle + info.lowerAngle;
      needed -= size;
      // An out-angle of 150 becomes 30 here. A child without one prefers to sit right after the
      // child before it, with no gap.
      double preferred = (outAngle.get(e) != null) ? 180 - outAngle.getDouble(e) : border - info.lowerAngle;
      // A preferred angle outside the wedge is pulled to its border, so a child never aims outside
      // the wedge.
      preferred = Math.max(-wedge / 2, Math.min(wedge / 2, preferred));
      // leave the room the following children need
      double gap = Math.min(border - info.lowerAngle - preferred, border - size - needed + wedge / 2);
      // A negative gap means the earlier children already passed the preferred angle. The child
      // then follows them directly and the difference counts as deviation. Example: wedge 180,
      // first child with upper and lower angle 20 and preferred 30 gets gap min(90-20-30,
      // 90-40-0+90) = 40 and sits at 90-40-20 = 30.
      info.gapAngle = Math.max(0, gap);
      deviation = Math.max(deviation, Math.abs(border - info.gapAngle - info.lowerAngle - preferred));
      // The next child starts below this one's gap and size.
      border -= info.gapAngle + size;
    }
    return deviation;
  }
}
