package y.base;

/**
 * A DataProvider whose methods are meant to be overridden.
 * Each method not overridden throws an UnsupportedOperationException.
 */
public class DataProviderAdapter implements DataProvider
{
  /**
   * Subclasses override only the getters their callers use. Any other read fails instead of
   * returning a default.
   */
  public Object get(Object dataHolder)
  {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object dataHolder)
  {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object dataHolder)
  {
    throw new UnsupportedOperationException();
  }

  public boolean getBool(Object dataHolder)
  {
    throw new UnsupportedOperationException();
  }
}
