package y.algo;

import y.base.Graph;
import y.base.NodeCursor;

/**
 * Puts the nodes of a graph into a sequence, for example the order in
 * which they are placed on a cycle.
 */
public interface NodeSequencer
{
  /**
   * Returns all nodes of the graph in the order of this sequencer.
   */
  NodeCursor nodes(Graph g);
}
