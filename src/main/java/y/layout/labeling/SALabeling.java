/*
 * Picks one candidate per label by simulated annealing over the conflict graph. createNodes
 * records each label's candidate nodes in nodeStore, and solveMIS starts from a random choice per
 * label and scores it with evaluate. iterate then runs rounds in which iterateFast swaps one
 * label's candidate at random and updates the objective incrementally. selected, currentSolution,
 * overlappCount and objValue are shared state that every swap and rollback must keep consistent.
 * Chosen candidates may still overlap in the returned list.
 */
package y.layout.labeling;

import java.util.Random;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LabelCandidate;
import y.util.D;

/**
 * The <b>SALabeling</b> computes
 * a solution of the Independent Set Problem using Simulated Annealing.
 *
 */
public class SALabeling extends MISLabelingAlgorithm
{
  /**
   * nodeStore[i] holds the conflict graph nodes for the candidates of label i, in candidate list
   * order.
   */
  private Node[][] nodeStore;
  /**
   * The chosen node for each label, or null when the label has no candidates.
   */
  private Node[] currentSolution;

  /**
   * overlappCount[i] counts the selected neighbours of the node chosen for label i.
   */
  private int[] overlappCount;

  /**
   * True for exactly the nodes currently stored in currentSolution.
   */
  private NodeMap selected;

  /**
   * The objective being minimised. After every step it has to equal what evaluate would return.
   */
  private double objValue;

  private double T0 = 2.5;
  /**
   * iterate stops once its round counter exceeds this value, so at most maxRound + 1 rounds run.
   */
  private int maxRound = 50;
  private int maxIterPerRound = 100;

  Random random;

  //debug only
  private boolean onlyIntersection = false;
  private boolean checkConsistency = false;
  private boolean checkRoundConsistency = false;

  protected NodeList solveMIS(Label[] labels)
  {
  	D.bug(this,"Simulated Annealing !");
	currentSolution = new Node[labels.length];
		
	selected = conflictGraph.createNodeMap();

	NodeCursor sl = conflictGraph.nodes();
	while(sl.ok())
	{
		selected.setBool(sl.node(),false);
		sl.next();
	}
		
  //get first random(!) solution -> this is the current state
  random = new Random();
  // randomLayout returns true only when no label has any candidate, and then nothing can be
  // placed.
  if(randomLayout(labels, currentSolution)) 
  {
    return new NodeList();
  }

    objValue = 0;
    overlappCount = new int[labels.length];

		// evaluate also refills overlappCount, and the incremental updates in iterateFast depend
		// on those counts.
		objValue = evaluate(labels);

  D.bug(this, "Init finished, obj:" + objValue);

  iterate(labels, currentSolution);

  NodeList result = new NodeList();
  for (int i = 0; i < currentSolution.length; i++)
  {
      if(currentSolution[i] != null)
          result.add(currentSolution[i]);
  
  }
  D.bug(this, "Labeling finished");
  return result;
  }

  /**
   * Unlike the base version, this reads candidates.size() directly, so every label must supply a
   * non-null candidate list.
   */
  protected void createNodes(Label[] labels)
  {
    nodeStore = new Node [labels.length][]; 

    for (int i = 0; i < labels.length; i++)
    {
      YList candidates = labels[i].getCandidates();
      nodeStore[i] = new Node[candidates.size()];
      int index = 0;
      YCursor c = candidates.cursor();
      while (c.ok())
      {
        LabelCandidate lc = (LabelCandidate) c.current();
        Node n = conflictGraph.createNode();
        nodesToBoxes.set(n, lc);
        nodesToID.setInt(n, i);
        nodeStore[i][index++]=n;
        c.next();
      }
    }
  }

  protected boolean randomLayout(Label[] labels, Node[] state)
  {
    boolean empty = true;
    for (int i = 0; i < labels.length; i++)
    {
      if (nodeStore[i].length != 0)
      {
      	empty = false;
        int rand = random.nextInt(nodeStore[i].length);
		state[i] = nodeStore[i][rand];
        selected.setBool(state[i], true);
      }
    }
    return empty;
  }

  /**
   * The penalty is 1 for a candidate with a positive overlap penalty, plus 1 minus its profit. For
   * example, profit 0.8 with an overlap penalty gives 1 + 0.2 = 1.2.
   */
  private double getCandidatePenalty(Node candidate)
  {
    if (onlyIntersection) return 0;
    else
    {
      double result = 0;
      LabelCandidate lc = (LabelCandidate) nodesToBoxes.get(candidate);
      if (lc.getOverlappPenalty() > 0) result = 1;
	  	return result + (1 - getProfit(lc));
    }
  }

  /**
   * Each label with a chosen candidate adds 1 if any neighbour is selected, plus its candidate
   * penalty. For example, one overlap and a penalty of 0.2 add 1.2.
   */
  private double evaluate(Label[] labels)
  {
    double result = 0;
    for (int i = 0; i < labels.length; i++)
    {
      overlappCount[i] = 0;
      if (currentSolution[i] != null)
      {
	    NodeCursor nc = currentSolution[i].neighbors();
	    while (nc.ok())
	    {
	      Node n = nc.node();
	      if (selected.getBool(n))
	      {
	        overlappCount[i]++;
	      }
	      nc.next();
	    }
	    if (overlappCount[i] > 0) result++;
	    result += getCandidatePenalty(currentSolution[i]);
      }
    }
    return result;
  }
    
  /**
   * Rounds continue while the previous round lowered the objective at least once.
   */
  protected void iterate(Label[] labels, Node[] state)
  {
	double T = T0;
	int nodes = labels.length;
	int i = 0;
	boolean inc = true;
    while (inc)
	{
		D.bug(this,"Iteration: " + i);
	//start a new round of iterations with Temperatur T
		inc = iterateFast(labels, state, T, nodes);
	//adjust Temperature according to scheme
        T = 0.0*T;
        i++;

        if(i > maxRound) inc = false;
	}
  }

  /**
   * This does the same random swap as iterateFast but rescores the whole state with evaluate on
   * every try, running maxIterPerRound * nodes tries.
   */
  protected boolean iterateSlow(Label[] labels, Node[] state, double T, int nodes)
  {
    int i = 0;
    double currentObj;
    int currentOverlappCount;
    boolean inc = false;
	D.bug(this,"==============");
    D.bug(this,"New Round : "+ " obj = " + objValue);
	while (i < maxIterPerRound*nodes)
    {
    //get two random states: s1,s2	
    int s1 = random.nextInt(nodes);
    // s2 is drawn before the single-candidate check. A label with one candidate can't change, so
    // that try only advances the counter.
    int s2 = random.nextInt(nodeStore[s1].length);
	if(nodeStore[s1].length == 1) 
	{
		i++; continue; //impossible to get new state
	}

	Node tmp = state[s1];
    state[s1] = nodeStore[s1][s2];

    selected.setBool(tmp, false);
	selected.setBool(state[s1], true);

	currentObj = objValue;
	currentOverlappCount = overlappCount[s1];
	
	{
		
	  //evaluate again
	  objValue = evaluate(labels);

      double delta = objValue - currentObj;
	  if(delta > 0)
	  {
		  // A worse move is undone with probability 1 - exp(-delta/T). With delta 1 and T 2.5 that
		  // is about 0.33.
		  double boltz = (1-Math.exp(-delta/T)); 
		  double r2 = random.nextDouble();
		  if(r2 < boltz)
		  {
				objValue = currentObj;
				selected.setBool(tmp, true);
				selected.setBool(state[s1], false);
			  	state[s1] = tmp;
				overlappCount[s1] = currentOverlappCount;
		  }
	  }
	  if(currentObj > objValue) inc = true;
  
	}
	i++;
  }
 	
	printOverlapps(labels);

   return inc;
  }
	
  /**
   * Each try moves one label to a random candidate and updates objValue and the overlap counts
   * from the neighbours of the old and new nodes only. That avoids a full evaluate, and there are
   * 50 * nodes tries per round.
   */
  protected boolean iterateFast(Label[] labels, Node[] state, double T, int nodes)
  {
    int i = 0;
    double currentObj;
    int currentOverlappCount;
    int newOverlappCount;
    boolean inc = false;
		D.bug(this,"==============");
    D.bug(this,"New Round : "+ " obj = " + objValue);
	while (i < 50*nodes)
    {
    //get two random states: s1,s2	
    int s1 = random.nextInt(nodes);
	if(nodeStore[s1].length == 0) continue;
    int s2 = random.nextInt(nodeStore[s1].length);
	if(nodeStore[s1].length == 1) 
	{
		i++; continue; //impossible to get new state
	}

	Node tmp = state[s1];
    state[s1] = nodeStore[s1][s2];

    selected.setBool(tmp, false);
	selected.setBool(state[s1], true);

	currentObj = objValue;
	currentOverlappCount = overlappCount[s1];
	
	//*************************************************
	//Optimization: find way to get rid of these loops
	//*************************************************

	//first remove old neighbours from other labels
	  objValue = objValue - getCandidatePenalty(tmp) + getCandidatePenalty(state[s1]);
	  // Other labels that touched the old candidate each lose one overlap. A count that falls to
	  // zero means that label is no longer in conflict, so the objective drops by one.
	  NodeCursor nc = tmp.neighbors();
	  while(nc.ok())
	  {
		  Node n = nc.node();
		  if(selected.getBool(n) && n != tmp)
		  {
			  int ne = nodesToID.getInt(n);
			  if(ne != s1)
			  {
				  overlappCount[ne]--;
				  if(overlappCount[ne] == 0)
				  	objValue--;
			  }
		  }
		  nc.next();
	  }
			  //then add all new overlapping neighbours
	  newOverlappCount = 0;
	  // The same works in reverse for the new candidate: a count rising to 1 adds one conflicting
	  // label to the objective.
	  nc = state[s1].neighbors();
	  while(nc.ok())
	  {
		  Node n = nc.node();
		  if(selected.getBool(n) && n != state[s1])
		  {
			  int ne = nodesToID.getInt(n);
			  if(ne != s1)
			  {
				  overlappCount[ne]++;
				  newOverlappCount++;
				  if(overlappCount[ne] == 1)
				  	objValue++;
			  }
		  }
		  nc.next();
	  }
	  overlappCount[s1] = newOverlappCount;

	  // The moved label's own conflict term changes only when it switches between overlapping and
	  // free. For example, an old count of 2 and a new count of 0 lower the objective by one.
	  if(currentOverlappCount == 0 && newOverlappCount > 0)
	  		objValue++;
	  if(currentOverlappCount > 0 && newOverlappCount == 0)
	  		objValue--;

	  double delta = objValue - currentObj;
	  if(delta > 0)
	  {
		  // On rollback, objValue and the moved label's count are restored directly. The neighbour
		  // counts are restored by reversing both loops.
		  double boltz = (1-Math.exp(-delta/T)); 
		  double r2 = random.nextDouble();
		  if(r2 < boltz)
		  {
				//rollback
				objValue = currentObj;
				selected.setBool(tmp, true);
				selected.setBool(state[s1], false);
			  	state[s1] = tmp;
				overlappCount[s1] = currentOverlappCount;

		   		NodeCursor sl = tmp.neighbors();
			  	while(sl.ok())
			  	{
					Node n = sl.node();
					int ne = nodesToID.getInt(n);
					if(ne != s1 && selected.getBool(n))
						overlappCount[ne]++;
					sl.next();
				}
				sl = nodeStore[s1][s2].neighbors();
			  	while(sl.ok())
			  	{
					Node n = sl.node();
					int ne = nodesToID.getInt(n);
					if(ne != s1 && selected.getBool(n))
						overlappCount[ne]--;
					sl.next();
				}
				
		  }
	  }
		
      // The round counts as improving if this try ended below the objective it started from.
      if(currentObj > objValue) inc = true;			
  
	i++;
	//check overlapp count consistency
	if(checkConsistency && (Math.abs(objValue - evaluate(labels)) > 0.0001))
			D.bug(this, "Alert Incosistency -> Obj:" + objValue + " evaluate: " + evaluate(labels));

	}
	//end one iteration
	if (checkRoundConsistency && Math.abs(objValue - evaluate(labels)) > 0.0001)
		D.bug(this, "Alert Incosistency -> Obj:" + objValue + " evaluate: " + evaluate(labels));

   return inc;

  }
	

    /**
     * Recomputes overlappCount from scratch for each label and logs it. Every label must have a
     * chosen candidate, because each currentSolution entry is dereferenced.
     */
    private void printOverlapps(Label[] labels)
    {
        D.bug(this, "---------- Conflicts: ----------");
        int totalCnt = 0;
        for (int k = 0; k < labels.length; k++)
        {
          overlappCount[k] = 0;
          NodeCursor nc = currentSolution[k].neighbors();
          while (nc.ok())
          {
            Node n = nc.node();
            if (selected.getBool(n))
            {
              overlappCount[k]++;
            }
            nc.next();
          }
          totalCnt += overlappCount[k];
          D.bug(this, "Label: " + labels[k] + " Conflict count: " +  overlappCount[k]);
        }
        D.bug(this, "Total Overlapps: " + totalCnt);
    }


	/**
	 * Applies every chosen candidate, then blocks until one byte is read from standard input. Any
	 * exception is ignored.
	 */
	private void propagate(Label[] labels)
	{
		try{
        for (int k = 0; k < labels.length; k++)
        {
			LabelCandidate lc = (LabelCandidate)nodesToBoxes.get(currentSolution[k]);
			lc.propagate();
	    }
		System.in.read();
		}catch(Exception e){}
	}
	/**
	 * Does the same for the single label l.
	 */
	private void propagate(Label[] labels, int l)
	{
		try{
        
			LabelCandidate lc = (LabelCandidate)nodesToBoxes.get(currentSolution[l]);
			lc.propagate();
	    
		System.in.read();
		}catch(Exception e){}
	}
}
