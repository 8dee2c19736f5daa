package y.layout.organic;

import java.awt.Point;

import y.algo.AlgorithmAbortedException;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.util.D;
import y.util.Timer;
import y.util.YRandom;

/**
 * Places the nodes in the graph by simulating physical forces.
 * The strength of a physical force depends on the graph structure and the node sizes.
 * The graph appearance is improved iteratively until the system reaches a stable state.
 * The algorithm uses a spring-embedder algorithm with a so-called simulated annealing technique
 * to control the changes in the layout.
 * <br>
 * All intermediate x,y values are computed using integers.
 */
public class OrganicLayouter extends CanonicMultiStageLayouter {

  /**
   * Public key constant; nothing in this class reads it.
   */
  public static final Object SPHERE_OF_ACTION_NODES = "SPHERE_OF_ACTION_NODES";

  /**
   * Identifies the mode in which the initial placement of the nodes
   * is chosen randomly.
   */
  public final static byte RANDOM = 0;

  /**
   * Identifies the mode in which the initial placement of the nodes
   * is chosen to focus around the origin. (default)
   */
  public final static byte ZERO = 1;

  /**
   * Identifies the mode in which the initial placement of the nodes
   * is not modified.
   */
  public final static byte AS_IS = 2;

  /**
   * ZERO starts every node at the origin; setSphereOfAction switches this to AS_IS for any mode
   * other than ALL.
   */
  byte initialPlacement = ZERO;
  /**
   * Identifies the mode to arrange all nodes.
   */
  public final static byte ALL = 0;

  /**
   * Identifies the mode to arrange mainly selected nodes.
   */
  public final static byte MAINLY_SELECTION = 1;

  /**
   * Identifies the mode to arrange only the selected nodes.
   */
  public final static byte ONLY_SELECTION = 2;

  byte sphereOfAction = ALL;
  /** Defines the initial value for the annealing phase start graph energy. */
  static final double START_TEMPERATURE = 2;
  /** Defines the maximal temperature a node may attain. */
  static final double MAX_TEMPERATURE = 1.5;
  /** Defines the final graph energy after annealing. */
  static final double FINAL_TEMPERATURE = 0.02;
  /** Defines a shaking factor for the local forces. */
  static final double SHAKE_FACTOR = 0.3;
  /** Defines a torque regulation force. */
  static final double ROTATION_FACTOR = 0.9;
  /** Defines a oscillation regulation force. */
  static final double OSCILLATION_FACTOR = 0.4;
  /** Defines maximal spring force without region correction. */
  static final int MAX_ATTRACTION = 1 << 20;

  /** Defines the preferred edge lengths. */
  int preferredEdgeLength = 80;
  /**
   * Derived in doLayoutCore as preferredEdgeLength squared, e.g. 80 gives 6400; it is the
   * numerator of the repulsion term in calcImpulse.
   */
  int preferredEdgeLengthSquare;
  /** Defines the actual graph energy, the sum of all energy. */
  double graphTemperature;
  /** Defines the center of the whole area occupied. */
  Point graphCenter;
  /** Defines the maximum temperature to be assigned to a node. */
  int maxTemperature;
  /** Scales the maximum number of iterations. */
  double iterationFactor = 3;

  /**
   * Indicates whether smallest distance is computed by using node sizes (<code>true</code>)
   * or node centers(<code>false</code>).
   */
  boolean obeyNodeSize = true;

  LayoutGraph graph;
  /**
   * Indexed by node index, so node indices must run 0..nodeCount-1 without gaps.
   */
  NodeInfo[] nodeInfo;
  int nodeCount;
  /**
   * Same NodeInfo objects as nodeInfo, but in an order that nextNodeInfo keeps shuffling.
   */
  NodeInfo[] randomOrder;

  YRandom random;

  /** Defines the maximum number of milliseconds to calculate the layout. */
  long maxDuration = 30 * 1000;

  /** Indicates whether the layout calculation is animated (true) or not (false). */
  boolean animateLayoutProcess = false;
  /** Defines the strength of the gravity force. */
  double gravityFactor = 0.1;

  private Timer timer;

  /**
   * Creates a new instance of <code>OrganicLayouter</code> with default settings.
   */
  public OrganicLayouter() {
  }

  /** Holds information about edge length for fast access */
  int[] eLengthSqr;

  /** Indicates whether the tree beautifier should be included in the layout process or not. */
  private boolean activateTreeBeautifier = false;

  /** Indicates whether the layout calculation should be computed deterministic or not. */
  private boolean activateDeterministicMode = false;


  /**
   * Sets whether the layout calculation of this layout algorithm should be deterministic.
   * Determinism is achieved by using a constant-seeded random number generator.
   */
  public void setActivateDeterministicMode(boolean activateDeterministicMode) {
    this.activateDeterministicMode = activateDeterministicMode;
  }

  /**
   * Returns whether the layout calculation of this layout algorithm is deterministic.
   * @see #setActivateDeterministicMode
   */
  public boolean getActivateDeterministicMode() {
    return activateDeterministicMode;
  }

  /**
   * Sets whether the postprocessing step for improving the results for trees is actives or not.
   * Default is <code>false</code> .
   */
  public void setActivateTreeBeautifier(boolean activateTreeBeautifier) {
    this.activateTreeBeautifier = activateTreeBeautifier;
  }

  /**
   * Returns whether the postprocessing step for improving the results for trees is actives or not.
   * @see #setActivateTreeBeautifier
   */
  public boolean getActivateTreeBeautifier() {
    return activateTreeBeautifier;
  }

  /**
   * Sets the strength of the gravity force.
   * The default value is 0.1.
   */
  public void setGravityFactor(double gravityFactor) {
    this.gravityFactor = gravityFactor;
  }

  /**
   * Returns the strength of the gravity force.
   * @see #setGravityFactor
   */
  public double getGravityFactor() {
    return gravityFactor;
  }

  /**
   * Sets the mode to arrange all nodes, mainly
   * the selected nodes or only the selected nodes.
   * The default value is <code>ALL</code>.
   * @param sphereOfAction one of the constants <code>ALL</code>,
   * <code>MAINLY_SELECTION</code>, or <code>ONLY_SELECTION</code>.
   */
  public void setSphereOfAction(byte sphereOfAction) {
    // A later call to setInitialPlacement overrides the AS_IS set here. Switching back to ALL does
    // not restore the previous placement.
    this.sphereOfAction = sphereOfAction;
    if (this.sphereOfAction != OrganicLayouter.ALL) {
      this.setInitialPlacement(OrganicLayouter.AS_IS);
    }
  }

  /**
   * Gets the mode which describes how the layouter
   * arranges nodes.
   * @return <code>ALL</code>, <code>MAINLY_SELECTION</code>,
   * or <code>ONLY_SELECTION</code>.
   */
  public byte getSphereOfAction() {
    return sphereOfAction;
  }

  /**
   * Sets a property that indicates how the initial
   * placement of nodes should be chosen.
   * @param initialPlacement one of the constants RANDOM, ZERO, or AS_IS
   * @see #RANDOM
   * @see #ZERO
   * @see #AS_IS
   */
  public void setInitialPlacement(byte initialPlacement) {
    this.initialPlacement = initialPlacement;
  }

  /**
   * Returns the property that indicates how the initial
   * placement of nodes should be chosen.
   * @return one of the constants RANDOM, ZERO, or AS_IS
   * @see #RANDOM
   * @see #ZERO
   * @see #AS_IS
   * @see #setInitialPlacement(byte)
   */
  public byte getInitialPlacement() {
    return initialPlacement;
  }

  /**
   * Sets the maximum time to calculate the layout.
   * The default value is 30000ms.
   * @param maxDuration in milliseconds
   */
  public void setMaximumDuration(long maxDuration) {
    this.maxDuration = maxDuration;
  }

  /**
   * Returns the maximum time to calculate the layout.
   * @return the time in milliseconds
   * @see #setMaximumDuration
   */
  public long getMaximumDuration() {
    return maxDuration;
  }

  /**
   * Defines the factor of iterations. The default value is 3.
   * A higher number implies more iterations, more time, and potentially better layout quality.
   */
  public void setIterationFactor(double iterationFactor) {
    this.iterationFactor = iterationFactor;
  }

  /**
   * Returns the factor of iterations.
   * @see #setIterationFactor
   */
  public double getIterationFactor() {
    return iterationFactor;
  }

  /**
   * Defines the general length of an edge.
   * The default value is 80.
   */
  public void setPreferredEdgeLength(int preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  /**
   * Returns the general preferred length of an edge.
   * @see #setPreferredEdgeLength
   */
  public int getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  /**
   * Indicates whether to consider the real size of the nodes
   * when calculating the preferred length of an edge.
   * The default value is <code>true</code>.
   */
  public void setObeyNodeSize(boolean obeyNodeSize) {
    this.obeyNodeSize = obeyNodeSize;
  }

  /**
   * Returns whether the real node size is considered
   * when calculating the preferred length of an edge.
   * @see #setObeyNodeSize
   */
  public boolean getObeyNodeSize() {
    return obeyNodeSize;
  }

  /**
   * Determines if this layouter can be applied to the passed <code>graph</code>.
   * This implementation always returns <code>true</code>.
   * @param graph the graph to be examined for applicability
   * @return <code>true</code>
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  /**
   * Calculates the organic layout of the given graph.
   * @param graph the <code>LayoutGraph</code> to be laid out
   */
  public void doLayoutCore(LayoutGraph graph) {

    //check for the trees
	this.graph = graph;
	// Preprocessing hides every non-root tree node and enlarges each tree root to its tree's
	// bounding box. The core loop below therefore sees only the core graph plus those roots.
	TreeSupport treeSupport = new TreeSupport(graph);
	if(this.getActivateTreeBeautifier()){
	    treeSupport.preProcess();
	}
	
	if (graph == null)
	  return;
    
	this.timer = new Timer();

	//set up the nodeinfo array
	this.nodeCount = graph.nodeCount();
	// Returning here also prevents division by nodeCount in calcImpulse and modulo by
	// nodeInfo.length in the main loop.
	if (this.nodeCount == 0)
	  return;
    
	this.preferredEdgeLengthSquare = square(this.preferredEdgeLength);
	this.nodeInfo = new NodeInfo[this.nodeCount];
	this.randomOrder = new NodeInfo[this.nodeCount];
	this.graphTemperature = 0.0;
	this.graphCenter = new Point(0, 0);
	// With the default length 80 this cap is 120.
	this.maxTemperature = (int) (OrganicLayouter.MAX_TEMPERATURE * this.preferredEdgeLength);

	if (getActivateDeterministicMode()) {
	  //constant seed
	  this.random = new YRandom(666);
	}
	else {
	  this.random = new YRandom();
	}

	// Start heat is 2 * 80 = 160 by default. Heat is the step length a node moves on its next
	// visit.
	int temp = (int) (OrganicLayouter.START_TEMPERATURE * this.preferredEdgeLength);
	int tempSmall = temp;

    // Read in every mode other than ALL, so such modes need this data provider on the graph.
    DataProvider selectedNodesDP = graph.getDataProvider(Layouter.SELECTED_NODES);

    //reset layout of paths
      switch (getSphereOfAction()) {
      case ALL:
        LayoutTool.resetPaths(graph);
        break;
      case MAINLY_SELECTION:
        {
          LayoutTool.resetPaths(graph);
          // Unselected nodes get heat (int) ln(160) = 5, so they move only slightly.
          tempSmall = (int) Math.log(temp);
        }
        break;
      case ONLY_SELECTION:
        {
          //reset only the selected paths
          for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (selectedNodesDP.getBool(e.source()) &&
                selectedNodesDP.getBool(e.target()))
              LayoutTool.resetPath(graph, e);
          }
          // Zero heat makes moveNode scale the step of unselected nodes to zero, so they never
          // move.
          tempSmall = 0;
        }

      }

	for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
	  Node v = nc.node();
	  NodeInfo ni;
	    // In ALL mode the short-circuit skips the data provider, so it may be absent.
	    if ( (getSphereOfAction() == OrganicLayouter.ALL) ||
	        selectedNodesDP.getBool(v) )
	        ni = new NodeInfo(v, temp); //use big temp for this node
	    else
	        ni = new NodeInfo(v, tempSmall);
      //use small temp for nodes outside the sphere of action
	  this.graphTemperature += square(ni.heat);
	  // graphCenter holds the sum of all positions, not their mean. calcImpulse divides it by
	  // nodeCount.
	  this.graphCenter.translate(ni.x, ni.y);
	  this.randomOrder[v.index()] = this.nodeInfo[v.index()] = ni;
	}

	// re-initialize edges length array
	this.eLengthSqr = new int[graph.edgeCount()];
	int k = 0;
	for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), k++) {
	  Edge e = ec.edge();
	  int eLength = this.calcPreferredEdgeLength(e);
	  // Stored squared for the spring term. With obeyNodeSize and two 40x40 nodes this is 80 + 20
	  // + 20 = 100, stored as 10000.
	  eLengthSqr[e.index()] = eLength * eLength;
	}

	//if smart initial placement is selected, I have to initialize positions:
     if (this.getSphereOfAction() != ALL)  {
          // Runs after all NodeInfos exist, so unselected nodes already hold their AS_IS positions
          // to average from.
          chooseSmartInitialPlacement();
     }

    Point j = new Point();
	// Quadratic in node count: 100 nodes with factor 3 give 30000 iterations, i.e. 300 visits per
	// node.
	int maxIterations = (int) (this.iterationFactor * square(this.nodeCount));
	// The loop runs while any heat remains. Heat floors at 2 once moveNode updates it, so usually
	// the iteration cap or the time limit ends the loop.
	double goodTemperature = 0.0;

    // perform the iteration
    for (int iteration = 0; (this.graphTemperature > goodTemperature) && (iteration < maxIterations); iteration++) {
      // get a undisturbed node
      NodeInfo ni = this.nextNodeInfo(iteration);
      // Checked once per round of nodeCount iterations, when every node has been visited once.
      if (iteration % this.nodeInfo.length == 0) {
        D.bug(this, "graph temperature: "+this.graphTemperature+"  iteration: "+iteration);
        // check for maximum duration
        if (this.timer.getElapsedTime() > this.maxDuration) {
          D.bug(this, "ALERT: layout TIME elapsed");
          // The current node is still moved, then the loop exits on the next condition check.
          iteration = maxIterations;
        }

        // If this aborts, the coordinates computed so far are not written back to the graph.
        AlgorithmAbortedException.check();
      }
      // j is reused; calcImpulse overwrites it with setLocation before adding forces.
      this.calcImpulse(ni, j);

      this.moveNode(ni, j);
    }

    //write calulated coords back to graph
    this.writeCoordsBackToGraph();

	if(this.getActivateTreeBeautifier()){
	    treeSupport.postProcess();
	}
  }

  /**
   * Places the selected nodes at the arithmetic middle of their unselected or already placed neighbors.
   */
  void chooseSmartInitialPlacement() {
    // Breadth-first walk over the selected nodes. Each one takes the mean position of its
    // unselected or already placed neighbours.
    YList workingQueue = new YList();
    NodeMap markerMap = graph.createNodeMap();
    Object QUEUED = new Object();
    Object PLACED = new Object();

    DataProvider selectedNodesDP = graph.getDataProvider(Layouter.SELECTED_NODES);

    //fill the queue with the selected neighbors of the selected nodes
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (selectedNodesDP.getBool(v))
          for (NodeCursor nc2 = v.neighbors(); nc2.ok(); nc2.next()) {
              Node w = nc2.node();
              if (!selectedNodesDP.getBool(w))
                continue;
              Object state = markerMap.get(w);
              if (state == null) { //node w neither in the queue nor processed
                markerMap.set(w, QUEUED);
                workingQueue.addLast(w);
              }
          }
    }

    //iterate until the array list is empty
      while (!workingQueue.isEmpty()) {
        Node v = (Node)workingQueue.pop();
        //calc position by using arithmetic middle of the neighbors
          int nCount = 0; //neighbor count
          int newX = 0; // summ of neighbor's coordinates
          int newY = 0;

          for (NodeCursor nc2 = v.neighbors(); nc2.ok(); nc2.next()) {
              Node w = nc2.node();
              Object state = markerMap.get(w);
              if (state == null && selectedNodesDP.getBool(w)) { //node w neither in the queue nor processed
                markerMap.set(w, QUEUED);
                workingQueue.addLast(w);
              }
              // Queued but unplaced selected neighbours are left out, so only positions that are
              // final or fixed feed the mean.
              if (!selectedNodesDP.getBool(w) || state == PLACED) {
                newX+= nodeInfo[w.index()].x;
                newY+= nodeInfo[w.index()].y;
                nCount++;
              }
          }
        // A node with no such neighbour keeps its current position.
        if (nCount > 0) {
          nodeInfo[v.index()].x = newX/nCount;
          nodeInfo[v.index()].y = newY/nCount;
        }
        markerMap.set(v, PLACED);
      }
  }

  /**
   * Sampling without replacement within each round of nodeCount iterations, so every node is
   * visited exactly once per round. With 4 nodes, rest runs 4, 3, 2, 1 and then 4 again. Each pick
   * is swapped behind the remaining range.
   */
  NodeInfo nextNodeInfo(int actIteration) {
    int rest = this.nodeInfo.length - (actIteration % this.nodeInfo.length);
    int j = this.random.nextInt(rest);
    NodeInfo tau = this.randomOrder[j];
    this.randomOrder[j] = this.randomOrder[rest - 1];
    this.randomOrder[rest - 1] = tau;
    return tau;
  }

  /**
   * Calculates the impulsive force of the physical simulation to the given node.
   *
   * @param ni the NodeInfo of the node
   * @param j the point that returns the impulse
   */
  protected void calcImpulse(NodeInfo ni, Point j) {
    // set shaking force
    int cap = (int) (OrganicLayouter.SHAKE_FACTOR * this.preferredEdgeLength);

    // Random shaking of up to about 24 per axis at the default length. With ZERO placement this is
    // what first separates nodes sitting on the same point.
    j.setLocation(this.random.nextInt( -cap, cap), this.random.nextInt( -cap, cap));

    // Gravity pulls toward the mean position, scaled by mass, so high-degree nodes are pulled
    // harder.
    j.translate( (int) ( (this.graphCenter.x / this.nodeCount - ni.x) * ni.mass * this.gravityFactor),
                (int) ( (this.graphCenter.y / this.nodeCount - ni.y) * ni.mass * this.gravityFactor));

    // set local forces, this is the contribution of the node to the force field
    int centerx, centery;

    for (int i = 0; i < this.nodeCount; i++) {
      NodeInfo nio = this.nodeInfo[i];
      centerx = ni.x - nio.x;
      centery = ni.y - nio.y;
      int quad = centerx * centerx + centery * centery;
      // Skips the node itself and any node at the same position, which avoids division by zero.
      // The push has magnitude L²/d, e.g. 80 at distance 80 with L = 80.
      if (quad != 0) {
        j.translate(centerx * this.preferredEdgeLengthSquare / quad, centery * this.preferredEdgeLengthSquare / quad);
      }
    }

    // Add spring forces.
    for (EdgeCursor ec = ni.owner.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int normalLength = this.eLengthSqr[e.index()];

      Node n = e.opposite(ni.owner);
      NodeInfo nio = this.nodeInfo[n.index()];
      centerx = ni.x - nio.x;
      centery = ni.y - nio.y;
      // Spring pull has magnitude d³/(mass·len²). At d = len with mass 1 it equals len, balancing
      // the repulsion at the preferred length. The cap bounds the later product centerx * quad.
      int quad = Math.min( (centerx * centerx + centery * centery) / ni.mass, OrganicLayouter.MAX_ATTRACTION);
      j.translate( -centerx * quad / normalLength, -centery * quad / normalLength);
    }
  }

  /**
   * Moves the node according to the given impulsive force.
   *
   * @param ni the NodeInfo of the actual node
   * @param j the impulsive force
   */
  protected void moveNode(NodeInfo ni, Point j) {

    int maxim;
    int heat;
    int euclidianDistance;

    if (j.x != 0 || j.y != 0) {

      // Components of 2^15 or more are divided down to below about 2^15. This keeps j.x * j.x and
      // j.x * heat inside int range. For example j = (100000, 0) gives maxim 6 and j becomes
      // (16666, 0).
      maxim = Math.max(Math.abs(j.x), Math.abs(j.y)) >> 14;
      if (maxim > 1) {
        j.x/= maxim;
        j.y/= maxim;
      }
      heat = ni.heat;
      // Never zero here, because j has a nonzero component. The step is rescaled to length heat,
      // e.g. j = (3,4) with heat 160 gives (96,128).
      euclidianDistance = (int) Math.sqrt(j.x * j.x + j.y * j.y);
      j.x = j.x * heat / euclidianDistance;
      j.y = j.y * heat / euclidianDistance;

      ni.x+= j.x;
      ni.y+= j.y;

      // Keeps the position sum in step with the move instead of recomputing it.
      this.graphCenter.x+= j.x;
      this.graphCenter.y+= j.y;

      // Uses the previous step (ix, iy). This is zero on a node's first visit or after a zero
      // step, which leaves the heat unchanged.
      euclidianDistance = heat * (int) Math.sqrt(ni.ix * ni.ix + ni.iy * ni.iy);

      if (euclidianDistance != 0) {
        // graphTemperature stays the sum of squared heats by removing the old square and adding
        // the new one.
        this.graphTemperature-= heat * heat;
        // The term is heat times the cosine between this step and the previous one. Moving on in
        // the same direction raises heat by up to 40%; reversing lowers it by up to 40%. The
        // result is capped at maxTemperature.
        heat = Math.min( (int) (heat + OrganicLayouter.OSCILLATION_FACTOR * heat * (j.x * ni.ix + j.y * ni.iy) / euclidianDistance),
                      this.maxTemperature);

        // Adds 0.9 times the sine of the turn angle. The compound assignment to the int field
        // truncates the sum toward zero.
        ni.direction += OrganicLayouter.ROTATION_FACTOR * (j.x * ni.iy - j.y * ni.ix) / euclidianDistance;

        // Heat never falls below 2 here.
        heat = Math.max(heat - heat * Math.abs(ni.direction) / this.nodeInfo.length, 2);
        this.graphTemperature+= heat * heat;
        ni.heat = heat;
      }
    }

    // Saved as the previous step for the oscillation and rotation terms on the node's next visit.
    ni.ix = j.x;
    ni.iy = j.y;
  }

  /**
   * Releases the node information held by this layout algorithm.
   */
  public void dispose() {
    // doLayoutCore rebuilds both arrays, so the layouter can be reused after this call.
    this.nodeInfo = null;
    this.randomOrder = null;
  }

  /**
   * Stores all calculated coords into the graph.
   */
  void writeCoordsBackToGraph() {
      for (int i = 0; i < this.nodeInfo.length; ++i) {
        // Integer simulation coordinates become node centers.
        graph.setCenter(this.nodeInfo[i].owner, new YPoint(this.nodeInfo[i].x,this.nodeInfo[i].y));
      }
  }

  /**
   * Returns the square of a number.
   * @param value a number
   * @return square of a pow(number, 2)
   */
  final static int square(int value) {
    // Overflows for absolute values above 46340.
    return value * value;
  }

  /**
   * Returns the square of a number.
   * @param value a number
   * @return square of a pow(number, 2)
   */
  final static double square(double value) {
    return value * value;
  }

  /**
   * Divides both components by a factor and returns the new Point.
   *
   * @param point a point
   * @param factor a number
   * @return a point with both components divided by the factor
   */
  final static Point div(Point point, int factor) {
    // Integer division truncates toward zero; a factor of 0 throws ArithmeticException.
    return new Point(point.x / factor, point.y / factor);
  }

  /**
   * Calculates the preferred length of the given edge.
   * If <code>obeyNodeSize</code> or the tree beautifier is active, a quarter of the
   * sum of width and height of both end nodes is added to the preferred edge length.
   * @param e Edge  that connects two nodes.
   */
  private int calcPreferredEdgeLength(Edge e) {

      int sizeAddendum = 0;

      if (getObeyNodeSize() || getActivateTreeBeautifier()) {
        // use the space between the nodes if it's available.
        NodeLayout boxP = graph.getLayout(e.source());
        NodeLayout boxQ = graph.getLayout(e.target());

        // A quarter of width plus height per end node. A 40x20 node and a 60x20 node add 15 + 20 =
        // 35, giving 115 at the default length. Tree roots enlarged by TreeSupport therefore get
        // longer edges.
        sizeAddendum = (int) ( (boxP.getHeight() + boxP.getWidth()) / 4 + (boxQ.getHeight() + boxQ.getWidth()) / 4);
      }

      return preferredEdgeLength + sizeAddendum;

  }

  /**
   * Per-node simulation state in integer coordinates; ix and iy hold the last applied step.
   */
  class NodeInfo {
    public Node owner;

    public int ix;
    public int iy;

    public int direction;
    public int heat;
    public int mass;
    public int x;
    public int y;
    public int radius;

    /**
     * @param v Node for which this class holds the information
     * @param temp the initial temperature of the node
     */
    NodeInfo(Node v, int temp) {

      this.owner = v;
      this.heat = temp;
      // Integer division: degree 0-2 gives mass 1 and degree 3-5 gives mass 2. Mass strengthens
      // gravity and weakens springs.
      this.mass = 1 + v.degree() / 3;

      // this is for a graph of balls
      this.radius = (int) Math.sqrt(square(graph.getSize(v).getWidth() / 2) +
                                    square(graph.getSize(v).getHeight()));
      switch (OrganicLayouter.this.getInitialPlacement()) {
        case OrganicLayouter.RANDOM: {
          // Square of side L·floor(sqrt(n)), e.g. 80 * 3 = 240 for 10 nodes.
          int size = OrganicLayouter.this.getPreferredEdgeLength() * (int) Math.sqrt(OrganicLayouter.this.nodeCount);
          this.x = OrganicLayouter.this.random.nextInt(size);
          this.y = OrganicLayouter.this.random.nextInt(size);
        }
        break;
        case OrganicLayouter.ZERO: {
          //init with the origin

          this.x = 0;
          this.y = 0;
        }
        break;
        //default mode is :
        //the initial placement is taken from the graph
        default: {
            // AS_IS truncates the current center to int.
            this.x = (int) graph.getCenter(v).getX();
            this.y = (int) graph.getCenter(v).getY();
        }
      }
    }

    /**
     * Returns a string representation of the
     * object. In general, the <code>toString</code> method returns a
     * string that "textually represents" this object. The result
     * should be a concise but informative representation that is easy
     * for a person to read.
     * It is recommended that all subclasses override this method.
     * @return  a String representation of the object.
     */
    public String toString() {
      return (owner + "\nheat: " + heat + " mass: " + mass + " node location: " + new Point(x, y) +
              " old impulse: " + new Point(ix, iy));
    }
  }
}
