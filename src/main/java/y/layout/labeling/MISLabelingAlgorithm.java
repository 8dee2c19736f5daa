package y.layout.labeling;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.PlaneObject;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.GraphLayout;
import y.layout.LabelCandidate;
import y.layout.LayoutGraph;
import y.util.D;
import y.util.Timer;

/**
 * A <b>MISLabelingAlgorithm</b> solves a LabelingProblem in using the reduction of the problem to a
 * Maximum-Independent-Set problem. There are two 
 * major classes derived from this Algorithm: Greedy an Simulated Annealing.
 *
 * @see GreedyMISLabeling
 * @see SALabeling
 */
public abstract class MISLabelingAlgorithm extends AbstractLabelingAlgorithm
{
  protected Graph conflictGraph;
  protected NodeMap nodesToBoxes;
  protected NodeMap nodesToID;
	
	//flag show conflict graph as layout graph
	protected static boolean showGraph = false;

  /**
   * The conflict graph is built, solved and propagated, then cleared. The node maps refer to its
   * nodes, so nothing may use them after the clear.
   */
  protected void label(LayoutGraph g, Label[] labels) 
  {
    D.bug(this, "Labeling with MIS !");
    createConflictGraph(labels);
    D.bug(this, "Conflict Graph has " + conflictGraph.nodeCount() + " nodes !");
    D.bug(this, "Conflict Graph has " + conflictGraph.edgeCount() + " edges !");
    NodeList mis = solveMIS(labels);
    propagateSolution(labels, mis);
    conflictGraph.clear();
  }

  /**
   * Creates the conflict graph from the labels and all its candidates.
   */
  public void createConflictGraph(Label[] labels)
  {
    // A layout graph is needed only so node positions can be set. The cast below relies on this
    // choice.
    if (showGraph) conflictGraph = new DefaultLayoutGraph();
    else conflictGraph = new Graph();
    
    // nodesToBoxes maps each conflict node to its LabelCandidate. nodesToID maps it to the index
    // of its label in the labels array.
    nodesToBoxes = conflictGraph.createNodeMap();
    nodesToID =conflictGraph.createNodeMap();
	

    // Nodes must exist before edges, because the intersection pass wraps every existing node.
    createNodes(labels);
    createEdges();

	if(showGraph)
	{
		//positioning nodes for viewing conflict graph
		GraphLayout gl = (GraphLayout)conflictGraph;
		NodeCursor nc = conflictGraph.nodes();
		while(nc.ok())
		{
			Node n = nc.node();
			LabelCandidate lc = (LabelCandidate) nodesToBoxes.get(n);
				gl.getNodeLayout(n).setSize(3,3);
				gl.getNodeLayout(n).setLocation(lc.getLocation().getX(),lc.getLocation().getY());
			nc.next();
		}
	}
  	
  }
	
  /**
   * Computes a solution for the Independent Set Problem.
   * @return the list of nodes in the conflict graph which form an estimation of the maximum independent set. 
   */
  protected abstract NodeList solveMIS(Label[] labels);

  /**
   * After computing an IS propagate the solution.
   * @param IS the list of nodes in the conflict graph which form an estimation of the maximum independent set.
   * @see #label
   */
  public void propagateSolution(Label[] labels, NodeList IS)
  {
    NodeCursor nc = IS.nodes();

    while (nc.ok())
    {
      // The stored ID is the label's array index, so this yields the owning label.
      Label label = labels[nodesToID.getInt(nc.node())];
      LabelCandidate box = (LabelCandidate) nodesToBoxes.get(nc.node());
      box.propagate();
      label.setPlaced(true);
      nc.next();
    }

    // Labels that are still unplaced here, because none of their candidates was in the set, fall
    // back to the model default.
    for (int i = 0; i < labels.length; i++)
    {
      if (!labels[i].isPlaced()) labels[i].placeDefault();
    }
  }

  /**
   * Instantiates a node for all label candidates and inserts these nodes in the conflict graph.
   */
  protected void createNodes(Label[] labels)
  {
    
    for (int i = 0; i < labels.length; i++)
    {
      YList candidates = labels[i].getCandidates();
      // A label without a candidate list adds no nodes and ends up placed by default.
      if (candidates != null)
      {
        YCursor c = candidates.cursor();
        while (c.ok())
        {
          LabelCandidate lc = (LabelCandidate) c.current();
          Node n = conflictGraph.createNode();
          nodesToBoxes.set(n, lc);
          nodesToID.setInt(n, i);
          c.next();
        }
      }
    }
  }

  /**
   * Preparation for creating the edges in the conflict graph.
   */
  protected void createEdges()
  {
		Timer t= new Timer();
		D.bug(this,"create edges in conflict graph");
    intersectionSL();
		D.bug(this,"Time: " + t);
  }
 
	/**
	 * Implementation of Intersection-Handler.
	 * @see IntersectionHandler#checkIntersection
	 */
  class IHandler implements IntersectionAlgorithm.IntersectionHandler
  {
      /**
       * Every pair of intersecting candidate boxes becomes one conflict edge. This includes pairs
       * of candidates of the same label.
       */
      public void checkIntersection(Object o1, Object o2)
      {
        Node a = ((NodeBox) o1).getNode();
        Node b = ((NodeBox) o2).getNode();
        conflictGraph.createEdge(a, b);
      }
  }

	/**
	 * A <b>NodeBox</b> is a PlaneObject which represents a node in the intersection algorithm.
   */
  class NodeBox implements PlaneObject
  {
    Node node;
    NodeBox(Node node) 
    { 
      this.node = node; 
    }
    public YRectangle getBoundingBox() 
    { 
      // The box is read from the candidate on each call, not cached.
      return ((LabelCandidate) nodesToBoxes.get(node)).getBoundingBox();
    }
    Node getNode() 
    { 
      return node; 
    }
  }
	
  /**
   * Implementation of the intersection search for rectangles in the plane.
   * 
   * @see y.layout.LabelCandidate#getBoundingBox()
   * @see y.geom.IntersectionAlgorithm#intersect
   */
  protected void intersectionSL()
  {
    YList boxes = new YList();
    //build PlaneObjects
    NodeCursor nc = conflictGraph.nodes();
    while (nc.ok())
    {
      NodeBox nb = new NodeBox(nc.node());
      boxes.add(nb);
      nc.next();
    } 

    IntersectionAlgorithm intersect = new y.geom.IntersectionAlgorithm();
    IHandler ihandler = new IHandler();
    intersect.intersect(boxes, ihandler);

  }

  /**
   * Gives a profit value to all LabelCandidates stored as nodes in the conflict graph.
   * @return a NodeMap with an assigned profit-evaluation for all the nodes in the conflict graph.
   */
  protected NodeMap assignProfit()
  {
    NodeMap profit = conflictGraph.createNodeMap();
    NodeCursor nc = conflictGraph.nodes();
    while (nc.ok())
    {
      Node n0 = nc.node();
      LabelCandidate lc = (LabelCandidate) nodesToBoxes.get(n0);
      // The candidate's profit is reduced by its overlap penalty: profit 0.9 with penalty 0.3
      // gives 0.6.
      profit.setDouble(n0, getProfit(lc) - lc.getOverlappPenalty());
      nc.next();
    }
    return profit;
  }
	
}
