package y.layout;

/**
 * The layout stage for the orientation of a layout. The core layouters
 * lay out top to bottom, which is the only orientation offered, so this
 * stage hands the graph on to its core layouter unchanged.
 */
public class OrientationLayouter extends AbstractLayoutStage
{
  public OrientationLayouter()
  {
  }

  /** Lays out the graph with the core layouter. */
  public void doLayout(LayoutGraph graph)
  {
    // Nothing is done before or after the core runs; top to bottom is the only orientation.
    doLayoutCore(graph);
  }

  /** Whether the core layouter can lay out the graph. */
  public boolean canLayout(LayoutGraph graph)
  {
    // The answer is the core's, since this stage adds no work.
    return canLayoutCore(graph);
  }
}
