package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class represents edge ports, i.e. the offset of an edge's end point
 * from the center of the node it is attached to.
 */
public class Port {

  /**
   * Offsets from the node center, not absolute positions; getX/getY add the current center.
   */
  protected double xoff;
  protected double yoff;
  protected EdgeRealizer realizer;

  /**
   * Creates a new port without offsets.
   */
  public Port() {
    this(0,0);
  }

  /**
   * Creates a new ports with the specified offsets from the owner's
   * position.
   */
  public Port(double xoff, double yoff) {
    this.xoff = xoff;
    this.yoff = yoff;
  }

  /** Copy Constructor. */
  public Port(Port port) {
    this(port.xoff, port.yoff);
  }

  /**
   * Creates a new Port object which is a copy of this Port object.
   */
  public Port createCopy() {
    return new Port(xoff, yoff);
  }

  /**
   * Creates a new Port object which is rotated 90 degrees around the owner's
   * center.
   */
  public Port createRotatedPort() {
    // Maps offset (x, y) to (y, -x); e.g. (10, 0) becomes (0, -10).
    return new Port(getOffsetY(), -getOffsetX());
  }

  /**
   * A Port may only be bound to one EdgeRealizer.
   * Ports are internally connected to their owning realizer.
   */
  void bindRealizer(EdgeRealizer er) {
    // Replaces any earlier owner; setDirty, paint and contains all refer to it.
    realizer = er;
  }

  /**
   * This method returns the EdgeRealizer to which this port is attached
   */
  public EdgeRealizer getOwner() {
    return realizer;
  }

  /**
   * Finds intersection with an edge that is attached to this port.
   * This implementation simply invokes
   * {@link y.view.NodeRealizer#findIntersection(double x1, double y1, double x2, double y2, Point2D result)},
   * i.e. there is no difference in the port's behaviour to that of a NodeRealizer.
   * @param owner the NodeRealizer of the node this port belongs to
   * @param x1 x-coordinate of the bend or port the edge is currently
   * connected with
   * @param y1 y-coordinate of the bend or port the edge is currently
   * connected with
   * @param x2 target x-coordinate
   * @param y2 target y-coordinate
   * @param result an initialized object that receives the intersection coordinates
   * @return <code>true</code> if there is an intersection,
   * <code>false</code> otherwise
   */
  public boolean findIntersection(NodeRealizer owner, double x1, double y1, double x2, double y2, Point2D result) {
    return owner.findIntersection(x1, y1, x2, y2, result);
  }

  /**
   * Paints this port. This is only be done, if this port's edge is selected.
   * Thus, the default implementation must be adapted if other graphical
   * representations for ports are necessary. The selected state of ports is
   * not stored by this implementation, but simply reflects the state of its
   * owner.
   */
  public void paint(Graphics2D gfx, NodeRealizer nr) {
    if (realizer.isSelected()) {
      int x = (int)getX(nr);
      int y = (int)getY(nr);
      gfx.setColor(Color.black);
      // 6x6 square centered on the port, matching the plus-or-minus 3 hit area in contains.
      gfx.fillRect(x - 3, y - 3, 6, 6);
    }
  }

  /**
   * Sets the dirty flag of the EdgeRealizer to which this port is
   * associated.
   */
  protected void setDirty() {
    if (realizer != null) {
      realizer.setDirty();
    }
  }

  /**
   * This method checks if the coordinates are contained in this port.
   * Returns <code>true</code> only if the owning edge is selected and the
   * point lies within the square painted for this port.
   */
  public boolean contains(double x, double y) {
    if (realizer.isSelected()) {
      NodeRealizer nr;
      // Identity against the owner's source port decides which node the offset is relative to; any
      // other port is treated as the target end.
      if (realizer.getSourcePort() == this) {
        nr = realizer.getSourceRealizer();
      } else {
        nr = realizer.getTargetRealizer();
      }
      double px = getX(nr);
      double py = getY(nr);
      // Inclusive bounds: a point exactly 3 units from the port still hits.
      return px - 3 <= x && px + 3 >= x
          && py - 3 <= y && py + 3 >= y;
    } else {
      return false;
    }
  }

  /**
   * Adds the location of this port to the given rectangle.
   */
  public void calcUnionRect(Rectangle2D rect, NodeRealizer nr) {
    rect.add(getX(nr), getY(nr));
  }

  /**
   * Returns the x-offset of this port from the owner's center.
   */
  public double getOffsetX() {
    return xoff;
  }

  /**
   * Returns the y-offset of this port from the owner's center.
   */
  public double getOffsetY() {
    return yoff;
  }

  /**
   * Returns the world coordinate x of this port's absolute
   * position.
   */
  public double getX(NodeRealizer nr) {
    // E.g. center (100, 50) and xoff -20 give x = 80.
    return nr.getCenterX() + xoff;
  }

  /**
   * Returns the world coordinate y of this port's absolute
   * position.
   */
  public double getY(NodeRealizer nr) {
    return nr.getCenterY() + yoff;
  }

  /**
   * Convenience method to set the x-offset of this port.
   * This also invoke setDirty().
   * @see #setDirty()
   */
  public void setOffsetX(double newxoff) {
    // The owner is marked dirty whether or not the value changes.
    setDirty();
    this.xoff = newxoff;
  }

  /**
   * Convenience method to set the y-offset of this port.
   * This also invoke setDirty().
   * @see #setDirty()
   */
  public void setOffsetY(double newyoff) {
    setDirty();
    this.yoff = newyoff;
  }

  /**
   * Convenience method to set the x and y offsets of this port.
   * This also invoke setDirty().
   * @see #setDirty()
   */
  public void setOffsets(double newxoff, double newyoff) {
    setDirty();
    this.xoff = newxoff;
    this.yoff = newyoff;
  }

  public void write(ObjectOutputStream out)
    throws IOException
  {
    // Version 1 layout: this byte, then the x and y offsets as floats, so the doubles lose
    // precision on a round trip.
    out.writeByte(1); // version number

    out.writeFloat((float) this.xoff);
    out.writeFloat((float) this.yoff);
  }

  public void read(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    byte version = in.readByte();
    // Any other version byte leaves the offsets unchanged and reads nothing more.
    switch (version) {
    // Version 0 has one extra byte before the offsets, which is read and discarded.
    case 0:
      in.readByte();
      this.xoff = in.readFloat();
      this.yoff = in.readFloat();
      break;
    case 1:
      this.xoff = in.readFloat();
      this.yoff = in.readFloat();
      break;
    }
  }

  /**
   * Returns a String describing this instance.
   */
  public String toString() {
    return new StringBuffer("Port: (")
        .append(getOffsetX())
        .append(',')
        .append(getOffsetY())
        .append(')')
        .toString();
  }

}
