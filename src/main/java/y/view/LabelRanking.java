/*
 * Scores label candidates for a profit model: node labels always score 1, and an edge label scores
 * by how close the candidate's position along the edge (0 to 1) lies to the position its ranking
 * prefers.
 */
package y.view;

import y.layout.DiscreteEdgeLabelModel;
import y.layout.EdgeLabelModel;
import y.layout.LabelCandidate;
import y.layout.LabelLayout;
import y.layout.ProfitModel;
import y.layout.SliderEdgeLabelModel;

public class LabelRanking implements ProfitModel
{

	public double getProfit(LabelCandidate candidate)
	{
		LabelLayout layout = candidate.getOwner();
		
		if(layout instanceof NodeLabel) return 1;
		
		EdgeLabel label = (EdgeLabel)layout;
		byte ranking = label.getRanking();
		EdgeLabelModel model = label.getLabelModel();
		
		double rank = 0.5;
		
		// ranking 0 prefers the source end, 1 the target end, others the center
		switch(ranking)
		{
			case 0: rank = 0; break;
			case 1: rank = 1; break;
		}
		
		// Stays 0, as if at the source end, for models that are neither slider nor discrete.
		double pos = 0;
		
		if(model instanceof SliderEdgeLabelModel)
		{
			pos = ((SliderEdgeLabelModel.ModelParameter)candidate.getParameter()).getAbsRatio();
		}
		
		if(model instanceof DiscreteEdgeLabelModel)
		{
			Integer index = (Integer) candidate.getParameter(); 
			switch(index.intValue())
			{
				case 1:
				case 8:
				case 64:
					pos = .05; break;
				case 2:
				case 16:
				case 128:
					pos = .5; break;
				case 4:
				case 32:
				case 256:
					pos = .95; break;
			}
		}
		
		// Example: rank 0.5 and pos .5 give 1, while rank 0 and pos .95 give -0.9.
		return 1-Math.abs((rank-pos)*2);
	}

}
