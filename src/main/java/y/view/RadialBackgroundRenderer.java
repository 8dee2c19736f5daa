package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

import y.base.Node;

/**
 * A custom <code>BackgroundRenderer</code> implementation to paint a background graphics
 * consisting of radial lines defined by their radius.
 */
public class RadialBackgroundRenderer extends DefaultBackgroundRenderer
{
  
  /**
   * Radii as Double objects. Index 0 gets the inner color and the last index the outer color, so
   * the order of the list matters.
   */
  Vector radials;
  Color innerColor;
  Color outerColor;
  Node centerNode;
  Color bgColor;
  
  /**
   * Constructs this class with a standard white background. The radial lines
   * are painted in black.
   * @param view The view this instance will paint the radial background for.
   */
  public RadialBackgroundRenderer(Graph2DView view)
  {
    this(view, Color.white);
  }

  /**
   * Constructs this class with a given background color. The radial lines
   * are painted in black.
   * @param view The view this instance will paint the radial background for.
   * @param bgColor The desired background color.
   */
  public RadialBackgroundRenderer(Graph2DView view, Color bgColor)
  {
    super(view);
    this.setColor(bgColor);
    radials = new Vector(10);
  }
  
  /**
   * Adds a radial line with the given radius.
   */
  public void addRadial(double radius)
  {
    radials.add(new Double(radius));
  }
  
  /**
   * Sets the given vector of Double objects (The radial radii) to
   * be used as the source for the radial lines.
   */
  public void setRadials(Vector radials)
  {
    // Keeps the given vector itself. Every element must be a Double, because paint casts each one.
    this.radials = radials;
  }
  
  /**
   * Sets a simple, equi-distant setup of the radial lines. The radii will
   * be:
   * <ol>
   * <li> spacing </li>
   * <li> 2*spacing </li>
   * <li> 3*spacing</li>
   * <li> ... </li>
   * <li> (number+1)*spacing </li>
   * </ol>
   * 
   * @param number The index of the last line (number+1 lines replace the former ones)
   * @param spacing The spacing between the lines.
   */
  public void setRadials(int number, int spacing)
  {
    // Example: number 2 and spacing 50 give radii 50, 100 and 150. A negative number leaves the
    // list empty, so paint draws the default rings instead.
    radials = new Vector(10);
    for(int i = 0; i <= number; i++)
      this.addRadial((i+1)*spacing);
  }
  
  /**
   * Sets the colors that will be used to interpolate the colors of the radial lines.
   * The inner color will be used to paint the innermost radial line. The outer color
   * to paint the outermost radial line.
   */
  public void setRadialColors(Color inner, Color outer)
  {
    this.innerColor = inner;
    this.outerColor = outer;
  }
  
  /**
   * Sets the center node for the radial lines.
   */
  public void setCenterNode(Node center)
  {
    this.centerNode = center;
  }
  
  // overridden to paint the specific radials
  public void paint(Graphics2D gfx, int vX, int vY, int vW, int vH)
  { 
    // The base background is painted first so the rings end up on top of it.
    super.paint(gfx, vX, vY, vW, vH);
    
    // we do nothing if there is no center node or it isn't part of a graph
    if(centerNode == null || centerNode.getGraph() == null)
      return;
    
    gfx.setColor(Color.black);
    NodeRealizer nr = view.getGraph2D().getRealizer(centerNode);
    int x = (int)nr.getCenterX();
    int y = (int)nr.getCenterY();
    
    if(radials.size() == 0)
    {
      // With no radials set, nine default rings are drawn. Because the oval width equals radius,
      // their diameters run from 100 to 900 in steps of 100.
      int radDiff = 100;
      int radius = radDiff;
      while(radius < 1000)
      {
        gfx.drawOval(x - (radius/2), y - (radius/2), radius, radius);
        radius += radDiff;
      }
    }
    else  // we have to paint the radials from outside to inside
    {
      // Painting from the last index down lets each filled inner disk cover the middle of the
      // outer one. Painting in the other order would hide the inner rings. The color is taken from
      // the index, not from the radius value.
      for(int i = radials.size()-1; i >= 0; i--)
        {
          // get the current radius
          int radius = (int)((Double)(radials.get(i))).doubleValue();
          
          // check if we have to apply colors
          if(innerColor != null && outerColor != null)
          {
            // compute the interpolation appropriate colors
            double quoute = 0.0;
            // A single radial keeps the quotient at 0 and gets the inner color. This also avoids
            // dividing by zero.
            if(radials.size() != 1)
              quoute = ((double) i) / (radials.size()-1);
            // With three radials, i=1 gives a quotient of 0.5, so inner red 0 and outer red 255
            // become 127. Each channel stays within 0..255.
            int red = (int)(quoute * outerColor.getRed() + (1-quoute) * innerColor.getRed());
            int green = (int)(quoute * outerColor.getGreen() + (1-quoute) * innerColor.getGreen());
            int blue = (int)(quoute * outerColor.getBlue() + (1-quoute) * innerColor.getBlue());
            gfx.setColor(new Color(red, green, blue));
            gfx.fillOval(x - radius, y - radius, 2*radius, 2*radius);
          }
          else
          {
            gfx.setColor(Color.black);
            gfx.drawOval(x - radius, y - radius, 2*radius, 2*radius);
          }
        }
    }
  }

}
