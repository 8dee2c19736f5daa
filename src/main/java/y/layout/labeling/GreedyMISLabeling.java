package y.layout.labeling;

import java.util.Comparator;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.D;

/**
 * The <b>GreedyMISLabeling</b> computes
 * an approximative solution of the Independent Set problem.
 *
 * @see MISLabelingAlgorithm#label
 */
public class GreedyMISLabeling extends MISLabelingAlgorithm
{
  /**
   * The member map holds one of the three shared marker objects per conflict node, and it is
   * compared by identity. It is disposed at the end of each solve.
   */
  private NodeMap member;
  private NodeMap profit;
  private static Object unproc = new Object();
  private static Object inMIS = new Object();
  private static Object outMIS = new Object();
	private boolean[] selected;

/**
 * Computes a solution for the Independent Set Problem.
 * @return the list of nodes in the conflict graph which form an estimation of the maximum independent set. 
 */
  protected NodeList solveMIS(Label[] labels)
  {
    D.bug(this, "Greedy mis !");
    profit = assignProfit();
    //----------
    //Sort Nodes by Profit
    NodeList sortedNodes = new NodeList();
    NodeCursor nc = conflictGraph.nodes();
    while (nc.ok())
    {
      sortedNodes.add(nc.node());
      nc.next();
    }
    // Candidates of already placed labels come first and the rest follow by falling profit, so the
    // greedy pass favours them.
    sortedNodes.sort(new NodeComparator(labels));
    //-----------
    NodeList mis = new NodeList();
		
		selected = new boolean[labels.length];
		for(int i = 0; i < labels.length; i++)
			selected[i] = false;
		
    member = conflictGraph.createNodeMap();
    NodeCursor nodes = sortedNodes.nodes();
    while (nodes.ok())
    {
      member.set(nodes.node(), unproc);
      nodes.next();
    }
    //----------
    //Compute Greedy-Solution:
    nodes = sortedNodes.nodes();
    while (nodes.ok())
    {
      Node currentNode = nodes.node();
      // The selected array is indexed by label, not by node, so at most one candidate per label
      // enters the set.
      if ((member.get(currentNode) == unproc) && (!selected[nodesToID.getInt(currentNode)]))
      {
        member.set(currentNode, inMIS);
				mis.add(currentNode);
      	selected[nodesToID.getInt(currentNode)] = true;
        NodeCursor nc2 = currentNode.neighbors();
        while (nc2.ok())
        {
          Node neighbor = nc2.node();
          // Every neighbour overlaps the chosen candidate, so it is marked out and skipped later.
          // The sorted order therefore decides which of two overlapping candidates wins.
          member.set(neighbor, outMIS);
          nc2.next();
        }
      }
      nodes.next();
    }
    conflictGraph.disposeNodeMap(member);
    return mis;
  }
 /**
  * Comparator for sorting the nodes in the conflict graph according to there profit.
  *
  * @see AbstractLabelingAlgorithm#getProfit(y.layout.LabelCandidate lc)
  * @see #solveMIS
  */
  class NodeComparator implements Comparator
  {
    Label[] labels;
    
    NodeComparator(Label[] labels)
    {
      this.labels = labels;
    }
    
    /**
     * Placed before unplaced. Two placed nodes compare equal whatever their profit. Unplaced nodes
     * sort by descending profit: profits 0.8 and 0.5 give -1, so 0.8 comes first.
     */
    public int compare(Object a, Object b)
    {
      Node n1 = (Node) a;
      Node n2 = (Node) b;
      boolean a1 = (labels[nodesToID.getInt(n1)]).isPlaced();
      boolean a2 = (labels[nodesToID.getInt(n2)]).isPlaced();
      if (a1 && a2)
        return 0;
      else if (a1)
        return -1;
      else if (a2)
        return 1;
      else
      {
        if (profit.getDouble(n1) < profit.getDouble(n2))
        {
          return 1;
        }
        else if (profit.getDouble(n2) < profit.getDouble(n1))
        {
          return -1;
        } 
        else 
          return 0;
      }
    }
    
    public boolean equals(Object o)
    {
      return false;
    }
  }
}
