package y.algo;

/**
 * The base of the graph algorithms. While they run, algorithms emit
 * {@link AlgorithmEvent}s describing their steps.
 */
public class Algorithm
{
  /**
   * Publishes a step of the algorithm. Subclasses that animate or
   * trace the algorithm override it; by default it does nothing.
   */
  protected void emit(AlgorithmEvent e)
  {
  }
}
