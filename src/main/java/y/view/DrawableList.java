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
    for( YCursor c0 = cursor(); c0.ok(); c0.next() )
      ((Drawable)c0.current()).paint( gfx );
  }

  public Rectangle getBounds( )
  {
    if( isEmpty() )
    {
      return new Rectangle( );
    }
    else
    {
      YCursor c0 = cursor();
      Rectangle r = ((Drawable)c0.current()).getBounds();
      for( c0.next(); c0.ok(); c0.next() )
        r = r.union( ((Drawable)c0.current()).getBounds() );
      return r;
    }
  }
}
