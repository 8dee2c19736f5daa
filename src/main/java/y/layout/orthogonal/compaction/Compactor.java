/*
 * Drives one compaction run over the shape held by an ExtendedQOS. It builds a vertical and a
 * horizontal ConstraintGraph, lets an optional SeparationHeuristic add constraints to them, then
 * passes both graphs and the coordinate NodeMap to the configured CompactionAlgorithm. Unless the
 * mode is POST_VIS_NONE, a OneDimensionalCompaction pass then runs on the same graphs and map with
 * that mode as its optimizer. setShape and setCompactionAlgorithm must be called before compact,
 * because both fields are used without a null check.
 */
package y.layout.orthogonal.compaction;

import y.base.NodeMap;
import y.util.D;
import y.util.Timer;

/**
 * A simple compaction procedure. Absolute positions for all
 * inner vertices are computed according to a given
 * Separation Heuristic and Compaction Algorithm.
 */

public class Compactor {

  /**
   * These are the values for setVisibilityPostprocessing, and they are forwarded unchanged to
   * OneDimensionalCompaction.setOptimizer.
   */
  public static final int POST_VIS_PATH = 0;
  public static final int POST_VIS_FLOW = 1;
  public static final int POST_VIS_NONE = 2;

  private ExtendedQOS qos;
  private SeparationHeuristic heuristic;
  private CompactionAlgorithm compAlg;
  private int visibilityPostProc;

  private int initTimer;
  private int heurTimer;
  private int mainTimer;
  private int postTimer;

  /**
   * Post-processing is off by default. A skipped phase does not reset its timer, so heurTimer or
   * postTimer can keep a value from an earlier run.
   */
  public Compactor() {
    visibilityPostProc = POST_VIS_NONE;
    initTimer = 0;
    heurTimer = 0;
    mainTimer = 0;
    postTimer = 0;
  }

  public void setShape( ExtendedQOS qos ) {
    this.qos = qos;
  }

  public void setCompactionAlgorithm( CompactionAlgorithm compAlg ) {
    this.compAlg = compAlg;
  }

  public void setSeparationHeuristic( SeparationHeuristic heuristic ) {
    this.heuristic = heuristic;
  }

  public void setVisibilityPostprocessing( int postprocessingType ) {

    this.visibilityPostProc = postprocessingType;
  }

  public int getVisibilityPostprocessing() {

    return this.visibilityPostProc;
  }

  public void compact( NodeMap nodeCoords ) {
    D.bug( this, 1, "---->> Entering Simple Compactor:" );
    Timer timer = new Timer();
    D.bug( this, 1, "-->> Start Compaction process:" );
    D.bug( this, 1, "Properties of simplified graph:" );
    D.bug( this, 1, "---> Number of nodes: "
	   + qos.getGraph().nodeCount() );
    D.bug( this, 1, "---> Number of edges: "
	   + qos.getGraph().edgeCount() );
    D.bug( this, 1, "---> Number of faces: "
	   + qos.faceCount() );
    D.bug( this, 3, "-->> Init Vertical Constraint Graph" );
    ConstraintGraph vConstraint =
        new ConstraintGraph( ConstraintGraph.VERTICAL, qos );
    D.bug( this, 3, "-->> Init Horizontal Constraint Graph" );
    ConstraintGraph hConstraint =
        new ConstraintGraph( ConstraintGraph.HORIZONTAL, qos );
    // The timer is reset after each phase, so each field holds only that phase's elapsed time,
    // cast to int.
    this.initTimer = (int)timer.getElapsedTime();
    timer.reset();
    if( heuristic != null ) {
      D.bug( this, 1, "Using SeparationHeuristic" );
      heuristic.separate( qos, vConstraint, hConstraint );
       this.heurTimer = (int)timer.getElapsedTime();
       timer.reset();
    }
    compAlg.compact( vConstraint, hConstraint, qos, nodeCoords );
    this.mainTimer = (int)timer.getElapsedTime();
    timer.reset();
    
    // This pass runs after the main algorithm, so it starts from the coordinates that algorithm
    // left in nodeCoords.
    if( this.visibilityPostProc != POST_VIS_NONE ) {
        
        OneDimensionalCompaction compaction = new OneDimensionalCompaction();        
        compaction.setOptimizer(this.visibilityPostProc);
        compaction.compact(vConstraint,hConstraint,qos,nodeCoords);     
        this.postTimer = (int)timer.getElapsedTime();
    }            
    
  }

  public int getInitTimer() {
       return this.initTimer;
  }

  public int getHeurTimer() {
       return this.heurTimer;
  }

  public int getMainTimer() {
       return this.mainTimer;
  }

  public int getPostTimer() {
       return this.postTimer;
  }

}
