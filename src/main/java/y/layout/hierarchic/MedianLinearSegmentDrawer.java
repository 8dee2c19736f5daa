package y.layout.hierarchic;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Assigns x coordinates through four alignment and compaction runs (down or up, left or right) and
 * places each node at the mean of the two middle results. Arrays are indexed by node or edge index
 * and exist only during assignCoordinates.
 */
public class MedianLinearSegmentDrawer extends AbstractDrawer
{

  private int[] pos;
  private Node[] pred;
  private Node[] succ;
  private boolean[] conflictMark;
  private Node[] root;
  private Node[] align;
  private double[][] xpos;
  private double[] shift;
  private Node[] sink;
  private boolean[] mark;
  private double[] upperPortOffset;
  private double[] lowerPortOffset;
  private DataProvider layerID;

  protected void assignCoordinates(NodeList[] layers, DataProvider layerID){

    this.layerID = layerID;

    // step one assigning Y-Coordinates, see super class implemenation
    assignYCoords(graph, layers);

    // step 2 -- Assign X - Coordinate
    // Preprocessing
    init(graph, layers);
    // Type1 Conflict Mark Strategie
    markConflicts(graph, layers);

    // Vertical Alignments
    for(int dir = 0; dir < 4; ++dir){
      // dir 0 is down left-to-right, 1 up left-to-right, 2 down right-to-left, 3 up right-to-left.
      boolean useDownwardEdges = dir == 0 || dir == 2;
      boolean scanLeftToRight = dir == 0 || dir == 1;
      // Only xpos is separate per run. Blocks, sinks, shifts, marks and offsets are shared and
      // must be reset before each run.
      reinit(graph, xpos[dir]);
      verticalAlignment(graph, layers, useDownwardEdges, scanLeftToRight);
      horizontalCompaction(graph, xpos[dir], layers);
    }

    // resume from the four x coords gen by compaction
    // take the average of the two middle values
    // and put it in place
    propagateCoordinates(graph);
    // References are cleared, and the next call reallocates them in init.
    dispose();
  } // end of assignCoordinates()

  /**
   * Initializes / clears all data structures of this algorithm.
   */
  protected void init(Graph grph, NodeList[] layers){
    final int nodeCount = grph.nodeCount();
    final int edgeCount = grph.edgeCount();
    // pos is 0-based within the layer, and pred and succ are null at layer ends.
    pos = new int[nodeCount]; // NodeList Pos (0..axis length)
    pred = new Node[nodeCount]; // left  neighbour Node
    succ = new Node[nodeCount]; // right neighbour Node
    root = new Node[nodeCount];
    align = new Node[nodeCount];
    sink = new Node[nodeCount];
    xpos = new double[4][nodeCount];
    shift = new double[nodeCount];
    upperPortOffset = new double[nodeCount];
    lowerPortOffset = new double[nodeCount];
    mark = new boolean[nodeCount];
    // Indexed by edge index, so edge indices must stay below edgeCount.
    conflictMark = new boolean[edgeCount];

    for(int i = 0; i < layers.length; ++i){
      NodeList layer = layers[i];
      int k = 0;
      Node pv = null;
      for(NodeCursor nc = layer.nodes(); nc.ok(); nc.next()){
        Node v = nc.node();
        int index = v.index();
        pos[index] = k;
        ++k;
        pred[index] = pv;
        succ[index] = null;
        if(pv != null) succ[pv.index()] = v;
        pv = v;
      }
    }

    PortAssignment.PosComparator sortedInComp = new PortAssignment.PosComparator(pos, true);
    PortAssignment.PosComparator sortedOutComp = new PortAssignment.PosComparator(pos, false);

    // sort edges to increase the performance of getting median neighbours
    for(NodeCursor ns = grph.nodes(); ns.ok(); ns.next()){
      // Edges are ordered with comparators built on pos, so verticalAlignment can reach the median
      // ones by counting along the list.
      ns.node().sortOutEdges(sortedOutComp);
      ns.node().sortInEdges(sortedInComp);
    }
  } //end-of-init

  /**
   * Initializes the data structures needed for the computation of one layout.
   */
  protected void reinit(Graph grph, double[] xpos){
    // iterate all nodes in the graph
    for (NodeCursor nodes = grph.nodes(); nodes.ok(); nodes.next()) {
      // retrieve and store the current node
      Node node = nodes.node();
      // what we are doing here:
      // 1. assume each node being the root
      // 2. each node being its own align-Node (=> Block)
      // 3. no X-Position
      // 4. each node being its own sink
      // 5. since a root can not aligned down, the push offset is "infinity"
      // 6. no offset
      int index = node.index();
      root[index] = node;
      align[index] = node;
      // MAX_VALUE means unplaced for placeBlock and no shift for calcShift and
      // horizontalCompaction.
      xpos[index] = Double.MAX_VALUE;
      sink[index] = node;
      shift[index] = Double.MAX_VALUE;
      mark[index] = false;
      upperPortOffset[index] = 0.0;
      lowerPortOffset[index] = 0.0;
    }
  } //end-of-reinit


  /**
   * Step 1 (Type 1 Conflict Mark Strategie)
   */
  protected void markConflicts(Graph grph, NodeList[] layers ){
    final int layerCount = layers.length;
    // from layer2 ...
    for (int i = 2; i < layerCount - 1; i++){
      // ku is the upper bound of the previous inner segment (-1 before any), kl is the next node
      // still to check, and l is the current position.
      int ku = -1, kl = 0, l = 0;
      NodeCursor two = layers[i].nodes();
      for (NodeCursor one = layers[i].nodes(); one.ok(); one.next(), l++){
          Node iNode = one.node();
          Node innerSegEdgeSrc = null;
          boolean hasInnerSegmentEdge = false;
          // check if there is a inner segment edge in  the upper layer
          if (iNode.inDegree() == 1) {
            innerSegEdgeSrc = iNode.firstInEdge().source();
            if (dummyMap.get(innerSegEdgeSrc) != null && dummyMap.get(iNode) != null){
              hasInnerSegmentEdge = true;
            }
          }
          // if last node or a type one conflict
          if (l == layers[i].size() - 1 || hasInnerSegmentEdge) {
            int k1 = layers[i-1].size();
            if (hasInnerSegmentEdge) {
              k1 = pos[innerSegEdgeSrc.index()];
            }
            // iterate layer from last known pos till current pos
            while (kl <= l) {
              for (EdgeCursor uv = two.node().inEdges(); uv.ok(); uv.next()){
                // get the upper node
                Edge uvEdge = uv.edge();
                Node uNode = uvEdge.source();
                int posOfUnode = pos[uNode.index()];
                if (posOfUnode < ku || posOfUnode > k1)
                  conflictMark[uv.edge().index()] = true;
              }
              two.next();
              kl++;
            }
            ku = k1;
          }
        }
      }
  } // end-of-markConflict



  public void verticalAlignment(LayoutGraph grph, NodeList[] layers, boolean down, boolean scanLeftToRight){

    final int firstLayer = down ? 1 : 0;
    final int endLayer = down ? layers.length : layers.length - 1;

    for(int i = firstLayer; i < endLayer; ++i){
      int low = scanLeftToRight ? -1 : Integer.MAX_VALUE;
      NodeCursor nc = layers[i].nodes();
      if(!scanLeftToRight) nc.toLast();
      while (nc.ok()){
        Node v = nc.node();
        int index = v.index();
        int  d = down ? v.inDegree() : v.outDegree();
        if (d == 0) {
          if(scanLeftToRight) nc.next();
          else nc.prev();
          continue;
        }
        // ll and lu are the 1-based lower and upper median: d=3 gives 2 and 2, d=4 gives 2 and 3.
        int ll = (int) Math.floor((d + 1.0) / 2);
        int lu = (int) Math.ceil((d + 1.0) / 2);
        int m = 1;

        for(EdgeCursor ec = down ? v.inEdges() : v.outEdges(); true; ec.next()){
          if(m >= ll){
            // Right to left tries the upper median first: the cursor steps on to lu and then walks
            // back.
            if(!scanLeftToRight && ll < lu) ec.next();
            boolean finished = false;
            for(; m <= lu && !finished; ++m){

              Edge  edge = ec.edge();
              Node  w = edge.opposite(v);
              int windex = w.index();
              // Aligns only a still free node, over an unmarked edge, to a neighbour strictly
              // beyond the last aligned position low, so alignments within one layer never cross.
              if (((down && align[index] == v) || (!down && align[windex] == w)) &&
                  !conflictMark[edge.index()] &&
                  ((scanLeftToRight && low < pos[windex])
                   ||(!scanLeftToRight && low > pos[windex]))) {
                low = pos[windex];
                if (down){
                  // for all down alignments
                  align[windex] = v;
                  // v joins w's block: w points to v, and v points back to the root, keeping align
                  // a ring through the block.
                  root[index] = root[windex];
                  align[index] = root[index];
                  // Ends the median loop after the first alignment, so a node aligns with at most
                  // one neighbour.
                  finished = true;
                  // for all down alignments: set offsets
                  if (!isInnerSegment(edge)){
                    lowerPortOffset[windex] =
                      grph.getSourcePointRel(edge).getX();
                    upperPortOffset[index] =
                      grph.getTargetPointRel(edge).getX();
                  }
                } else {
                  // for all up alignments
                  align[index] = w;
                  root[windex] = root[index];
                  align[windex] = root[windex];
                  finished = true;
                  // for all up alignments: set offsets
                  if (!isInnerSegment(edge)) {
                    lowerPortOffset[index] =
                      grph.getSourcePointRel(edge).getX();
                    upperPortOffset[windex] =
                      grph.getTargetPointRel(edge).getX();
                  }
                }
              }
              if(scanLeftToRight) ec.next();
              else ec.prev();
            }
            if(scanLeftToRight) nc.next();
            else nc.prev();
            break;
          } else ++m;
        } // end of successor loops
      } // end of "layer loop"
    } // end of "layer loop"
  } // end of vertical Aligment


  /**
   * Calculates the real x coordinates.
   */
  protected void horizontalCompaction(LayoutGraph grph, double[] xpos, NodeList[] layers){
    // place blocks is a recursive function in Y direction on root nodes
    for (NodeCursor nc = grph.nodes(); nc.ok(); nc.next()){
      Node v = nc.node();
      int index = v.index();
      if (root[index] == v)
        placeBlock(grph, v, xpos);
    }

    for(int i = 0; i < layers.length; ++i){
      NodeCursor nc = layers[i].nodes();
      if (nc.ok()) {
        Node v = nc.node();
        int index = v.index();
        if ( sink[root[index].index()] == v )
          calcShift(grph, v, xpos);
      }
    }

    // now shift every coordinate coherent
    for(NodeCursor nc = grph.nodes(); nc.ok(); nc.next()){
      Node v = nc.node();
      int index = v.index();
      Node rootv = root[index];
      int rootIndex = rootv.index();
      Node sinkRoot = sink[rootIndex];
      double xOffset = shift[ sinkRoot.index()];
      // Classes without a computed shift keep their compacted x.
      if (xOffset < Double.MAX_VALUE)
        xpos[index] = xpos[index] + xOffset;
    }

  } //end-of-compute x coordinates



  /**
   * Places a block.
   */
  protected void placeBlock(LayoutGraph grph, Node v, double[] xpos){
    // we save the first v
    int index = v.index();
    // MAX_VALUE means not yet placed, so each block is placed once, after the blocks left of it.
    if (xpos[index] == Double.MAX_VALUE) {
      xpos[index] = 0;
      Node w = v;
      // pseudoPortDist is w's x offset from the root: each step down subtracts w's upper port
      // offset and adds the lower offset above. Example: root lower offset 5 and next upper offset
      // 2 give 3.
      double pseudoPortDist = 0;
      do {
        int windex = w.index();
        if (windex != index)
          pseudoPortDist -= upperPortOffset[windex];
        if (pos[windex] > 0) {

          Node u = root[pred[windex].index()];
          int uRootIndex = u.index();

          placeBlock(grph, u, xpos);

          // A block joins its left neighbour's class if it has none yet. Only blocks sharing a
          // sink are packed here, and the others are moved by shift.
          if (sink[index] == v)
            sink[index] = sink[uRootIndex];
          if (sink[index] == sink [uRootIndex]) {
            double dist = xpos[index];
            // The root goes at least one spacing right of the left neighbour, corrected by w's
            // offset within the block.
            dist = Math.max(dist, xpos[pred[windex].index()] +
                            getDistance(grph, pred[windex], w) - pseudoPortDist);
            xpos[index] = dist;
          }
        }
        pseudoPortDist += lowerPortOffset[windex];
        w = align[windex];
      } while (w != v);

      // Second walk copies the root x plus offsets to every block member.
      pseudoPortDist = 0;
      w = v;
      do {
        int windex = w.index();
        if (windex != index)
          pseudoPortDist -= upperPortOffset[windex];
        xpos[windex] = xpos[index] + pseudoPortDist;
        pseudoPortDist += lowerPortOffset[windex];
        w = align [windex];
      } while (w != v);
    }
  } // end-of-placeBlock


  /**
   * Recursive function to calculate shift.
   */
  protected void calcShift(LayoutGraph grph, Node v, double[] xpos){

    int index = v.index();
    // The mark keeps each block from being processed twice in one run.
    if(mark[index]) return;
    mark[index] = true;
    Node w = v;
    do {
      int windex = w.index();
      Node succw = succ[windex];

      if(succw != null){
        int succwIndex = succw.index();
        Node uw = root[succwIndex];
        int uwIndex = uw.index();
        Node sinkUw = sink[uwIndex];
        int sinkUwIndex = sinkUw.index();
        int sinkvIndex = sink[index].index();
        // A neighbour in another class limits this class's shift to the smallest such gap.
        // Same-class neighbours are processed recursively instead.
        if(sinkUw != sink[index]){
          double keepDist =
            xpos[succwIndex] - xpos[windex] - getDistance(grph, w, succw);
          if(shift[sinkUwIndex] != Double.MAX_VALUE){
            keepDist += shift[sinkUwIndex];
          }
          shift[sinkvIndex] = Math.min(shift[sinkvIndex], keepDist);
        } else calcShift(grph, uw, xpos);
      }
      w = align[windex];
    } while(w != v);
  }


  /**
   * Propagate the calculated x positions back to coordinates.
   */
  protected void propagateCoordinates(LayoutGraph grph){

    // we will sort the 4 alignments to get balanced the positions
    double[] xMedianPos = new double[4];

    for (NodeCursor nc = grph.nodes(); nc.ok(); nc.next()){
      Node v = nc.node();
      int index = v.index();
      // current coordinates of this node
      YPoint currentPos = grph.getCenter(v);
      xMedianPos[0] = xpos[0][index];
      xMedianPos[1] = xpos[1][index];
      xMedianPos[2] = xpos[2][index];
      xMedianPos[3] = xpos[3][index];

      Arrays.sort(xMedianPos);

      // Example: 0, 4, 10, 30 give (4 + 10) / 2 = 7, so one outlying run does not pull the node.
      double freshX = (xMedianPos[1] + xMedianPos[2])/2;

      grph.setCenter(v, new YPoint(freshX, currentPos.getY()));
    } //end-of-calc x coords

  } // end-of-propagateCoordinates()

  /**
   * Returns the distance between nodes in the
   * same layer.
   */
  protected double getDistance(LayoutGraph grph, Node v, Node w){

    // if both nodes are dummy nodes, just return the minimal edge distance
    if(dummyMap.get(v) != null && dummyMap.get(w) != null)
      return this.minimalEdgeDistance;

    // Two dummy nodes are kept apart by the edge spacing alone.
    double w1 = grph.getSize(v).getWidth();
    double w2 = grph.getSize(w).getWidth();

    // Center-to-center distance: widths 20 and 40 with spacing 10 give 40.
    return this.minimalNodeDistance + (w1 + w2)/2.0;
  }


  /**
   * clears all allocated data structures
   */
  protected void dispose(){
    this.pos = null;
    this.pred = null;
    this.succ = null;
    this.conflictMark = null;
    this.root = null;
    this.align = null;
    this.xpos = null;
    this.shift = null;
    this.sink = null;
    this.layerID = null;
    this.mark = null;
    this.lowerPortOffset = null;
    this.upperPortOffset = null;
  }

  private boolean isInnerSegment(Edge edge){
    return dummyMap.get(edge.source()) != null &&
      dummyMap.get(edge.target()) != null;
  }

  private String getId(Node node){
    return layerID.getInt(node) + "," + pos[node.index()];
  }
  private String getId(Edge edge){
    return getId(edge.source()) + " --> " + getId(edge.target());
  }
} //end-of-MedianLinearSegmentDrawer
