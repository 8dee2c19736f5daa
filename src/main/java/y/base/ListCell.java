package y.base;

/**
 * A cell of a {@link YList}, holding one element.
 * A cell removed from its list keeps its links, so that a cursor
 * standing on it can move on.
 */
public class ListCell
{
  /**
   * Package-private, so YList relinks cells directly. pred and succ are null at the ends.
   */
  Object info;
  ListCell pred;
  ListCell succ;

  /**
   * Package-private, so cells only come from YList.
   */
  ListCell(Object info)
  {
    this.info = info;
  }

  /** The element held by this cell. */
  public Object getInfo()
  {
    return info;
  }

  /** Replaces the element held by this cell. */
  public void setInfo(Object info)
  {
    this.info = info;
  }

  /** The next cell, or null at the end of the list. */
  public ListCell succ()
  {
    return succ;
  }

  /** The previous cell, or null at the start of the list. */
  public ListCell pred()
  {
    return pred;
  }
}
