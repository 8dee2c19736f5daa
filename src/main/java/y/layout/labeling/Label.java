package y.layout.labeling;

import y.base.YList;
import y.layout.LayoutGraph;

/**
 * A <b>Label</b> represents a generalization for a label of a node or an edge.
 *
*/
public abstract class Label
{
  /**
   * These are the codes stored in type.
   */
  public static final int NODE_LABEL_TYPE = 0;
  public static final int EDGE_LABEL_TYPE = 1;
  protected YList candidates;
  protected int type;
  /**
   * This is set once a candidate of this label is propagated. NodeLabel.createCandidates then
   * keeps only the current position.
   */
  private boolean placed;
	
  private int index;

  public Label(int index)
  {
    this.index = index;
    placed = false;
  }

  public int getIndex()
  {
    return index;
  }
	
	/**
	* Returns all candidates stored in this object.
	*/
  public YList getCandidates()
  {
		return candidates;
  }
	
  public boolean isPlaced()
  {
    return placed;
  }

  public void setPlaced(boolean placed)
  {
    this.placed = placed;
  }
	/**
	* Creates label candidates for calculation.
	*/
  public abstract void createCandidates(LayoutGraph g);

  /**
   * This is called for labels that got no candidate from the solver.
   */
  public abstract void placeDefault();
  	
}
