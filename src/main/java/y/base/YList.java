package y.base;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list whose cells ({@link ListCell}) are handed out,
 * so that elements can be removed and inserted in constant time.
 */
public class YList
{
  /**
   * first and last are both null exactly when size is 0.
   */
  private ListCell first;
  private ListCell last;
  private int size;

  /** Creates an empty list. */
  public YList()
  {
  }

  /** Creates a list of the elements of the given cursor. */
  public YList(YCursor c)
  {
    addAll(c);
  }

  /** Appends the element; returns its cell. */
  public ListCell add(Object o)
  {
    return addLast(o);
  }

  /** Inserts the element at the front; returns its cell. */
  public ListCell addFirst(Object o)
  {
    ListCell c = new ListCell(o);
    c.succ = first;
    if (first != null)
      first.pred = c;
    else
      last = c;
    first = c;
    size++;
    return c;
  }

  /** Appends the element; returns its cell. */
  public ListCell addLast(Object o)
  {
    ListCell c = new ListCell(o);
    c.pred = last;
    if (last != null)
      last.succ = c;
    else
      first = c;
    last = c;
    size++;
    return c;
  }

  /** Appends all elements of the cursor. */
  public void addAll(YCursor c)
  {
    // Consumes the cursor: it is left past its last element.
    for (; c.ok(); c.next())
      addLast(c.current());
  }

  /** Pushes the element to the front, as onto a stack. */
  public ListCell push(Object o)
  {
    return addFirst(o);
  }

  /** Removes and returns the first element. */
  public Object pop()
  {
    // Throws on an empty list rather than returning null.
    if (first == null)
      throw new NoSuchElementException();
    return removeCell(first);
  }

  /** Removes and returns the last element. */
  public Object popLast()
  {
    if (last == null)
      throw new NoSuchElementException();
    return removeCell(last);
  }

  /** The first element. */
  public Object first()
  {
    if (first == null)
      throw new NoSuchElementException();
    return first.info;
  }

  /** The last element. */
  public Object last()
  {
    if (last == null)
      throw new NoSuchElementException();
    return last.info;
  }

  /** The first cell, or null. */
  public ListCell firstCell()
  {
    return first;
  }

  /** The last cell, or null. */
  public ListCell lastCell()
  {
    return last;
  }

  /** The cell after the given one, or null. */
  public ListCell succCell(ListCell c)
  {
    return c.succ;
  }

  /** The cell before the given one, or null. */
  public ListCell predCell(ListCell c)
  {
    return c.pred;
  }

  /** The cell after the given one; after the last comes the first. */
  public ListCell cyclicSucc(ListCell c)
  {
    // With a single cell, returns that same cell.
    return c.succ != null ? c.succ : first;
  }

  /** The cell before the given one; before the first comes the last. */
  public ListCell cyclicPred(ListCell c)
  {
    return c.pred != null ? c.pred : last;
  }

  /**
   * Inserts the element before the given cell, or at the end if the cell
   * is null; returns its cell.
   */
  public ListCell insertBefore(Object o, ListCell ref)
  {
    if (ref == null)
      return addLast(o);
    // Delegated so that first is updated. Past this point ref.pred is non-null, provided ref is in
    // this list.
    if (ref == first)
      return addFirst(o);
    ListCell c = new ListCell(o);
    c.pred = ref.pred;
    c.succ = ref;
    ref.pred.succ = c;
    ref.pred = c;
    size++;
    return c;
  }

  /**
   * Inserts the element after the given cell, or at the start if the cell
   * is null; returns its cell.
   */
  public ListCell insertAfter(Object o, ListCell ref)
  {
    if (ref == null)
      return addFirst(o);
    // Delegated so that last is updated. Past this point ref.succ is non-null.
    if (ref == last)
      return addLast(o);
    ListCell c = new ListCell(o);
    c.succ = ref.succ;
    c.pred = ref;
    ref.succ.pred = c;
    ref.succ = c;
    size++;
    return c;
  }

  /** The element of the given cell. */
  public Object getInfo(ListCell c)
  {
    return c.info;
  }

  /** The first cell holding the given element, or null. */
  public ListCell findCell(Object o)
  {
    // Matches by equals(), not by identity. null matches a null element.
    for (ListCell c = first; c != null; c = c.succ)
      if (o == null ? c.info == null : o.equals(c.info))
        return c;
    return null;
  }

  /** The element at the given position. */
  public Object elementAt(int i)
  {
    ListCell c = first;
    // i must lie in 0..size-1. If i >= size, c runs into null and the read throws
    // NullPointerException. A negative i yields the first element.
    while (i-- > 0)
      c = c.succ;
    return c.info;
  }

  /** The position of the element, or -1. */
  public int indexOf(Object o)
  {
    int i = 0;
    for (ListCell c = first; c != null; c = c.succ, i++)
      if (o == null ? c.info == null : o.equals(c.info))
        return i;
    return -1;
  }

  /** Whether the list holds the element. */
  public boolean contains(Object o)
  {
    return findCell(o) != null;
  }

  /** Removes the first occurrence of the element. */
  public boolean remove(Object o)
  {
    ListCell c = findCell(o);
    if (c == null)
      return false;
    removeCell(c);
    return true;
  }

  /**
   * Removes the cell from the list and returns its element.
   * The cell keeps its links, so that a cursor on it can go on.
   */
  public Object removeCell(ListCell c)
  {
    // c must be a cell of this list that is not yet removed. Its own pred and succ are left
    // untouched, so a cursor on it can still step off.
    if (c.pred != null)
      c.pred.succ = c.succ;
    else
      first = c.succ;
    if (c.succ != null)
      c.succ.pred = c.pred;
    else
      last = c.pred;
    size--;
    return c.info;
  }

  /** Removes all elements. */
  public void clear()
  {
    // Cells are not unlinked. Cursors and held cells still see their old neighbours.
    first = last = null;
    size = 0;
  }

  public boolean isEmpty()
  {
    return size == 0;
  }

  public int size()
  {
    return size;
  }

  /** A cursor over the elements. */
  public YCursor cursor()
  {
    return new ListCursor();
  }

  /** An iterator over the elements. */
  public Iterator iterator()
  {
    return new Iterator() {
      // Has no remove(). Iterator's default remove throws UnsupportedOperationException.
      ListCell next = first;

      public boolean hasNext()
      {
        return next != null;
      }

      public Object next()
      {
        if (next == null)
          throw new NoSuchElementException();
        Object o = next.info;
        next = next.succ;
        return o;
      }
    };
  }

  /** Sorts the cells by their elements, stable. */
  public void sort(Comparator comp)
  {
    final Comparator c = comp;
    ListCell[] cells = new ListCell[size];
    int i = 0;
    for (ListCell cell = first; cell != null; cell = cell.succ)
      cells[i++] = cell;
    // Arrays.sort on objects is stable. The cells themselves are reordered, so cells handed out
    // stay valid and keep their elements.
    Arrays.sort(cells, new Comparator() {
      public int compare(Object a, Object b)
      {
        return c.compare(((ListCell) a).info, ((ListCell) b).info);
      }
    });
    // clear() sets size to 0. It is restored once the cells are relinked.
    clear();
    for (i = 0; i < cells.length; i++) {
      ListCell cell = cells[i];
      cell.pred = last;
      cell.succ = null;
      if (last != null)
        last.succ = cell;
      else
        first = cell;
      last = cell;
    }
    size = cells.length;
  }

  /** Moves all elements of the other list to the end of this one. */
  public void splice(YList other)
  {
    // Splicing a list into itself would link last to first and form a cycle.
    if (other == this || other.first == null)
      return;
    if (first == null)
      first = other.first;
    else {
      last.succ = other.first;
      other.first.pred = last;
    }
    last = other.last;
    size += other.size;
    // The other list is emptied, so the moved cells belong to this list only.
    other.clear();
  }

  /** The elements as an array. */
  public Object[] toArray()
  {
    Object[] a = new Object[size];
    int i = 0;
    for (ListCell c = first; c != null; c = c.succ)
      a[i++] = c.info;
    return a;
  }

  public String toString()
  {
    return Arrays.asList(toArray()).toString();
  }

  /**
   * A cursor on the cells of this list. It serves as node and edge cursor
   * for NodeList and EdgeList, and as the base of the cursors of other
   * lists.
   */
  protected class ListCursor implements NodeCursor, EdgeCursor
  {
    ListCell cell = first;

    public boolean ok()
    {
      return cell != null;
    }

    public void next()
    {
      // next() on null stays null. From a removed cell it goes on to that cell's old successor.
      if (cell != null)
        cell = cell.succ;
    }

    public void prev()
    {
      if (cell != null)
        cell = cell.pred;
    }

    public void cyclicNext()
    {
      // From null, or past the last cell, it starts over at first.
      cell = (cell == null || cell.succ == null) ? first : cell.succ;
    }

    public void toFirst()
    {
      cell = first;
    }

    public void toLast()
    {
      cell = last;
    }

    public Object current()
    {
      // Throws NullPointerException when ok() is false.
      return cell.info;
    }

    public Node node()
    {
      return (Node) cell.info;
    }

    public Edge edge()
    {
      return (Edge) cell.info;
    }

    public int size()
    {
      // The list's live size, which changes as elements are added or removed.
      return size;
    }
  }
}
