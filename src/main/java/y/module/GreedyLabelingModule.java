/*
 * Supplies a single GreedyMISLabeling instance to LabelingModule, which configures and runs it,
 * and the same instance is reused across runs.
 */
package y.module;

import y.layout.labeling.AbstractLabelingAlgorithm;
import y.layout.labeling.GreedyMISLabeling;

public class GreedyLabelingModule extends LabelingModule
{
  private GreedyMISLabeling greedy;
  
  public GreedyLabelingModule ()
  {
    super ("Greedy Labeling", "Chris Example, Pat Placeholder", "Fast labeling Algorithm");

    greedy = new GreedyMISLabeling ();
  }


  protected AbstractLabelingAlgorithm getLabelingAlgorithm()
  {
    return greedy;
  }
}
