/*
 * Unwraps numbers and booleans directly and parses any other object from its trimmed string form.
 */
package y.util;

/**
 * Conversions of option values, which are numbers, booleans or strings.
 */
public class YUtil
{
  private YUtil()
  {
  }

  public static int getInt(Object o)
  {
    if (o instanceof Number)
      return ((Number) o).intValue();
    // Text that is not an int, or null (read as "null"), throws NumberFormatException; for example
    // " 42 " gives 42 and "4.2" throws.
    return Integer.parseInt(String.valueOf(o).trim());
  }

  public static double getDouble(Object o)
  {
    if (o instanceof Number)
      return ((Number) o).doubleValue();
    return Double.parseDouble(String.valueOf(o).trim());
  }

  public static boolean getBool(Object o)
  {
    if (o instanceof Boolean)
      return ((Boolean) o).booleanValue();
    return Boolean.valueOf(String.valueOf(o).trim()).booleanValue();
  }

  /** Whether the string is an int. */
  public static boolean isIntConvertible(String s)
  {
    // s must not be null, since trim is called on it.
    try {
      Integer.parseInt(s.trim());
      return true;
    } catch (NumberFormatException ex) {
      return false;
    }
  }
}
