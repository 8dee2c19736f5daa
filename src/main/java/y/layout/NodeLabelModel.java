package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places a node label by a model parameter.
 */
public interface NodeLabelModel
{
  /** A parameter to use when none is given. */
  Object getDefaultParameter();

  /**
   * The upper left corner of a label of the given size, placed at the
   * node by the parameter.
   */
  YPoint getLabelPlacement(YDimension labelSize, NodeLayout node, Object param);

  /**
   * The places this model offers the label, as a list of
   * {@link NodeLabelCandidate}s.
   */
  YList getLabelCandidates(NodeLabelLayout label, NodeLayout node);
}
