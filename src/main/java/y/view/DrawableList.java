package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import y.base.YCursor;
import y.base.YList;

/**
 * A list of <code>Drawable</code> objects that is itself drawable.
 * Painting paints every element; the bounds are the union of the elements' bounds.
 */
class DrawableList extends YList implements Drawable
{
  public void paint( Graphics2D gfx )
  {
    for( YCursor c = cursor(); c.ok(); c.next() )
      ((Drawable)c.current()).paint( gfx );
  }

  public Rectangle getBounds( )
  {
    if( isEmpty() )
    {
      return new Rectangle( );
    }
    else
    {
      YCursor c = cursor();
      // Seed with the first element's bounds, not an empty rectangle, so the union never stretches
      // to reach the origin.
      Rectangle r = ((Drawable)c.current()).getBounds();
      for( c.next(); c.ok(); c.next() )
        r = r.union( ((Drawable)c.current()).getBounds() );
      return r;
    }
  }
}
