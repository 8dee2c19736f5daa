package y.layout.orthogonal.compaction;

/**
 * Strategy that decides how segments get separated in the constraint graphs.
 */
public interface SeparationHeuristic {
  
  /**
   * Performs the separation for the given QOS.
   * @param qos the QOS to handle
   * @param graph1 the first constraint graph
   * @param graph2 the second constraint graph
   */
  public void separate(ExtendedQOS qos, ConstraintGraph graph1, ConstraintGraph graph2);

}
