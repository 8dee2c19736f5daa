package y.layout;

/**
 * The geometry of a node: the upper left corner of its box and its size.
 */
public interface NodeLayout
{
  /** The x-coordinate of the upper left corner. */
  double getX();

  /** The y-coordinate of the upper left corner. */
  double getY();

  /**
   * With getX and getY this fixes the box; the centre x is getX() + getWidth() / 2.
   */
  double getWidth();

  double getHeight();

  /** Sets the size; the centre stays where it is. */
  void setSize(double width, double height);

  /** Moves the upper left corner to (x, y). */
  void setLocation(double x, double y);
}
