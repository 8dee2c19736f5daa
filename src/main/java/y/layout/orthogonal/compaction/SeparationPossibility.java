package y.layout.orthogonal.compaction;

/**
 * A <code>SeparationPossibility</code> pairs an inferior and a superior segment
 * which have not yet an edge between them, together with the constraint graph
 * that contains them.
 */
public class SeparationPossibility {
  //inferior and superior Segment
  private Segment inferiorSegment;
  //inferior and superior Segment
  private Segment superiorSegment;
  //reference to the corresponding graph that contains the segments
  private ConstraintGraph graph;
  
  /**
   * Constructs a <code>SeparationPossibility</code> like an edge from the
   * inferior Segment to the superior Segment in <code>graph</code>.
   */
  public SeparationPossibility(Segment inferiorSegment,
		  Segment superiorSegment, 
		  ConstraintGraph graph)
  {
    this.inferiorSegment = inferiorSegment;
    this.superiorSegment = superiorSegment;
    this.graph = graph;
  }
  
  /**
   * Separates the inferior from the superior segment in the
   * corresponding {@link ConstraintGraph}.
   */
  public void separate() {
    // The argument order carries the direction, from the inferior to the superior segment.
    graph.separate(inferiorSegment,superiorSegment);
    
  }
  
  /**
   * This method determines if the inferior Segment is horizontal.
   */
  public boolean isHorizontal() {
    // Only the inferior segment's type is consulted.
    return inferiorSegment.isHorizontal();
  }
  
  /**
   * @return the inferior Segment
   */
  public Segment getInfSegment(){
    return inferiorSegment;
  }
  
  /**
   * @return the superior Segment
   */
  public Segment getSupSegment(){
    return superiorSegment;
  }
  
	/**
	 * Prints the inferior segment, <code> -> </code> and the superior segment
	 */
  public String toString() {
    String result = new String();
    // Uses Segment.toString on both sides, for example "a-b -> c-d".
    result += inferiorSegment + " -> " + superiorSegment;
    return result;
  }
  
  
  
}
