package y.base;

/**
 * A cursor that iterates over a sequence of objects.
 * A cursor stays valid when its current element is removed from the
 * underlying container.
 */
public interface YCursor
{
  /** Whether the cursor points to an element. */
  boolean ok();

  /** Moves the cursor to the next element. */
  void next();

  /** Moves the cursor to the previous element. */
  void prev();

  /** Moves the cursor to the first element. */
  void toFirst();

  /** Moves the cursor to the last element. */
  void toLast();

  /** The element the cursor points to. */
  Object current();

  /** The number of elements of the sequence. */
  int size();
}
