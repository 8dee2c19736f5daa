package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something painted on top of the graph in world coordinates, such as
 * an overlay of a view mode.
 */
public interface Drawable
{
  /** Paints this drawable; the graphics is in world coordinates. */
  void paint(Graphics2D g);

  /** The bounds of what paint covers, in world coordinates. */
  Rectangle getBounds();
}
