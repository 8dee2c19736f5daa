package y.base;

/**
 * Thrown when an algorithm is given a graph whose structure it cannot handle.
 */
public class WrongGraphStructure extends RuntimeException
{
  public WrongGraphStructure(String msg)
  {
    // Unchecked, so callers need not declare it.
    super(msg);
  }
}
