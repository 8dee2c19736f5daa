package y.layout;

/**
 * A layouter that wraps a core layouter, doing work before and after
 * the core runs.
 */
public interface LayoutStage extends Layouter
{
  /** Sets the layouter this stage wraps. */
  void setCoreLayouter(Layouter coreLayouter);

  /** The layouter this stage wraps. */
  Layouter getCoreLayouter();
}
