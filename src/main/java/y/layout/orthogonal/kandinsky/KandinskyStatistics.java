package y.layout.orthogonal.kandinsky;

/**
 * What the last run of {@link Kandinsky} measured, summed over the connected
 * components of the graph: the crossings the planarization made, the bends of
 * the orthogonal shape and of the final drawing, and the time of each phase in
 * milliseconds.
 */
public class KandinskyStatistics
{
  /**
   * Package-private. The counts have getters; the times show only through toString.
   */
  int components;
  int crossings;
  int shapeBends;
  int bends;
  long embedTime;
  long shapeTime;
  long compactionInitTime;
  long separationTime;
  long compactionTime;
  long postprocessingTime;
  long totalTime;

  /** The number of connected components laid out. */
  public int getComponents()
  {
    return components;
  }

  /** The number of edge crossings: the crossing nodes of the planarization. */
  public int getCrossings()
  {
    return crossings;
  }

  /** The number of bends of the orthogonal shape, before the compaction. */
  public int getShapeBends()
  {
    return shapeBends;
  }

  /**
   * The number of bends in the drawing: those of the shape plus those made to
   * lead an edge from the box of its node to the node's border.
   */
  public int getBends()
  {
    return bends;
  }

  public String toString()
  {
    // Compaction is printed as the sum of its four phases: init 2, separation 3, main 10 and post
    // 1 print as compaction 16. Total is printed as stored, not summed.
    return "components: " + components + ", crossings: " + crossings + ", bends: " + bends
        + " (shape " + shapeBends + "), time [ms]: embedding " + embedTime + ", shape " + shapeTime
        + ", compaction " + (compactionInitTime + separationTime + compactionTime + postprocessingTime)
        + " (init " + compactionInitTime + ", separation " + separationTime + ", main " + compactionTime
        + ", post " + postprocessingTime + "), total " + totalTime;
  }
}
