package y.util;

/**
 * A stopwatch measuring milliseconds.
 */
public class Timer
{
  private long elapsed;
  private long start;
  private boolean running;

  /** Creates a running timer. */
  public Timer()
  {
    this(true);
  }

  /** Creates a timer, running or not. */
  public Timer(boolean running)
  {
    // Toggling from stopped records now as the start.
    if (running)
      toggle();
  }

  /** Starts the timer if it is stopped, stops it if it runs. */
  public void toggle()
  {
    long now = System.currentTimeMillis();
    if (running)
      elapsed += now - start;
    else
      start = now;
    running = !running;
  }

  /** Sets the elapsed time to 0; a running timer keeps running. */
  public void reset()
  {
    elapsed = 0;
    // Matters only while running; a stopped timer overwrites start on its next toggle.
    start = System.currentTimeMillis();
  }

  /** The elapsed time in milliseconds. */
  public long getElapsedTime()
  {
    // Example: 300 ms already elapsed and started 200 ms ago gives 500.
    return running ? elapsed + System.currentTimeMillis() - start : elapsed;
  }

  public String toString()
  {
    return getElapsedTime() + " ms";
  }
}
