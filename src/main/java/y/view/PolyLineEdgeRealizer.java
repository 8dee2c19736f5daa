package y.view;

import java.awt.geom.GeneralPath;

/**
 * An edge realizer whose path runs straight from bend to bend. A
 * self-loop with one bend is drawn as the circle through its port and the
 * bend, one without bends as a loop at the upper right corner of its node.
 */
public class PolyLineEdgeRealizer extends EdgeRealizer
{
  /** How far a loop without bends reaches beyond its node. */
  private static final double LOOP = 20;

  public PolyLineEdgeRealizer()
  {
  }

  public PolyLineEdgeRealizer(PolyLineEdgeRealizer r)
  {
    super(r);
  }

  public EdgeRealizer createCopy()
  {
    return new PolyLineEdgeRealizer(this);
  }

  protected GeneralPath calcPath()
  {
    GeneralPath gp = new GeneralPath();
    NodeRealizer nr = getSourceRealizer();
    // A self-loop with two or more bends is drawn like any other polyline.
    if (nr == getTargetRealizer() && bendCount() <= 1) {
      if (bendCount() == 1) {
        PathSupport.calculateSelfLoopPath(this, gp);
        return gp;
      }
      double x = getSourcePort().getX(nr);
      double y = getSourcePort().getY(nr);
      // The loop runs from the port, right to LOOP past the node, then up to LOOP above it. A node
      // at (0, 0) of width 30 gives right = 50 and top = -20.
      double right = nr.getX() + nr.getWidth() + LOOP;
      double top = nr.getY() - LOOP;
      // GeneralPath takes float coordinates here, so the doubles are narrowed.
      gp.moveTo((float) x, (float) y);
      gp.lineTo((float) right, (float) y);
      gp.lineTo((float) right, (float) top);
      gp.lineTo((float) x, (float) top);
      gp.lineTo((float) x, (float) y);
      return PathSupport.getClippedPath(this, gp);
    }
    PathSupport.calculatePolyLinePath(this, gp);
    return gp;
  }
}
