package y.util;

/**
 * Debug output. Messages are printed to System.err when their level is
 * below the debug level, which the system property <code>y.debug</code>
 * sets (default 0: silent). A message without a level has level 1.
 */
public class D
{
  /**
   * Read once when the class loads; later property changes have no effect.
   */
  private static final int level = Integer.getInteger("y.debug", 0).intValue();

  private D()
  {
  }

  public static void bug(Object msg)
  {
    // A null message prints as "null".
    bug(1, String.valueOf(msg));
  }

  public static void bug(int msgLevel, String msg)
  {
    // The comparison is strict: with y.debug=1 nothing prints, and level-1 messages need at least
    // 2.
    if (msgLevel < level)
      System.err.println(msg);
  }

  public static void bug(Object source, String msg)
  {
    bug(source, 1, msg);
  }

  public static void bug(Object source, int msgLevel, String msg)
  {
    // source must be non-null when the message prints.
    if (msgLevel < level)
      System.err.println(source.getClass().getName() + ": " + msg);
  }

  /** Reports an exception to the user. */
  public static void show(Exception ex)
  {
    System.err.println(ex);
  }

  /** Prints an exception with its stack trace. */
  public static void trace(Exception ex)
  {
    ex.printStackTrace();
  }
}
