/*
 * Wraps one edge label layout for the labeling algorithms, recording its index and edge-label
 * type, and asks the label's model for candidate places computed from the edge's path and the
 * layouts of its source and target.
 */
package y.layout.labeling;

import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLabelCandidate;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelModel;
import y.layout.LayoutGraph;

/**
 * An <b>EdgeLabel</b> represents a label of an edge.
 */
public class EdgeLabel extends Label
{
  EdgeLabelLayout ell;

  public EdgeLabel(int index, EdgeLabelLayout ell)
  {
    super(index);
    type = EDGE_LABEL_TYPE;
    this.ell = ell;
  }

  /**
   * Creates the candidates of the label's model; a placed label gets
   * its current place as its only candidate.
   */
  public void createCandidates(LayoutGraph g)
  {
    EdgeLabelModel model = ell.getLabelModel();
    Edge e = g.getFeature(ell);
    if (isPlaced())
    {
      Object parameter = ell.getModelParameter();
      // Without a stored model parameter, the model's default parameter is used so a location can
      // still be computed.
      if (parameter == null)
        parameter = model.getDefaultParameter();
      YPoint location = model.getLabelPlacement(ell.getBox(), g.getLayout(e),
        g.getLayout(e.source()), g.getLayout(e.target()), parameter);
      candidates = new YList();
      candidates.add(new EdgeLabelCandidate(location, ell.getBox(), parameter, ell));
    }
    else
    {
      candidates = model.getLabelCandidates(ell, g.getLayout(e),
        g.getLayout(e.source()), g.getLayout(e.target()));
    }
  }

  /**
   * Only the model parameter is reset; the candidate list stays as it is.
   */
  public void placeDefault()
  {
    ell.setModelParameter(ell.getLabelModel().getDefaultParameter());
  }

  public String toString()
  {
    return ell.toString();
  }
}
