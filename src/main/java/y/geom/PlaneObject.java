package y.geom;

/**
 * An object in the plane, known by the box around it.
 */
public interface PlaneObject
{
  /** The smallest rectangle enclosing the object. */
  YRectangle getBoundingBox();
}
