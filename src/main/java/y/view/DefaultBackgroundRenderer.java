package y.view;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Fills the background of a view with one colour, white by default.
 */
public class DefaultBackgroundRenderer implements BackgroundRenderer
{
  /** The view whose background this renderer paints. */
  protected Graph2DView view;
  private Color color = Color.white;

  public DefaultBackgroundRenderer(Graph2DView view)
  {
    this.view = view;
  }

  /** Sets the colour the background is filled with. */
  public void setColor(Color color)
  {
    this.color = color;
  }

  public void paint(Graphics2D g, int x, int y, int w, int h)
  {
    // The colour is left set on g. Anything painted afterwards must set its own.
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }
}
