package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * Places an edge label by a model parameter.
 */
public interface EdgeLabelModel
{
  /** A parameter to use when none is given. */
  Object getDefaultParameter();

  /**
   * The upper left corner of a label of the given size, placed at the
   * edge by the parameter.
   */
  YPoint getLabelPlacement(YDimension labelSize, EdgeLayout edge,
                           NodeLayout source, NodeLayout target, Object param);

  /**
   * The places this model offers the label, as a list of
   * {@link EdgeLabelCandidate}s.
   */
  YList getLabelCandidates(EdgeLabelLayout label, EdgeLayout edge,
                           NodeLayout source, NodeLayout target);
}
