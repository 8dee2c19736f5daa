package y.base;

/**
 * Provides values for data holders such as nodes and edges.
 */
public interface DataProvider
{
  /** The object value of the data holder. */
  Object get(Object dataHolder);

  /** The int value of the data holder. */
  int getInt(Object dataHolder);

  /** The double value of the data holder. */
  double getDouble(Object dataHolder);

  /** The boolean value of the data holder. */
  boolean getBool(Object dataHolder);
}
