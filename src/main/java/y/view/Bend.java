package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.base.Edge;

/**
 * A bend of an edge, a point its path passes through, in world
 * coordinates. Moving a bend makes its edge recompute its path.
 */
public class Bend
{
  /** Half the side of the square a bend is painted and hit as. */
  private static final double R = 3;

  private EdgeRealizer owner;
  private double x;
  private double y;
  private boolean selected;

  Bend(EdgeRealizer owner, double x, double y)
  {
    this.owner = owner;
    this.x = x;
    this.y = y;
  }

  /** The edge of this bend; null while its realizer is not bound. */
  public Edge getEdge()
  {
    return owner.getEdge();
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public void setLocation(double x, double y)
  {
    this.x = x;
    this.y = y;
    // The path and label places of the edge depend on its bends, so they are computed anew.
    owner.setDirty();
  }

  public void moveBy(double dx, double dy)
  {
    setLocation(x + dx, y + dy);
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  /** Whether (x, y) lies on the square painted for this bend. */
  public boolean contains(double px, double py)
  {
    // A square of side 2 * R centred on the bend, edges included: a bend at (10, 10) is hit at
    // (13, 7) but not at (13.5, 10).
    return Math.abs(px - x) <= R && Math.abs(py - y) <= R;
  }

  /** Whether this bend lies in the box. */
  public boolean isInBox(double bx, double by, double bw, double bh)
  {
    // The box edges count as inside. With a negative width or height no bend is ever inside.
    return x >= bx && x <= bx + bw && y >= by && y <= by + bh;
  }

  /** Paints this bend as a small filled square. */
  public void paint(Graphics2D g)
  {
    g.setColor(Color.black);
    g.fill(new Rectangle2D.Double(x - R, y - R, 2 * R, 2 * R));
  }
}
