/*
 * Pairs a width and a height that are fixed at construction and taken as given.
 */
package y.geom;

/**
 * A width and a height.
 */
public class YDimension
{
  private final double width;
  private final double height;

  public YDimension(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  public double getWidth()
  {
    return width;
  }

  public double getHeight()
  {
    return height;
  }

  /**
   * Both values print in Java's default double form, such as 2.0.
   */
  public String toString()
  {
    return "W: " + width + " H: " + height;
  }
}
