package y.view;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Port realization that can display an icon at the end point of an edge.
 */
public class InterfacePort extends Port
{

  /**
   * With no icon the port paints as the default port and counts as 1 by 1 in size.
   */
  Icon icon = null;

  // HelpX and helpY is used to move the paint of the icon to the outside of the edgecutter. 
  float helpX;
  float helpY;

	/**
	 * creates a <code>InterfacePort</code> instance.
	 */
  public InterfacePort() {}

	/**
	 * creates a <code>InterfacePort</code> instance with an icon.
	 */
  public InterfacePort(Icon icon)
  {
    this.icon = icon;
  }
  
  /**
   * Copies only the icon reference; helpX and helpY start at 0 until findIntersection runs.
   */
  public InterfacePort(Port p)
  {
    super(p);
    if (p instanceof InterfacePort )
    {
      this.icon = ((InterfacePort)p).icon;
    }
  }
  
  public Port createCopy()
  {
    return new InterfacePort(this);
  }

	/**
	 * Set the icon for this port.
	 * Only a Serializable icon is stored when the port is written.
	 * @param icon the icon for the port.
	 */
  public void setIcon(Icon icon)
  {
    this.icon=icon;
    setDirty();
  }
  
	/**
	 * returns the icon of this port.
	 * @return the icon of this port.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Calculates the union rectangle for this port by using the information of its icon.
	 * This should not be called by the user.
	 * @param r the resulting <code>Rectangle2D</code> parameter.
	 * @param nr a NodeRealizer parameter.
	 */
  public void calcUnionRect(Rectangle2D r, NodeRealizer nr)
  {
		// Box of icon size centred on the port position at the node.
		double w = getWidth();
		double h = getHeight();
		double x = getX(nr) - w/2.0;
		double y = getY(nr) - h/2.0;
		r.add(x,y);
		r.add(x+w,y+h);
		r.add(x,y+h);
		r.add(x+w,y);
  }

	/**
	 * Calculates the intersection of the edge with the node and moves it
	 * outward along the edge by the larger icon dimension.
	 * This should not be called by the user.
	 * @param r a parameter.
	 * @param x1 x1 and y1 parameters.
	 * @param y1 x1 and y1 parameters.
	 * @param x2 x2 and y2 parameters.
	 * @param y2 x2 and y2 parameters.
	 * @param intersection the resulting <code>Point2D</code> parameter.
	 * @return true if there is an intersection.
	 */
  public boolean findIntersection(NodeRealizer r, double x1, double y1, double x2, double y2, Point2D intersection)
  {
    if(r.findIntersection(x1, y1, x2, y2, intersection))
    {
      
      // Moves the intersection toward (x2,y2) by the larger icon side. E.g. a 16x8 icon with delta
      // (30,40): d = 50, shift (9.6,12.8), helpX 4.8, helpY 6.4.
      double maxdim= Math.max(getWidth(),getHeight());
      double delta_x = x2 - intersection.getX();
      double delta_y = y2 - intersection.getY();
      double d2 = delta_x * delta_x + delta_y * delta_y;

      // skip the shift when the end point coincides with the intersection
      if (d2 > 0.0)
      {
        double d = Math.sqrt(d2);
        double p_x = (delta_x)*maxdim/d;
        double p_y = (delta_y)*maxdim/d;
        intersection.setLocation(intersection.getX() + p_x,intersection.getY() + p_y);
        // HelpX and helpY is used to move the paint of the icon to the outside of the edgecutter. 
        helpX = (float) (p_x/2.0);
        helpY = (float) (p_y/2.0);
        
      }
      return true;
    }
     return false;
  }

	/**
	 * Paints the icon of the port if one is set; the default port
	 * is additionally painted when the edge is selected.
	 * Without an icon super.paint(g,realizer) is used.
	 * This should not be called by the user.
	 * @param g a Graphics2D parameter.
	 * @param realizer a NodeRealizer parameter.
	 */
  public void paint(Graphics2D g,NodeRealizer realizer)
  {
		if(icon==null)
		{
			super.paint(g,realizer);
		}
		else
    {
      Point2D intersection;
      // The edge realizer in this.realizer, not the node realizer argument, tells which end this
      // port sits on.
      if(this.realizer.getSourcePort()==this)
        intersection = this.realizer.getSourceIntersection();
      else
        intersection = this.realizer.getTargetIntersection();
			// Coordinates are cut to int, and the icon gets no component.
			icon.paintIcon(null, g,(int)(intersection.getX()-getWidth()/2.0 - helpX), (int) (intersection.getY()-getHeight()/2.0 - helpY));
			if(this.realizer.isSelected())
      super.paint(g,realizer);
		}	 
 }

	/**
	 * returns the width of the icon.
	 * 1.0, if the port has not an icon.
	 * @return the width of the icon of this port.
	 */
	double getWidth()
	{
		if (icon!=null)
			return icon.getIconWidth();
		else
			return 1.0;
	}

	/**
	 * returns the height of the icon.
	 * 1.0, if the port has not an icon.
	 * @return the height of the icon of this port.
	 */
	 double getHeight()
	 {
		if (icon!=null)
			return icon.getIconHeight();
		else
			return 1.0;
	 }

	/**
	 * Returns true, if the point (x,y) is in the icon of this port,
	 * or, for a selected edge, in the area of the port at the node.
	 * 
	 * @param x a parameter.
	 * @param y a parameter.
	 */
  public boolean contains(double x,double y)
  {
    Point2D intersection;
    if(realizer.getSourcePort()==this)
      intersection = realizer.getSourceIntersection();
    else
      intersection = realizer.getTargetIntersection();
    double portXIntersection = intersection.getX() - helpX;
    double portYIntersection = intersection.getY() - helpY;
    // Hit box is the icon, centred where paint draws it.
    if(portXIntersection - getWidth()/2.0 <= x && 
			 portXIntersection + getWidth()/2.0 >= x &&
			 portYIntersection - getHeight()/2.0 <= y && 
			 portYIntersection + getHeight()/2.0 >= y )
    {
      return true;
    }
    else if(realizer.isSelected()) 
		{
      NodeRealizer nr;
			if(realizer.getSourcePort()==this)
				nr = realizer.getSourceRealizer();
			else
				nr = realizer.getTargetRealizer();
      
			double portX = getX(nr);
			double portY = getY(nr);

			if(portX - getWidth()/2.0 <= x && portX + getWidth()/2.0 >= x &&
			portY - getHeight()/2.0 <= y && portY + getHeight()/2.0 >= y )
				return true;
			else
				return false;
		}
		else
		{
		  return false;
		}
  }

	/**
	 * Writes the state of this port to <code>ObjectOutputStream</code>.
	 * @param out the <code>ObjectOutputStream</code> to write to.
	 */
  public void write(ObjectOutputStream out) throws IOException
  {
    // Format byte 0 comes first; read must take byte, port state, flag and icon in this same
    // order.
    out.writeByte(0);
    super.write(out);
    if (icon!=null)
    {
      // A non-serializable icon is written as absent, so it is not restored on read.
      if(icon instanceof Serializable)
      {
        out.writeBoolean(true);
        out.writeObject(icon);
      }
      else
        out.writeBoolean(false);
    }
    else
      out.writeBoolean(false);
  }

	/**
	 * Reads the state of this port from <code>ObjectInputStream</code>.
	 * @param in the <code>ObjectInputStream</code> to read from.
	 */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Any other format byte is ignored and reads nothing further, leaving the port unchanged.
    switch(in.readByte())
    {
      case 0:
        super.read(in);
        if(in.readBoolean())
          icon = (Icon)in.readObject();
        break;
      default: break;
    }
  }
  
  public String toString()
  {
    return "InterfacePort: ("+getOffsetX()+','+getOffsetY()+')';
  }
}
