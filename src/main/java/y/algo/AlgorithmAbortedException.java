package y.algo;

/**
 * Thrown when a running algorithm is cancelled by interrupting its thread.
 */
public class AlgorithmAbortedException extends RuntimeException
{
  public AlgorithmAbortedException(String msg)
  {
    super(msg);
  }

  /**
   * A cancellation point: throws an AlgorithmAbortedException if the
   * current thread has been interrupted.
   */
  public static void check()
  {
    // Thread.interrupted clears the flag, so the interrupt is consumed by the exception.
    if (Thread.interrupted())
      throw new AlgorithmAbortedException("interrupted");
  }
}
