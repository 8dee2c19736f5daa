package y.layout;

/**
 * A node layout that just holds its values.
 */
public class DefaultNodeLayout implements NodeLayout
{
  private double x;
  private double y;
  private double width;
  private double height;

  /** Creates a layout at (0,0) of size 0. */
  public DefaultNodeLayout()
  {
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public double getWidth()
  {
    return width;
  }

  public double getHeight()
  {
    return height;
  }

  /** Sets the size; the centre stays where it is. */
  public void setSize(double width, double height)
  {
    // This keeps the centre in place. For example, at x 0 with width 10, setting width 20 moves x
    // to -5, and the centre stays at 5.
    x += (this.width - width) / 2;
    y += (this.height - height) / 2;
    this.width = width;
    this.height = height;
  }

  public void setLocation(double x, double y)
  {
    this.x = x;
    this.y = y;
  }
}
