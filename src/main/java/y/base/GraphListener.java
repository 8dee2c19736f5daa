package y.base;

/**
 * Hears the changes of a graph.
 */
public interface GraphListener
{
  /**
   * Called for each change. The event type tells how to read its data.
   */
  void onGraphEvent(GraphEvent e);
}
