package y.base;

/**
 * Holds one value per edge.
 * The typed setters share the value slot of {@link #set(Object, Object)}.
 */
public interface EdgeMap extends DataProvider
{
  void set(Object edge, Object value);

  /**
   * All setters write one slot, so a later setInt replaces an earlier set.
   */
  void setInt(Object edge, int value);

  void setDouble(Object edge, double value);

  void setBool(Object edge, boolean value);
}
