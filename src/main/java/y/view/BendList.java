package y.view;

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
    return new ListBendCursor();
  }

  /** A cursor over the bends of this list. */
  class ListBendCursor extends ListCursor implements BendCursor
  {
    public Bend bend()
    {
      // The cast holds only while nothing but bends is added to the list.
      return (Bend) current();
    }
  }
}
