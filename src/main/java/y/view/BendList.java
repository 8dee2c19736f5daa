package y.view;

import y.base.YCursor;
import y.base.YList;

/**
 * A list of bends.
 */
public class BendList extends YList
{
  public BendList()
  {
  }

  /** A cursor over the bends of this list. */
  public BendCursor bends()
  {
    return new ListBendCursor(cursor());
  }

  /** A bend cursor going over a cursor of a list of bends. */
  static class ListBendCursor implements BendCursor
  {
    private YCursor c;

    ListBendCursor(YCursor c)
    {
      this.c = c;
    }

    public Bend bend()
    {
      return (Bend) c.current();
    }

    public boolean ok()
    {
      return c.ok();
    }

    public void next()
    {
      c.next();
    }

    public void prev()
    {
      c.prev();
    }

    public void toFirst()
    {
      c.toFirst();
    }

    public void toLast()
    {
      c.toLast();
    }

    public Object current()
    {
      return c.current();
    }

    public int size()
    {
      return c.size();
    }
  }
}
