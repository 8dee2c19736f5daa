package y.view;

import java.awt.Graphics2D;

/**
 * Paints the background of a view below the graph.
 */
public interface BackgroundRenderer
{
  /**
   * Paints the background of the given area. The graphics is already
   * transformed to world coordinates, and so is the area.
   */
  void paint(Graphics2D g, int x, int y, int w, int h);
}
