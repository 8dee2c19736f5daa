package y.base;

/**
 * Holds one value per node.
 * The typed setters share the value slot of {@link #set(Object, Object)}.
 */
public interface NodeMap extends DataProvider
{
  /**
   * Keys are typed Object, so the compiler does not check that they are nodes.
   */
  void set(Object node, Object value);

  void setInt(Object node, int value);

  void setDouble(Object node, double value);

  void setBool(Object node, boolean value);
}
