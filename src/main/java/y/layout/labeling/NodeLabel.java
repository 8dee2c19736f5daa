/*
 * Wraps a NodeLabelLayout as a Label whose candidates come from the label's model. An already
 * placed label gets a single candidate at its current parameter, or at the model default when none
 * is set. Any other label gets every candidate the model offers.
 */
package y.layout.labeling;

import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;
import y.util.D;

/**
 * A <b>NodeLabel</b> represents a label of a node.
 *
*/

public class NodeLabel extends Label
{
  NodeLabelLayout nll;

	/**
	 * The type is fixed to NODE_LABEL_TYPE here. Candidates stay null until createCandidates runs.
	 */
	public NodeLabel(int index, NodeLabelLayout nll)
	{
		super(index);
	  type = NODE_LABEL_TYPE;
	  this.nll = nll;
	}
	
	public void createCandidates(LayoutGraph g)
	{
	  NodeLabelModel model = nll.getLabelModel();
	  Object parameter = nll.getModelParameter();
		//make sure that nodelabel parameter is consistent with node
		Node n = g.getFeature(nll);
		// A placed label keeps its current position, so it adds exactly one node to the conflict
		// graph.
		if (isPlaced())
		{
			if(model != null)
			{
				if(parameter == null)
				{
					parameter = model.getDefaultParameter();
				}
      			YPoint location = model.getLabelPlacement(nll.getBox(), g.getLayout(n), parameter);
				NodeLabelCandidate lc = new NodeLabelCandidate(location, nll.getBox(), parameter, nll);
				candidates = new YList();
				candidates.add(lc);
			}
			else
      {
        D.bug("Label Model null !");
      }
		}
		else
		{
      candidates = model.getLabelCandidates(nll, g.getLayout(n));
		}
	}
	
	public void placeDefault()
	{
		nll.setModelParameter(nll.getLabelModel().getDefaultParameter());
	}

  public String toString()
  {
    return nll.toString();
  }

}
