package y.util;

import y.base.NodeMap;

/**
 * A NodeMap whose methods are meant to be overridden. The getters not
 * overridden give null, 0 or false, the setters do nothing.
 */
public class NodeMapHandler implements NodeMap
{
  /**
   * Nothing is stored, so a get returns a set value only when both are overridden.
   */
  public void set(Object node, Object value)
  {
  }

  public Object get(Object node)
  {
    return null;
  }

  public void setInt(Object node, int value)
  {
  }

  public int getInt(Object node)
  {
    return 0;
  }

  public void setDouble(Object node, double value)
  {
  }

  public double getDouble(Object node)
  {
    // Returns 0.0 for every node.
    return 0;
  }

  public void setBool(Object node, boolean value)
  {
  }

  public boolean getBool(Object node)
  {
    return false;
  }
}
