package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A candidate place of a node label.
 */
public class NodeLabelCandidate extends LabelCandidate
{
  public NodeLabelCandidate(YPoint location, YDimension size, Object param, NodeLabelLayout owner)
  {
    super(location, size, param, owner);
  }

  /**
   * A list holding one candidate: where the model puts the label by the
   * label's own parameter.
   */
  static YList currentPlace(NodeLabelModel model, NodeLabelLayout label, NodeLayout node)
  {
    // Only the label's current parameter is used, so the list always holds exactly one candidate,
    // placed by the model at the size of the label's box.
    YDimension size = label.getBox();
    Object param = label.getModelParameter();
    YList candidates = new YList();
    candidates.add(new NodeLabelCandidate(model.getLabelPlacement(size, node, param), size, param, label));
    return candidates;
  }
}
