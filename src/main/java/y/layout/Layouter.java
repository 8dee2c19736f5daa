package y.layout;

/**
 * A layout algorithm. It lays out a {@link LayoutGraph} in place.
 */
public interface Layouter
{
  /**
   * The key of a data provider whose <code>getBool(node)</code> tells
   * whether a node is selected, for layouters that lay out only a part of
   * the graph.
   */
  Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";

  /**
   * The key of a data provider whose <code>getBool(edge)</code> tells
   * whether an edge is selected.
   */
  Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

  /** Lays out the graph. */
  void doLayout(LayoutGraph graph);

  /** Whether this layouter can lay out the graph. */
  boolean canLayout(LayoutGraph graph);
}
