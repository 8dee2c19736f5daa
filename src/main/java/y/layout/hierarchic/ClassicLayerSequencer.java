/*
 * Orders the nodes inside each layer of a layered graph so that edges between neighbouring layers
 * cross as rarely as possible, and returns the ordered layers. getLayers builds a first order from
 * a depth-first search, then improves it with alternating downward and upward sweeps that sort
 * each layer by a barycenter or median weight of its neighbours' positions, and can also untangle
 * bundles of long edge chains. It then retries from up to twenty randomized depth-first orders and
 * keeps the best. Every step reads and writes the shared POS array, each node's index within its
 * layer, and sortLayersByPOS rewrites the layer lists from it. Crossings are counted only between
 * neighbouring layers, and all loops stop once the maximal duration has passed.
 */
package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.algo.AlgorithmAbortedException;
import y.algo.Dfs;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.YRandom;

/**
 * Layer sequencer that orders the nodes within each layer in order to
 * reduce the number of edge crossings. The optimization stops when the
 * maximal duration has elapsed.
 */
public class ClassicLayerSequencer implements LayerSequencer {

  /**
   * Layer index of each node as given by the caller; toggleLayerOrientation rewrites it while the
   * layer order is reversed, and a second call restores it.
   */
  NodeMap LAYER_MAP;
  /**
   * While one layer pair is counted, holds for each node the queue cell of its last-added entry,
   * so its pending edge ends can be removed in one scan from the queue front.
   */
  private ListCell[] LAST;
  /**
   * Position of each node within its layer, indexed by node index; within one layer the values are
   * meant to be 0 to size-1, as sortLayersByPOS uses them as array slots.
   */
  private int[] POS;
  /**
   * Scratch array for rebuilding a layer's order; sized by the node count, so it fits any layer.
   */
  private Node[] SORT;
  /**
   * Sort key per node for one sweep; randomizeOutEdges also reuses it for random edge keys.
   */
  private double[] WEIGHT;
  /**
   * Scratch for the neighbour positions of one node; sized by the edge count, which bounds any
   * node's degree.
   */
  private int[] MEDIAN;
  private Comparator posComparator, weightComparator;
  private Graph graph;
  private int maxLayer;
  NodeList[] layers;
  private YRandom random;
  /**
   * The duration starts at zero, so unless set, every time check fails once a millisecond has
   * passed since init.
   */
  private long maximalDuration, startTime;
  private int recentCrossingNumber;
  
  private byte weightHeuristic = BARYCENTER_HEURISTIC;
  private boolean removeFalseCrossings = true;
  private boolean useTransposition = false;
  
  static final boolean DEBUG = false;

  /**
   * If this option is set <code>BARYCENTER_HEURISTIC</code> is used to weight the nodes
   * of each layer.<br>
   * This is the default.
   * @see #setWeightHeuristic
   */ 
  public static final byte BARYCENTER_HEURISTIC = 0;
  /**
   * If this option is set <code>MEDIAN_HEURISTIC</code> is used to weight the nodes of each 
   * layer.
   * @see #setWeightHeuristic
   */
  public static final byte MEDIAN_HEURISTIC = 1;
  /**
   * Used both as comparator results and as the flag that keeps the false-crossing loop running.
   */
  private static final int BETTER = 1, WORSE = -1;
  
  /**
   * If this option is set to <code>true</code> an additional 
   * transposition step is performed after all weighting stuff.<br>
   * The default is <code>false</code>.
   */
  public void setUseTransposition(boolean value){
    useTransposition = value;
  }
  /**
   * Returns the transposing value of this layer sequencer.
   * @see #setUseTransposition(boolean)
   */
  public boolean getUseTransposition(){
    return useTransposition;
  }
  /**
   * Set one of the weighting heuristics described above. Default is BARYCENTER_HEURISTIC.
   * @see #BARYCENTER_HEURISTIC
   * @see #MEDIAN_HEURISTIC
   */
  public void setWeightHeuristic(byte value){
    weightHeuristic = value;
  }
  /**
   * Returns the heuristic used for weighting nodes.
   * @see #setWeightHeuristic(byte)
   */
  public byte getWeightHeuristic(){
    return weightHeuristic;
  }
  /**
   * Call with <code>true</code> to use the additional equivalence exchange
   * method in order to reduce the number of crossing edges. This is the default.
   */
  public void setRemoveFalseCrossings(boolean value){
    removeFalseCrossings = value;
  }
  /**
   * Returns whether the equivalence exchange method gets used.
   * @see #setRemoveFalseCrossings(boolean)
   */
  public boolean getRemoveFalseCrossings(){
    return removeFalseCrossings;
  }
 
  /**
   * Sets the maximum runtime of this layer sequencer.
   * @param millis Maximal runtime in milliseconds.
   */
  public void setMaximalDuration(long millis){
    // Counted from the start of getLayers, not from each run of minimizeCrossings.
    maximalDuration = millis;
  }
  /** 
   * @return the number of edge crossings found by the most recent
   * sequencing run.
   */
  public int getRecentCrossingNumber(){
    return recentCrossingNumber;
  }
  
  
  /**
   * Returns an array of <code>NodeList</code> instances for
   * the given <code>graph</code>. The edges of the graph are required
   * to be oriented uniformly from source nodes to target nodes.
   * @param graph the <code>LayoutGraph</code> to calculate the layering.
   * @param layer the map holding the layer index of each node.
   * @param maxLayer the number of layers.
   */
  @Override
  public NodeList[] getLayers(LayoutGraph graph, NodeMap layer, int maxLayer){
    init(graph, layer, maxLayer);
    
    // The first attempt uses the unrandomized depth-first discovery order.
    initLayersByDfs(false);
    
    int actual = minimizeCrossings();
    
    // If the first attempt already reached zero crossings or used up the time, its order, already
    // written into the lists, is returned unchanged.
    if (timeLeft() && actual > 0){
      // The snapshot always holds the positions of the best attempt so far.
      int[] snapshot = copyPOS();
      for (int i = 0; i < 20 && actual > 0 && timeLeft(); i++){
        // Each retry starts from a new random depth-first order; the layer membership itself comes
        // from LAYER_MAP and does not change.
        initLayersByDfs(true);
        int temp = minimizeCrossings();
        if (temp < actual){
          copyPOS(snapshot);
          actual = temp;
        }
      }
      // The lists still hold the last attempt's order, so they are rebuilt from the best
      // positions; this works because each layer holds the same nodes in every attempt.
      restorePOS(snapshot);
      sortLayersByPOS();
    }
    recentCrossingNumber = actual;
    return finish();
  }
  
  
  //----------------------------------
  //------- internal util stuff ------
  //----------------------------------

  private void init(Graph graph, NodeMap layer, int maxLayer){
    startTime = System.currentTimeMillis();
    this.graph = graph;
    this.LAYER_MAP = layer;
    this.maxLayer = maxLayer;
    
    // Sorts ascending by weight; equal weights compare as 0, and Arrays.sort on objects is stable,
    // so such nodes keep their current relative order.
    weightComparator = new Comparator(){
      public int compare(Object obj1, Object obj2){
        double diff =  WEIGHT[((Node)obj1).index()] - WEIGHT[((Node)obj2).index()];
        if (diff > 0){return BETTER;}
        else if (diff < 0){return WORSE;}
        return 0;
      }
    };
    
    posComparator = new Comparator(){
      public int compare(Object obj1, Object obj2){
        return POS[((Node)obj1).index()] - POS[((Node)obj2).index()];
      }
    };
    
    final long seed = 666;
    random = new YRandom(seed);
    layers = new NodeList[maxLayer];
    for (int i = 0; i <  layers.length; i++){
      layers[i] = new NodeList();
    }
    // Node indices must run from 0 to nodeCount-1, as every per-node array is indexed by them.
    POS = new int[this.graph.nodeCount()];
    SORT = new Node[this.graph.nodeCount()];
    WEIGHT = new double[this.graph.nodeCount() + 1];
    MEDIAN = new int[this.graph.edgeCount()];
  }
  
  /**
   * Drops the references to the graph and per-run arrays and hands the layer lists to the caller.
   */
  private NodeList[] finish(){
    LAYER_MAP = null;
    LAST = null;
    SORT = null;
    WEIGHT = null;
    MEDIAN = null;
    posComparator = null;
    weightComparator = null;
    graph = null;
    
    NodeList[] tmp = layers;
    layers = null;
    return tmp;
  }
  
  /**
   * Returns false only when strictly more than the maximal duration has elapsed.
   */
  private boolean timeLeft(){
    if (System.currentTimeMillis() - startTime > maximalDuration){return false;}
    else{return true;}
  }
  //----------------------------------
  //---------- layering stuff --------
  //----------------------------------
  
  private void randomizeOutEdges(){
    // Gives every successor a random key and sorts the out-edges by it, so the depth-first search
    // visits children in a random order; the keys are used right away, before the next node
    // overwrites them.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
      for (NodeCursor nc2 = nc.node().successors(); nc2.ok(); nc2.next()){
        WEIGHT[nc2.node().index()] = random.nextInt();
      }
      nc.node().sortOutEdges(new Comparator(){
        public int compare(Object obj1, Object obj2){
          return Double.compare(WEIGHT[((Edge)obj1).target().index()], WEIGHT[((Edge)obj2).target().index()]);
        }
      });
    }
  }
  private void initLayersByDfs(boolean randomize){
    for (int i = 0; i < layers.length; i++){
      layers[i].clear();
    }
    // A temporary root joined to every node without in-edges lets one directed search reach every
    // node that can be reached from such a node.
    Node root = graph.createNode();
    // The root is given layer 0, so it is the first entry of layers[0] and is removed there by pop
    // below.
    LAYER_MAP.setInt(root, 0);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
      if (nc.node().inDegree() == 0 && nc.node() != root){
        graph.createEdge(root, nc.node());
      }
    }
    if (randomize){
      randomizeOutEdges();
    }
    Dfs dfs = new Dfs(){
      @Override
      public void preVisit(Node node, int depth) {
        int layer = LAYER_MAP.getInt(node);
        // Each layer is filled in discovery order, which becomes the starting order of its nodes.
        layers[layer].addLast(node);
      }
    };
    dfs.setDirectedMode(true);
    dfs.start(graph, root);
    layers[0].pop();
    // Removing the root also removes the edges added to it, leaving the graph as it was.
    graph.removeNode(root);
    updatePOS();
  }
  
  private int countCrossings(){
    Comparator comp1 = new OutComparator();
    Comparator comp2 = new InComparator();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      // Sorting each node's edges by the positions of their other ends makes the sweep below meet
      // neighbours from left to right, which keeps each queue in position order.
      n.sortOutEdges(comp1);
      n.sortInEdges(comp2);
    }
    int counter = 0;
    for (int i = 1; i < layers.length; i++){
      counter += countCrossings(layers[i-1], layers[i]);
    }
    return counter;
  }
  
  private int countCrossings(YList layer1, YList layer2){
    YCursor cursor1 = layer1.cursor();
    YCursor cursor2 = layer2.cursor();
    YList queue1 = new YList(), queue2 = new YList();
    // LAST is allocated fresh for each layer pair, since a node is upper in one pair and lower in
    // another.
    LAST = new ListCell[graph.nodeCount()];
    int sum = 0;
    // The layers are swept alternately: the upper node at position k is handled before the lower
    // node at position k; the loops below finish the longer layer.
    while (cursor1.ok() && cursor2.ok()){
      sum += countCrossings((Node)cursor1.current(), queue1, queue2, true);
      sum += countCrossings((Node)cursor2.current(), queue2, queue1, false);
      cursor1.next();
      cursor2.next();
    }

    while (cursor1.ok()){
      sum += countCrossings((Node)cursor1.current(), queue1, queue2, true);
      cursor1.next();
    }
    while (cursor2.ok()){
      sum += countCrossings((Node)cursor2.current(), queue2, queue1, false);
      cursor2.next();
    }
    return sum;
  }
  
  /**
   * Handles one node of the sweep: queue1 holds the pending ends on this node's side of edges
   * whose other end was already swept. Example with upper u0,u1, lower l0,l1 and edges u0-l1,
   * u1-l0: u0 enters l1; l0 enters u1; u1 closes its edge while l1 is still open, counting 1; l1
   * closes its edge with nothing open, counting 0; total 1.
   */
  private int countCrossings(Node node, YList queue1, YList queue2, boolean outDir){
    int endingEdges = 0, successors = 0, passedCrossings = 0;
    if (LAST[node.index()] != null){
      ListCell cell = queue1.succCell(LAST[node.index()]);
      // Scans up to and including the node's last entry; every entry for this node is removed, and
      // any other entry passed lies left of it, so each one is counted as a crossing.
      for (ListCell cur = queue1.firstCell(); cur != cell; cur = queue1.succCell(cur)){
        if (queue1.getInfo(cur) == node){
          endingEdges++;
          passedCrossings += successors;
          queue1.removeCell(cur);
        }
        else{
          successors++;
        }
      }
    }
    
    // Every edge ending here also crosses every edge still open from the other side.
    int tmp = endingEdges * queue2.size() + passedCrossings;
    int maxpos = -1;
    if (outDir){
      for (NodeCursor cursor = node.successors(); cursor.ok(); cursor.next()){
        Node succ = cursor.node();
        if (POS[succ.index()] < maxpos){System.exit(0);}
        maxpos = POS[succ.index()];
        // An upper node enters successors at positions not yet swept, including its own position,
        // since the lower node there comes after it; already swept successors entered the edge
        // themselves.
        if (POS[succ.index()] >= POS[node.index()]){
          LAST[succ.index()] = queue2.addLast(succ);
        }
      }
    }
    else{
      for (NodeCursor cursor = node.predecessors(); cursor.ok(); cursor.next()){
        Node pred = cursor.node();
        if (POS[pred.index()] < maxpos){System.exit(0);}
        maxpos = POS[pred.index()];
        // A lower node enters only predecessors strictly to its right, because the upper node at
        // its own position was already handled.
        if (POS[pred.index()] > POS[node.index()]){
          LAST[pred.index()] = queue2.addLast(pred);
        }
      }
    }
    return tmp;
  }
  
  private int minimizeCrossings(){
    // Lets an external abort stop the run before any work.
    AlgorithmAbortedException.check();
    int[] savedPOS = copyPOS();
    int actualCrossings =  countCrossings(), tempCrossings = -1, indecline = 0;
    boolean orientation = true;
    int lastOne = 1;
    // The failure counter is never reset, so three non-improving sweeps in total end the loop, not
    // three in a row.
    while (indecline < 3 && timeLeft() && actualCrossings > 0){
      tempCrossings = minimizeCrossings(orientation);
      if (tempCrossings < actualCrossings){
        // remember the improved positions
        copyPOS(savedPOS);
        actualCrossings = tempCrossings;
      }
      else{
        indecline++;
      }
      orientation = !orientation;
    }
    // The lists are rebuilt from the best positions found, not from the last sweep.
    restorePOS(savedPOS);
    sortLayersByPOS();
    if (removeFalseCrossings){
      int monotony = BETTER;
      int i = 0;
      while (monotony == BETTER){
        // Toggling reverses layers and edges, so the second call untangles chains that merge into
        // a common node from below, and the second toggle restores the original orientation.
        resolveFalseCrossings();
        toggleLayerOrientation();
        resolveFalseCrossings();
        toggleLayerOrientation();
        int cur = countCrossings();
        // The loop continues only while a pass strictly lowers the count; an equal count ends it
        // and keeps the new order.
        if (cur < actualCrossings){monotony = BETTER; copyPOS(savedPOS);}
        else{monotony = WORSE;}
        // a pass that adds crossings is taken back
        if (cur > actualCrossings){restorePOS(savedPOS); sortLayersByPOS(); cur = actualCrossings;}
        actualCrossings = cur;
        i++;
      }
    }
    return actualCrossings;
  }
  
  /**
   * Sibling edge chains leaving one owner node may cross each other needlessly. This rearranges,
   * level by level, which chain takes which of the saved positions, and afterwards rebuilds the
   * layer lists.
   */
  private void resolveFalseCrossings(){
    // total rearrangement of false crossings
    
    // store owner information of edges
    final EdgeMap ownerMap = getSegmentOwnerMap();
    
    // store the actual positions
    final int[] copyPOS = copyPOS();
    
    // used to collect edges to be sorted eventually
    final YList[][] tables = new YList[graph.nodeCount()][];
    // Walks from the deepest layer up, so the first chain node found for an owner is the deepest
    // of all its chains and fixes the table size: one level per layer from the owner's next layer
    // down to the layer below that node.
    for (int i = layers.length - 1; i >= 0; i--){
      for (YCursor cursor = layers[i].cursor(); cursor.ok(); cursor.next()){
        Node node = (Node)cursor.current();
        if (node.inDegree() == 1 && node.outDegree() == 1){
          Node owner = (Node)ownerMap.get(node.firstOutEdge());
          if (owner != null && tables[owner.index()] == null){
            int diff = layerDiff(node, owner);
            tables[owner.index()] = new YList[diff + 1];
            YList[] current = tables[owner.index()];
            for (int j = current.length - 1; j >= 0; j--){
              current[j] = new YList();
            }
          }
        }
      }
    }
    
    // Walking layers top-down and each layer left to right, level k of an owner's table receives
    // the owned edges entering layer owner+k+1, in left-to-right order of their targets.
    for (int i = 0; i < layers.length; i++){
      for (YCursor cursor = layers[i].cursor(); cursor.ok(); cursor.next()){
        Node node = (Node)cursor.current();
        if (node.inDegree() != 1 || node.outDegree() != 1){
          for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()){
            Edge edge = ec.edge();
            Node owner = (Node)ownerMap.get(edge);
            if (owner != null){
              int ownerIndex = owner.index();
              int diff = layerDiff(node, owner) - 1;
              tables[ownerIndex][diff].addLast(edge);
            }
          }
        }
        else{
          Node owner = (Node)ownerMap.get(node.firstOutEdge());
          if (owner != null){
            int ownerIndex = owner.index();
            int diff = layerDiff(node, owner) - 1;
            tables[ownerIndex][diff].addLast(node.firstInEdge());
          }
        }
      }
    }
    
    for (NodeCursor cursor1 = graph.nodes(); cursor1.ok(); cursor1.next()){
      // sort each false crossing out
      Node node = cursor1.node();
      if (tables[node.index()] != null){
        // sort each segment
        for (EdgeCursor cursor2 = node.outEdges(); cursor2.ok(); cursor2.next()){
          Node owner2 = (Node)ownerMap.get(cursor2.edge());
          if (owner2 != null){
            YList[] current = tables[owner2.index()];
            // The first out-edge of an owner empties the table; later out-edges find level 0 empty
            // and do nothing.
            while(current[0].size() > 0){
              int diff = 0;
              // find the first edge that does not end in a dummy node
              Edge edge = (Edge)current[diff].first();
              // Owned chains always start with an edge into a chain node, so level 0 never stops
              // this search and the chosen edge lies at level one or deeper.
              while (edge.target().inDegree() == 1 && edge.target().outDegree() == 1){
                edge = (Edge)current[++diff].first();
              }
              current[diff].pop();
              diff--;
              Node sNode = edge.source();
              // The source of the chosen edge and the popped target lie in the same layer, so each
              // assignment below swaps positions only within one layer.
              Node tNode = ((Edge)current[diff].pop()).target();
              // walk the dummy chain upwards, taking over the saved positions
              while (diff >= 0){
                if (copyPOS[sNode.index()] != copyPOS[tNode.index()]){
                  POS[sNode.index()] = copyPOS[tNode.index()];
                }
                sNode = sNode.firstInEdge().source();
                if (--diff >= 0){
                  tNode = ((Edge)current[diff].pop()).target();
                }
              }
            }
          }
        }
      }
    }
    // The reassigned positions become the new list order.
    sortLayersByPOS();
    graph.disposeEdgeMap(ownerMap);
  }
  
  /**
   * Positive when node1 lies in a deeper layer than node2.
   */
  private int layerDiff(Node node1, Node node2){
    return LAYER_MAP.getInt(node1) - LAYER_MAP.getInt(node2);
  }
  
  /**
   * Maps every edge of every chain of nodes with one in-edge and one out-edge to the node the
   * chain leaves from, including the chain's final edge into a node of another kind; only nodes
   * with at least two such chains become owners.
   */
  private EdgeMap getSegmentOwnerMap(){
    EdgeMap result = graph.createEdgeMap();
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()){
      Node node = cursor.node();
      if (node.outDegree() > 1){
        int count = 0;
        for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()){
          Node target = ec.edge().target();
          if (target.inDegree() == 1 && target.outDegree() == 1){
            count++;
          }
        }
        if (count > 1){
          for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()){
            Edge edge = ec.edge();
            Node target = edge.target();
            if (target.inDegree() == 1 && target.outDegree() == 1){
              while (target.inDegree() == 1 && target.outDegree() == 1){
                result.set(edge, node);
                edge = target.firstOutEdge();
                target = edge.target();
              }
              result.set(edge, node);
            }
          }
        }
      }
    }
    return result;
  }
  
  private void randomizeLayers(){
    YList layer;
    for (int i = 0; i < layers.length; i++){
      layer = layers[i];
      int[] r = random.getUniqueArray(layer.size(), 0, layer.size());
      int j = 0;
      for (ListCell cur = layer.firstCell(); cur != null; cur = cur.succ(), j++){
        Node node = (Node)cur.getInfo();
        SORT[r[j]] = node;
      }
      j = 0;
      for (ListCell cur = layer.firstCell(); cur != null; cur = cur.succ(), j++){
        Node node = SORT[j];
        cur.setInfo(node);
        POS[node.index()] = j;
      }
    }
  }
  
  /**
   * Top-down (true) weights each layer by its predecessors, starting at the second layer;
   * bottom-up weights by successors, starting at the second-to-last. Each layer is re-sorted right
   * after weighting, so the next layer sees the new positions.
   */
  private int minimizeCrossings(boolean orientation){
    // Evaluates above or below relatives according to weighten one
    // and sets the POS[i] array
    if (orientation){
      for (int i = 1; i < layers.length; i++){
        YList layer = layers[i];
        for (YCursor cursor = layer.cursor(); cursor.ok(); cursor.next()){
          Node node = (Node)cursor.current();
          switch(weightHeuristic){
            case MEDIAN_HEURISTIC:
            WEIGHT[node.index()] = calcMedianWeight(node, node.predecessors());
            break;
            case BARYCENTER_HEURISTIC:
            WEIGHT[node.index()] = calcBarycentricWeight(node, node.predecessors());
            break;
            default:
            break;
          }
          
          // One hundredth of a random double is added, so nodes of equal weight are ordered at
          // random instead of keeping their order under the stable sort.
          WEIGHT[node.index()] += random.nextDouble() / 100;
        }
        sortAndReposLayer(layer, weightComparator);
      }
    }
    else{
      for (int i = layers.length - 2; i >= 0; i--){
        YList layer = layers[i];
        for (YCursor cursor = layer.cursor(); cursor.ok(); cursor.next()){
          Node node = (Node)cursor.current();
          
          switch(weightHeuristic){
          case MEDIAN_HEURISTIC:
            WEIGHT[node.index()] = calcMedianWeight(node, node.successors());
            break;
          case BARYCENTER_HEURISTIC:
            WEIGHT[node.index()] = calcBarycentricWeight(node, node.successors());
            break;
          default:
            break;
          }
          
          WEIGHT[node.index()] += random.nextDouble() / 100;
        }
        sortAndReposLayer(layer, weightComparator);
      }
    }
    if (useTransposition){
      transpose();
    }
    // The returned count covers all layer pairs and resorts every node's edges.
    return countCrossings();
  }
  
  /**
   * Neighbour positions are sorted; none gives the node's own position, an odd count the middle
   * one (1,4,7 gives 4), two their mean. Larger even counts lean to the denser side: 0,1,5,9 gives
   * left spread 1, right spread 4, so (1*4+5*1)/5 = 1.8.
   */
  private double calcMedianWeight(Node node, NodeCursor relatives){
    for (int i = 0; relatives.ok(); i++, relatives.next()){
      MEDIAN[i] = POS[relatives.node().index()];
    }
    // The cursor's size stays valid after iteration and equals the number of neighbours copied.
    Arrays.sort(MEDIAN, 0, relatives.size());
    int mid = relatives.size() / 2;
    
    double result;
    if (relatives.size() == 0){
      result = POS[node.index()];
    }
    else if (relatives.size() % 2 == 1){
      result = MEDIAN[mid];
    }
    else if (relatives.size() == 2){
      result = (MEDIAN[0] + MEDIAN[1]) / 2.0;
    }
    else{
      int left = ((MEDIAN[mid - 1] - MEDIAN[0])), right = ((MEDIAN[relatives.size() - 1] - MEDIAN[mid]));
      // parallel edges may leave no spread on either side
      result = right + left == 0 ? (MEDIAN[mid - 1] + MEDIAN[mid]) / 2.0
        : (MEDIAN[mid - 1] * right + MEDIAN[mid] * left) / (double) (right + left);
    }
    return result;
  }
  
  /**
   * Mean position of the neighbours, e.g. 1 and 4 give 2.5; without neighbours the node's own
   * position keeps it in place.
   */
  private double calcBarycentricWeight(Node node, NodeCursor relatives){
    double result = 0;
    if (relatives.size() != 0){
      while(relatives.ok()){
        result += POS[relatives.node().index()];
        relatives.next();
      }
      result = result / relatives.size();
    }
    else{
      result = POS[node.index()];
    }
    return result;
  }
  
  private void copyPOS(int[] toDest){
    for (int i = 0; i < toDest.length; i++){
      toDest[i] = POS[i];
    }
  }
  
  private void restorePOS(int[] fromSource){
    for (int i = 0; i < fromSource.length; i++){
      POS[i] = fromSource[i];
    }
  }
  
  private int[] copyPOS(){
    int[] result = new int[POS.length];
    copyPOS(result);
    return result;
  }
  
  /**
   * Sets each position to the node's index in its layer list.
   */
  private void updatePOS(){
    for (int i = 0; i < layers.length; i++){
      int count = 0;
      YCursor cursor = layers[i].cursor();
      while (cursor.ok()){
        POS[((Node)cursor.current()).index()] = count;
        cursor.next();
        count++;
      }
    }
  }
  
  /**
   * Needs each layer's positions to form 0 to size-1; it places every node into its slot and
   * writes the slots back into the list cells.
   */
  private void sortLayersByPOS(){
    YList layer;
    ListCell cur;
    for (int i = 0; i < layers.length; i++){
      layer = layers[i];
      
      cur = layer.firstCell();
      while (cur != null){
        Node node = (Node)cur.getInfo();
        SORT[POS[node.index()]] = node;
        cur = cur.succ();
      }
      int j = 0;
      cur = layer.firstCell();
      while (cur != null){
        cur.setInfo(SORT[j]);
        cur = cur.succ();
        j++;
      }
    }
  }
  
  /**
   * Sorts one layer with the comparator and renumbers its positions 0 to size-1 in the new order.
   */
  private void sortAndReposLayer(YList layer, Comparator sortFct){

    YCursor cursor = layer.cursor();
    int i = 0;
    while (i < layer.size()){
      SORT[i] = (Node)cursor.current();
      i++;
      cursor.next();
    }
    Arrays.sort(SORT, 0, layer.size(), sortFct);
    ListCell cur;
    i = 0;
    cur = layer.firstCell();
    while (cur != null){
      cur.setInfo(SORT[i]);
      POS[SORT[i].index()] = i++;
      cur = cur.succ();
    }
  }
  
  /**
   * Reverses the layer array, renumbers the layers of the swapped lists and reverses every edge;
   * for an odd count the middle layer keeps its index. Calling it twice restores the original
   * state.
   */
  private void toggleLayerOrientation(){
    for (int i = 0; i < layers.length / 2; i++){
      int swapIndex = layers.length - i - 1;
      NodeList swap = layers[i];
      layers[i] = layers[swapIndex];
      layers[swapIndex] = swap;
      
      for (YCursor cursor = layers[i].cursor(); cursor.ok(); cursor.next()){
        Node node = (Node)cursor.current();
        LAYER_MAP.setInt(node, i);
      }
      for (YCursor cursor = layers[swapIndex].cursor(); cursor.ok(); cursor.next()){
        Node node = (Node)cursor.current();
        LAYER_MAP.setInt(node, swapIndex);
      }
    }
    EdgeCursor edge = graph.edges();
    while (edge.ok()){
      graph.reverseEdge(edge.edge());
      edge.next();
    }
  }
  
  private void bug(String msg){
    System.out.println(msg);
  }
  
  /**
   * Swaps neighbouring nodes within each layer while that lowers the crossings of the pair, and
   * repeats whole passes until none improves.
   */
  private void transpose(){
    Comparator comp1 = new OutComparator(), comp2 = new InComparator();
    boolean swapped = true;
    ListCell layer0, layer1;
    while (swapped){
      swapped = false;
      for (int i = 0; i < layers.length; i++){
        NodeList layer = layers[i];
        for (NodeCursor nc = layer.nodes(); nc.ok(); nc.next()){
          // Sorting this layer's edges is enough, because nodes of the same layer are never
          // neighbours of each other, so swaps here leave those orders valid.
          nc.node().sortOutEdges(comp1);
          nc.node().sortInEdges(comp2);
        }
        layer0 = layer.firstCell();
        for (int pos = 0; pos < layer.size() - 1; pos++){
          layer1 = layer0;
          layer0 = layer1.succ();
          Node node0 = (Node)layer1.getInfo(), node1 = (Node)layer0.getInfo();
          int crossings0 = crossing(node0, node1);
          int crossings1 = crossing(node1, node0);
          // Equal counts also swap, but only a strict decrease requests another pass, so the loop
          // ends.
          if (crossings0 >= crossings1){
            if (crossings0 > crossings1){
              swapped = true;
            }
            int swap = POS[node0.index()];
            POS[node0.index()] = POS[node1.index()];
            POS[node1.index()] = swap;
            
            // The earlier cell now holds node1; node0 moves on to be compared with the next node.
            layer0.setInfo(node0);
            layer1.setInfo(node1);
          }
        }
      }
    }
  }
  
  /**
   * Crossings between the edges of node0 and node1 on both sides, assuming node0 lies left of
   * node1.
   */
  int crossing(Node node0, Node node1){
    return crossing(node0, node0.predecessors(), node1, node1.predecessors()) + crossing(node0, node0.successors(), node1, node1.successors());
  }
  
  
  /**
   * Merges the two position-sorted neighbour lists; for each neighbour of node0 it adds the count
   * of node1's neighbours strictly left of it. Example: node0 at 2,5 and node1 at 1,3 gives 1+2 =
   * 3 crossings; shared neighbours add nothing.
   */
  int crossing(Node node0, NodeCursor sucs0, Node node1, NodeCursor sucs1){
    int crossings = 0;
    int counter = 0;
    while (sucs0.ok() && sucs1.ok()){
      int pos0 = POS[sucs0.node().index()];
      int pos1 = POS[sucs1.node().index()];
      if (pos0 <= pos1){
        crossings += counter;
        sucs0.next();
      }
      else if (pos0 >= pos1){
        counter++;
        sucs1.next();
      }
    }
    while (sucs0.ok()){
      crossings += counter;
      sucs0.next();
    }
    return crossings;
  }
  
  /**
   * Orders in-edges by the position of their source nodes.
   */
  class InComparator implements Comparator{
    public int compare(Object obj1, Object obj2){
      Node source1 = ((Edge)obj1).source();
      Node source2 = ((Edge)obj2).source();
      return POS[source1.index()] - POS[source2.index()];
    }
  }
  
  /**
   * Orders out-edges by the position of their target nodes.
   */
  class OutComparator implements Comparator{
    public int compare(Object obj1, Object obj2){
      Node target1 = ((Edge)obj1).target();
      Node target2 = ((Edge)obj2).target();
      return POS[target1.index()] - POS[target2.index()];
    }
  }
}
