package y.layout.hierarchic;

import java.util.Comparator;

import y.algo.TopologicalSort;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.util.D;

/**
 * Implements the Algorithm to draw each vertical segment on its own level.
 */

public class LinearSegmentsDrawer extends AbstractDrawer {

  protected void assignCoordinates(NodeList[] layers, DataProvider layerID){
    /* Step 1 - Assign Y Coordinates, see AbstractDrawer */
    assignYCoords(graph, layers);

    /* Step 2 - Assign X Coordinates */

    /* make a copy of the graph - lets call it segment graph */
    Graph segmentGraph = new Graph();
    NodeMap segmentNodeLists = segmentGraph.createNodeMap();
    createSegmentGraph(graph, layers, segmentGraph, segmentNodeLists);

    // Segment graph edges run from a left neighbour to its right neighbour within a layer. A
    // topological order therefore visits every segment after all segments left of it, which needs
    // an acyclic segment graph.
    NodeList nodeSequence = TopologicalSort.start(segmentGraph);

    /* place Segment Nodes max x according xFree */
    double[] xFree = new double[layers.length];
    // All nodes of one segment share one center x: the smallest one that clears xFree in every
    // layer the segment spans. Example: xFree 10 and 30 with widths 20 and 40 give 20 and 50, so
    // 50 is used.
    for(NodeCursor nc = nodeSequence.nodes(); nc.ok(); nc.next()){
      NodeList segmentNodes = (NodeList)segmentNodeLists.get(nc.node());
      double max = 0;
      for(NodeCursor snc = segmentNodes.nodes(); snc.ok(); snc.next()){
        Node n = snc.node();
        max = Math.max(max, xFree[layerID.getInt(n)] + graph.getWidth(n)/2.0);
      }
      for(NodeCursor snc = segmentNodes.nodes(); snc.ok(); snc.next()){
        Node n = snc.node();
        graph.setCenter(n, max, graph.getCenterY(n));
        // xFree becomes this node's right border plus the spacing, the leftmost x the next node in
        // this layer may use.
        xFree[layerID.getInt(n)] = max + graph.getWidth(n)/2.0 + minimalNodeDistance;
      }
    }
    /* make balancement of the layout */
    balanceLayout(layers);
  }

  // create a graph of (vertical) Segments refered to the given graph
  // the new graph must be topolocal sortable to find the best layout
  void createSegmentGraph(Graph original, NodeList[] layers, Graph segGraph, NodeMap segNodeLists){

    // create the segments and refer all nodes of the original graph
    // to their segment
    NodeMap segments = original.createNodeMap();
    for(NodeCursor nc = original.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      // Nodes with exactly one in-edge and one out-edge form vertical chains. Each chain is
      // collected once, from its first visited node, into a single segment node.
      if(isSegmentNode(n)){
        if(segments.get(n) == null){
          // found unmarked segment
          YList segmentList = new NodeList();
          segmentList.add(n);
          // its a new segment
          Node segment = segGraph.createNode();
          segments.set(n, segment);
          // link the other nodes up to the beginning
          Node back = n.firstInEdge().source();
          while(isSegmentNode(back)){
            segments.set(back, segment);
            // different segment list ordering !
            segmentList.addFirst(back);
            back = back.firstInEdge().source();
          }
          // link the others down to the end
          Node forw = n.firstOutEdge().target();
          while(isSegmentNode(forw)){
            segments.set(forw, segment);
            segmentList.addLast(forw);
            forw = forw.firstOutEdge().target();
          }
          segNodeLists.set(segment, segmentList);
        }
      } else {
        // no segment, the original is the new node
        Node segment = segGraph.createNode();
        YList segmentList = new NodeList();
        segmentList.add(n);
        segNodeLists.set(segment, segmentList);
        segments.set(n, segment);
      }
    }

    // create edges iterating over all layers
    int[] nodePos = new int[original.nodeCount()];
    for(int i=0; i < layers.length; i++){
      // iterate over all nodes in this layer from first to last
      NodeList layer = layers[i];
      int previousNodesPos = 0;
      Node previousNode;
      NodeCursor nc = layer.nodes();
      for(nc.toFirst(); nc.ok(); nc.next()){
        Node currentNode = nc.node();
        Node currentSegment = (Node)segments.get(currentNode);
        int currentNodesPos = nodePos[currentSegment.index()];
        // nodePos holds each segment's 1-based position in the last layer it appeared in, and 0
        // means not yet seen. If a segment sat left of the previous neighbour's segment in an
        // earlier layer but follows it here, keeping it whole would give the segment graph a
        // cycle. So the chain from this node downward is moved to a new segment.
        if(currentNodesPos != 0){
          if(currentNodesPos < previousNodesPos){
            // Node in the right part with segment somewhere in the left part
            // so create a new segment and move all Nodes to this new segment
            Node newSegment = segGraph.createNode();
            YList oldList = (NodeList)segNodeLists.get(currentSegment);
            YList newList = new NodeList();
            segNodeLists.set(newSegment, newList);
            Node moveNode = currentNode;
            while(isSegmentNode(moveNode)){
              segments.set(moveNode, newSegment);
              newList.addLast(moveNode);
              oldList.popLast();  // the moved nodes are at the end of the old list
              moveNode = moveNode.firstOutEdge().target();
            }
          } else {
            // everything OK, but we must correct the previous Node pos of this layer
            previousNodesPos = currentNodesPos;
          }
        }
      }

      nc.toFirst();
      // Second pass, after any splits: consecutive nodes of this layer get an ordering edge
      // between their segments, and positions are recorded for the checks in later layers.
      previousNode = (Node)segments.get(nc.node());
      // set the nodepos of this node
      int nodesPos = 1;
      nodePos[previousNode.index()] = nodesPos++;

      for(nc.next(); nc.ok(); nc.next()){
        Node currentNode = (Node)segments.get(nc.node());
        // getEdgeTo avoids a second edge when two segments were already linked in an earlier
        // layer.
        if(previousNode.getEdgeTo(currentNode) == null){
          // == if two neightbor Nodes have different segments, then
          //    we have found a gap that we should fill (optimal)
          segGraph.createEdge(previousNode, currentNode);
        }
        nodePos[currentNode.index()] = nodesPos++;
        previousNode = currentNode;
      }
    }
    original.disposeNodeMap(segments);
  }

  private boolean isSegmentNode(Node n){
    return n.inDegree() == 1 && n.outDegree() == 1;
  }

  void balanceLayout(NodeList[] layers){
    D.bug(this, "balanceLayout");

    // we sort the edges to compute median x coordinates easily
    Comparator targetXComparator = new Comparator(){
      public int compare(Object o, Object o1){
        Edge e = (Edge)o;
        Edge e1 = (Edge)o1;
        Node n = e.target();
        Node n1 = e1.target();
        return Double.compare(graph.getX(n), graph.getX(n1));
      }
    };
    Comparator sourceXComparator = new Comparator(){
      public int compare(Object o, Object o1){
        Edge e = (Edge)o;
        Edge e1 = (Edge)o1;
        Node n = e.source();
        Node n1 = e1.source();
        return Double.compare(graph.getX(n), graph.getX(n1));
      }
    };

    // sort all edges of each node suitable
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      // Adjacency is sorted by neighbour x once, from the positions after segment placement, so
      // getMedianPos can count to the middle neighbour.
      n.sortOutEdges(targetXComparator);
      n.sortInEdges(sourceXComparator);
    }

    // we balance three times
    for(int i=0; i < 3; i++){
      for(int l = 0; l < layers.length-1; l++){
        // Layers are scanned right to left, and this start value leaves the rightmost node
        // unbounded.
        double lastLTRNodeXPos = Double.MAX_VALUE;  // max dummy X Pos
        NodeCursor nc = layers[l].nodes();
        D.bug(this,"ROW : " + l);
        for(nc.toLast(); nc.ok(); nc.prev()){
          Node n = nc.node();
          D.bug(this,"balancing node " + n + " old centerX = " + graph.getCenter(n).getX());
          // Chain nodes keep their x so each segment stays a vertical line.
          if(!isSegmentNode(n)){
            // The median center is turned into a left x, the form getX and setLocation use.
            double medianX = getMedianPos(n, n.successors()) - graph.getWidth(n)/2;

            D.bug(this,"medianX = " + medianX + "  upperLimitX = " + lastLTRNodeXPos);

            // max of left border XPos and min of medianX and right border XPos
            double freshX = Math.max(graph.getX(n),
                                     Math.min(medianX, lastLTRNodeXPos - graph.getWidth(n)));

            D.bug(this,"node " + n + " previous posX = " + graph.getX(n) + " freshX = " + freshX);

            // A node only moves right, up to its median, while staying the spacing left of its
            // right neighbour. Example: x 10, median 50, limit 40, width 20 gives min(50, 20) =
            // 20, then max(10, 20) = 20.
            graph.setLocation(n, new YPoint(freshX, graph.getY(n)));
          }
          // Also set for chain nodes, which never move but still bound their left neighbours.
          lastLTRNodeXPos = graph.getX(n) - getMinimalNodeDistance();
        }
      }

      // The second sweep balances against predecessors, from the bottom layer up to layer 1.
      for(int l = layers.length-1; l > 0; l--){
        double lastRTLNodeXPos = Double.MAX_VALUE;  // max dummy Pos
        NodeCursor nc = layers[l].nodes();
        for(nc.toLast(); nc.ok(); nc.prev()){
          Node n = nc.node();
          if(!isSegmentNode(n)){
            double medianX = getMedianPos(n, n.predecessors()) - graph.getWidth(n)/2;
            // max of left border XPos and min of medianX and right border XPos
            double freshX = Math.max(graph.getX(n),
                                     Math.min(medianX, lastRTLNodeXPos - graph.getWidth(n)));
            graph.setLocation(n, new YPoint(freshX, graph.getY(n)));
          }
          lastRTLNodeXPos = graph.getX(n) - getMinimalNodeDistance();
        }
      }
    }
  }

  /**
   * Returns the median neighbour's center x, or the node's own center x when there are no
   * neighbours.
   */
  double getMedianPos(Node n, NodeCursor nc){
    if (nc.ok()) {
      int d = nc.size();
      // go in the middle of the neighbours and we have the median
      for(int i = (d-1)/2; i > 0; i--){
        nc.next();
      }
      return graph.getCenter(nc.node()).getX();
    }
    else
      return graph.getCenter(n).getX();
  }


}
