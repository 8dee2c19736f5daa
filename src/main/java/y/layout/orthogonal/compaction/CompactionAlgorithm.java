package y.layout.orthogonal.compaction;

import y.base.NodeMap;

/**
 * Common interface for all compaction algorithm, realised
 * as classes.
 */

public interface CompactionAlgorithm {

  /**
   * Writes the computed positions into nodeCoords, from the two constraint graphs and the shape.
   */
  public void compact( ConstraintGraph vConstraint, ConstraintGraph hConstraint,
		       ExtendedQOS qos, NodeMap nodeCoords );

}
