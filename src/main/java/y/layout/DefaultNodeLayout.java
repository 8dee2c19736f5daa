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

  public void setSize(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  public void setLocation(double x, double y)
  {
    this.x = x;
    this.y = y;
  }
}
