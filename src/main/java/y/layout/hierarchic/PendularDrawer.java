/*
 * Assigns horizontal coordinates to nodes already sorted into layers, treating each edge as a
 * pendulum that pulls a node towards the weighted mean x of its neighbours. Nodes start packed
 * left to right in each layer, which also fills the left and right neighbour maps that every later
 * step reads to keep minimum gaps. Blocks of touching nodes are then shifted layer by layer
 * downwards, upwards and both ways, single nodes are moved from a work queue, and finally runs of
 * degree-one nodes are pulled onto one x each. The cost from getZ, a weighted sum of horizontal
 * edge lengths, decides whether another round runs.
 */
package y.layout.hierarchic;

import y.algo.AlgorithmAbortedException;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.Timer;

public class PendularDrawer extends AbstractDrawer {
   static final boolean DEBUG = false;
   private boolean useGrid = false;
   private double bendGridWidth;
   private double nodeGridWidth;
   /**
    * An edge between two dummy nodes weighs segmentFactor, an edge joining a dummy and a real node
    * weighs segmentEndFactor, and an edge between two real nodes weighs 1, so long edge routes
    * pull hardest towards straight lines.
    */
   private double segmentFactor = 10;
   private double segmentEndFactor = 2;
   /**
    * Tolerance for the touch test and for ignoring tiny single-node moves in minNode.
    */
   static final double EPSILON = 1e-5;
   /**
    * Per layer neighbour links, set in initializePositions; a missing entry means the node is at
    * that end of its layer.
    */
   protected NodeMap right;
   protected NodeMap left;
   /**
    * Caps the shake rounds in assignCoordinates; with 1, at most one round runs.
    */
   private int MAX_ROUNDS = 1;
   Timer initStructuresTimer = new Timer(false);
   Timer assignCoordinatesTimer = new Timer(false);
   Timer minPathTimer = new Timer(false);
   Timer findChainsTimer = new Timer(false);
   Timer straightenPathTimer = new Timer(false);
   Timer minNodeTimer = new Timer(false);
   Timer shakePartitionTimer = new Timer(false);
   Timer partitionLayerTimer = new Timer(false);
   Timer getPendulumForceTimer = new Timer(false);
   Timer verifyMovementTimer = new Timer(false);
   Timer getZTimer = new Timer(false);
   Timer initializePositionsTimer = new Timer(false);
   /**
    * Marker in minNode for a node that was popped and is not queued again.
    */
   private static String token = "TOKEN";

   protected void initStructures() {
      this.initStructuresTimer.toggle();

      // Grid step for dummy nodes: the larger of the two edge spacings, but at least 1.
      this.bendGridWidth = Math.max(this.getMinimalMultiEdgeDistance(), this.getMinimalEdgeDistance());
      if(this.bendGridWidth < 1.0D) {
         this.bendGridWidth = 1.0D;
      }

      // Rounds the node distance down to a whole multiple of the bend grid, e.g. node distance 25
      // and bend grid 10 give 20.
      this.nodeGridWidth = (double)((int)(this.getMinimalNodeDistance() / this.bendGridWidth)) * this.bendGridWidth;

      this.right = this.graph.createNodeMap();
      this.left = this.graph.createNodeMap();
      this.initStructuresTimer.toggle();
   }

   protected void assignCoordinates(NodeList[] partition, DataProvider layerMap) {
      this.assignCoordinatesTimer.toggle();
      // Neighbour maps and packed start positions must exist before any force or gap is computed.
      this.initStructures();
      this.initializePositions(partition);

      double Z = this.getZ();
      double lastZ = Double.POSITIVE_INFINITY;

      // lastZ starts at infinity so the first round always runs; Z is recomputed after each round,
      // and rounds stop once the cost no longer drops.
      for(int round = 0; round < this.MAX_ROUNDS && Z < lastZ; Z = this.getZ()) {
         AlgorithmAbortedException.check();
         ++round;
         lastZ = Z;

         int i;
         // Direction -1 measures forces over in-edges only, for every layer but the first.
         for(i = 1; i < partition.length; ++i) {
            this.shakePartition(this.partitionLayer(partition[i], -1), -1);
         }

         // Direction 1 uses out-edges, sweeping back up from the second-to-last layer.
         for(i = partition.length - 2; i >= 0; --i) {
            this.shakePartition(this.partitionLayer(partition[i], 1), 1);
         }

         // Direction 0 uses all edges and skips both outer layers.
         for(i = 1; i < partition.length - 1; ++i) {
            this.shakePartition(this.partitionLayer(partition[i], 0), 0);
         }

         this.minNode();
      }

      AlgorithmAbortedException.check();
      // Chain straightening runs once after the rounds, on the final positions.
      this.minPath(this.findChains());
      this.assignCoordinatesTimer.toggle();
   }

   protected void disposeStructures() {
      // After this, left and right lookups are no longer valid.
      this.graph.disposeNodeMap(this.left);
      this.graph.disposeNodeMap(this.right);
   }

   /**
    * Walks each chain keeping originalFrame, the allowed centre-x interval shared by the current
    * run of nodes; when a node's own interval no longer overlaps it, the run before that node is
    * set to one x and a new run starts at the node. Passes repeat until one moves nothing, and the
    * result tells whether any pass moved a node.
    */
   protected boolean minPath(YList chainlist) {
      this.minPathTimer.toggle();
      boolean delta = false;
      double[] originalFrame = new double[2];
      double[] lastFrame = new double[2];
      double[] nextFrame = new double[2];

      // repeat straightening all chains until no chain moves any more
      boolean innerDelta;
      do {
         innerDelta = false;
         YCursor cursor = chainlist.cursor();

         while(true) {
            while(cursor.ok()) {
               NodeList chain = (NodeList)cursor.current();
               Node node = chain.firstNode();
               // Frame of the first node: leftmost and rightmost centre x its layer neighbours
               // allow.
               originalFrame[0] = this.getMaximumExtent(node, true);
               originalFrame[1] = this.getMaximumExtent(node, false);
               ListCell lastCell = chain.firstCell();

               for(ListCell cell = chain.firstCell().succ(); cell != null; cell = cell.succ()) {
                  node = (Node)cell.getInfo();
                  lastFrame[0] = this.getMaximumExtent(node, true);
                  lastFrame[1] = this.getMaximumExtent(node, false);
                  // Intersecting the run's frame with this node's frame keeps a single x valid for
                  // all nodes of the run.
                  nextFrame[0] = Math.max(originalFrame[0], lastFrame[0]);
                  nextFrame[1] = Math.min(originalFrame[1], lastFrame[1]);
                  if (nextFrame[1] < nextFrame[0]) {
                     ListCell pred = cell.pred();
                     // A run of a single node is left alone; straightenPath gets the run from
                     // lastCell to the node before the current one.
                     if (pred != null && pred != lastCell) {
                        innerDelta |= this.straightenPath(lastCell, pred, originalFrame);
                        delta |= innerDelta;
                     }

                     lastCell = cell;
                     originalFrame[0] = lastFrame[0];
                     originalFrame[1] = lastFrame[1];
                  } else {
                     originalFrame[0] = nextFrame[0];
                     originalFrame[1] = nextFrame[1];
                  }
               }

               // The last run reaches the chain end; straightenPath returns false for it if it
               // holds one node.
               innerDelta |= this.straightenPath(lastCell, chain.lastCell(), originalFrame);
               delta |= innerDelta;
               cursor.next();
            }

            // A pass without movement ends the loop; otherwise another full pass over all chains
            // follows.
            if (!innerDelta) {
               this.minPathTimer.toggle();
               return delta;
            }
            break;
         }
      } while (true);
   }

   /**
    * Collects maximal paths of segment nodes, as tested by isSegmentNode, each as a NodeList from
    * top to bottom; inList keeps a node from being put in two chains.
    */
   protected YList findChains() {
      this.findChainsTimer.toggle();
      NodeMap inList = this.graph.createNodeMap();
      YList chainlist = new YList();

      NodeCursor nc;
      Node node;
      for(nc = this.graph.nodes(); nc.ok(); nc.next()) {
         node = nc.node();
         if (inList.get(node) == null && this.isSegmentNode(node)) {
            // Walks back to the start of the chain, so the chain is found whole no matter which of
            // its nodes the cursor meets first.
            while(node.inDegree() == 1 && this.isSegmentNode(node.predecessors().node())) {
               node = node.predecessors().node();
            }

            NodeList chain = new NodeList();
            chain.add(node);
            inList.set(node, chain);

            // Extends forward while the node has one successor that is also a segment node.
            while(node.outDegree() == 1) {
               node = node.successors().node();
               if (!this.isSegmentNode(node)) {
                  break;
               }

               chain.add(node);
               inList.set(node, chain);
            }

            // Single-node chains have nothing to straighten and are dropped.
            if (chain.size() > 1) {
               chainlist.add(chain);
            }
         }
      }

      this.graph.disposeNodeMap(inList);
      this.findChainsTimer.toggle();
      return chainlist;
   }

   /**
    * Puts every node from cell through end on one x taken from bounds, and returns true if any
    * node moved more than 5. An open side of bounds is replaced in place, so the caller's array is
    * changed.
    */
   protected boolean straightenPath(ListCell cell, ListCell end, double[] bounds) {
      this.straightenPathTimer.toggle();
      boolean delta = false;
      if (cell == end) {
         this.straightenPathTimer.toggle();
         return false;
      } else {
         Node first = (Node)cell.getInfo();
         Node last = (Node)end.getInfo();
         // With both sides bounded the run goes to the middle of the shared interval.
         double x = (bounds[0] + bounds[1]) / 2.0D;
         double bound;
         // An open left side is closed at the smallest centre among the run's ends and their outer
         // neighbours, e.g. bounds [-MAX, 200], ends at 150 and 180, predecessor at 120 gives 120,
         // and the run moves there.
         if (bounds[0] <= -Double.MAX_VALUE) {
            bounds[0] = Math.min(this.graph.getCenterX(first), this.graph.getCenterX(last));
            bound = bounds[0];
            if (first.inDegree() == 1) {
               bound = Math.min(bound, this.graph.getCenterX(first.predecessors().node()));
            }

            if (last.outDegree() == 1) {
               bound = Math.min(bound, this.graph.getCenterX(last.successors().node()));
            }

            bounds[0] = bound;
            if (bounds[0] > bounds[1]) {
               bounds[0] = bounds[1];
            }

            x = bounds[0];
         }

         // Closed the same way using the largest centre; if both sides were open, this step runs
         // last, so x ends at the right bound.
         if (bounds[1] >= Double.MAX_VALUE) {
            bounds[1] = Math.max(this.graph.getCenterX(first), this.graph.getCenterX(last));
            bound = bounds[1];
            if (first.inDegree() == 1) {
               bound = Math.max(bound, this.graph.getCenterX(first.predecessors().node()));
            }

            if (last.outDegree() == 1) {
               bound = Math.max(bound, this.graph.getCenterX(last.successors().node()));
            }

            bounds[1] = bound;
            if (bounds[1] < bounds[0]) {
               bounds[1] = bounds[0];
            }

            x = bounds[1];
         }

         do {
            Node seg = (Node)cell.getInfo();
            // Shifts of 5 or less do not count as movement, which lets minPath stop repeating
            // passes.
            if (!delta && Math.abs(this.graph.getCenterX(seg) - x) > 5.0D) {
               delta = true;
            }

            // Centres are set directly, not through move, so no grid snapping takes place here.
            this.graph.setCenter(seg, x, this.graph.getCenterY(seg));
            cell = cell.succ();
         } while(cell != end.succ());

         this.straightenPathTimer.toggle();
         return delta;
      }
   }

   /**
    * True for in-degree 1 with out-degree 0 or 1, and for in-degree 0 with out-degree 1; every
    * other degree pair gives false.
    */
   protected boolean isSegmentNode(Node n) {
      if (n.inDegree() == 1) {
         return n.outDegree() < 2;
      } else {
         return n.outDegree() == 1 ? n.inDegree() < 2 : false;
      }
   }

   /**
    * Moves single nodes by their pendulum force over all edges, clamped by verifyMovement, using a
    * queue that starts with all nodes.
    */
   protected void minNode() {
      this.minNodeTimer.toggle();
      NodeList L = new NodeList(this.graph.nodes());
      NodeMap onSchedule = this.graph.createNodeMap();

      // The nodeCount squared cap bounds the work even if moves keep re-queuing neighbours.
      for(int i = 0; !L.isEmpty() && i < this.graph.nodeCount() * this.graph.nodeCount(); ++i) {
         Node v = L.popNode();
         // token marks v as popped; a null entry means the node is still in the queue.
         onSchedule.set(v, token);
         double d = this.verifyMovement(v, this.getPendulumForce(v, v.edges()));
         if (Math.abs(d) > EPSILON) {
            this.move(v, d);

            for(NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
               // Only neighbours that were popped before go back in the queue, so no node is
               // queued twice.
               if (onSchedule.get(nc.node()) != null) {
                  onSchedule.set(nc.node(), null);
                  L.addLast(nc.node());
               }
            }
         }
      }

      this.graph.disposeNodeMap(onSchedule);
      this.minNodeTimer.toggle();
   }

   /**
    * Moves each block of a layer by its average force, after clamping the shift against the layer
    * neighbour on the side it moves towards.
    */
   protected void shakePartition(YList part, int direction) {
      this.shakePartitionTimer.toggle();
      double d;
      YCursor partcursor2;
      NodeList chain;
      for(YCursor partcursor = part.cursor(); partcursor.ok(); partcursor = partcursor2) {
         chain = (NodeList)partcursor.current();
         d = this.getPendulumForce(chain.cursor(), direction);
         // A negative force moves left, so the block's first node is checked against its left
         // neighbour; otherwise the last node is checked against its right neighbour.
         if (d < 0.0D) {
            d = this.verifyMovement(chain.firstNode(), d);
            this.move(chain.cursor(), d);
         } else {
            d = this.verifyMovement((Node)chain.last(), d);
            this.move(chain.cursor(), d);
         }

         partcursor2 = partcursor;
         partcursor2.next();
      }

      this.shakePartitionTimer.toggle();
   }

   /**
    * Splits a layer into blocks of neighbouring nodes, starting with one block per node.
    */
   protected YList partitionLayer(NodeList layer, int order) {
      this.partitionLayerTimer.toggle();
      YList result = new YList();
      NodeCursor nc = layer.nodes();

      while(nc.ok()) {
         Node v = nc.node();
         YList item = new NodeList();
         item.add(v);
         result.add(item);
         nc.next();
      }

      // merge touching neighbour blocks as long as the left one pulls at least as hard as the right one
      boolean done;
      do {
         done = false;

         ListCell item2;
         for(ListCell item1 = result.firstCell(); item1 != null; item1 = item2) {
            YList c1 = (NodeList)item1.getInfo();
            item2 = item1.succ();
            if (item2 != null) {
               NodeList c2 = (NodeList)item2.getInfo();
               if (this.touches((Node)c1.last(), c2.firstNode())) {
                  double f_c1 = this.getPendulumForce(c1.cursor(), order);
                  double f_c2 = this.getPendulumForce(c2.cursor(), order);
                  // A left block pulling right at least as hard as its right neighbour would push
                  // into it, so both become one block that moves with their shared average force.
                  if (f_c1 >= f_c2) {
                     done = true;
                     c1.addAll(c2.cursor());
                     result.removeCell(item2);
                     item2 = item2.succ();
                  }
               }
            }
         }
      } while(done);

      this.partitionLayerTimer.toggle();
      return result;
   }

   protected void setLayoutGraph(LayoutGraph graph) {
      this.graph = graph;
   }

   /**
    * Weighted mean of x offsets to the far ends of the given edges, e.g. v at 0, an edge of weight
    * 1 to x 10 and one of weight 2 to x -4 gives (10 - 8) / 3, about 0.67.
    */
   protected double getPendulumForce(Node v, EdgeCursor ec) {
      double f = 0.0D;
      double w = 0.0D;

      for(ec.toFirst(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         double ew = this.getEdgeWeight(e);
         w += ew;
         f += ew * (this.graph.getCenterX(e.opposite(v)) - this.graph.getCenterX(v));
      }

      // A node without edges gives 0 rather than 0 / 0.
      return f == 0.0D ? 0.0D : f / w;
   }

   /**
    * True if v is u's direct layer neighbour and the gap between them, less EPSILON, is below
    * their minimal distance.
    */
   protected boolean touches(Node u, Node v) {
      if (this.right.get(u) == v) {
         return this.getLeftX(v) - this.getRightX(u) - EPSILON < this.getMinimalLayerDistance(u, false);
      } else {
         return this.left.get(u) == v ? this.getLeftX(u) - this.getRightX(v) - EPSILON < this.getMinimalLayerDistance(u, true) : false;
      }
   }

   /**
    * Clamps shift d so v keeps its minimal distance to the neighbour it moves towards, e.g.
    * getRightX of the left neighbour 100, getLeftX of v 130 and distance 20 limit d to -10.
    */
   protected double verifyMovement(Node v, double d) {
      this.verifyMovementTimer.toggle();
      if (d != 0.0D) {
         Node u;
         if (d < 0.0D) {
            u = (Node)this.left.get(v);
            if (u != null) {
               d = Math.max(d, this.getRightX(u) - this.getLeftX(v) + this.getMinimalLayerDistance(v, true));
            }
         } else {
            u = (Node)this.right.get(v);
            if (u != null) {
               d = Math.min(d, this.getLeftX(u) - this.getRightX(v) - this.getMinimalLayerDistance(v, false));
            }
         }
      }

      this.verifyMovementTimer.toggle();
      return d;
   }

   /**
    * Average of the node forces of a block: -1 uses in-edges, 0 all edges, any other value
    * out-edges. An empty cursor would give 0 / 0, which is NaN.
    */
   protected double getPendulumForce(YCursor partition, int direction) {
      this.getPendulumForceTimer.toggle();
      int no = 0;
      double f = 0.0D;

      for(partition.toFirst(); partition.ok(); partition.next()) {
         ++no;
         Node v = (Node)partition.current();
         if (direction == -1) {
            f += this.getPendulumForce(v, v.inEdges());
         } else if (direction == 0) {
            f += this.getPendulumForce(v, v.edges());
         } else {
            f += this.getPendulumForce(v, v.outEdges());
         }
      }

      this.getPendulumForceTimer.toggle();
      return f / (double)no;
   }

   /**
    * With useGrid set, the centre is rounded to the nearest multiple of the node or bend grid,
    * e.g. 37 on a grid of 10 gives (37 + 5) / 10 truncated to 4, so 40.
    */
   protected void move(Node v, double d) {
      double x = this.graph.getCenterX(v) + d;
      if (this.useGrid) {
         if (this.dummyMap.get(v) == null) {
            x = (double)((int)((x + this.nodeGridWidth / 2.0D) / this.nodeGridWidth)) * this.nodeGridWidth;
         } else {
            x = (double)((int)((x + this.bendGridWidth / 2.0D) / this.bendGridWidth)) * this.bendGridWidth;
         }
      }

      this.graph.setCenter(v, x, this.graph.getCenterY(v));
   }

   protected void move(YCursor partition, double d) {
      for(partition.toFirst(); partition.ok(); partition.next()) {
         Node v = (Node)partition.current();
         this.move(v, d);
      }
   }

   /**
    * Each edge is reached from both its ends, so the sum is twice the weighted length; comparing
    * two values of Z is not affected.
    */
   protected double getZ() {
      this.getZTimer.toggle();
      double Z = 0.0D;

      NodeCursor nc;
      EdgeCursor ec;
      Edge e;
      for(nc = this.graph.nodes(); nc.ok(); nc.next()) {
         ec = nc.node().edges();

         while(ec.ok()) {
            e = ec.edge();
            Z += this.getEdgeWeight(e) * Math.abs(this.graph.getCenterX(e.source()) - this.graph.getCenterX(e.target()));
            ec.next();
         }
      }

      this.getZTimer.toggle();
      return Z;
   }

   protected double getEdgeWeight(Edge e) {
      if (this.dummyMap.get(e.source()) == null) {
         return this.dummyMap.get(e.target()) == null ? 1.0D : this.segmentEndFactor * 1.0D;
      } else {
         return this.dummyMap.get(e.target()) == null ? this.segmentEndFactor * 1.0D : this.segmentFactor * 1.0D;
      }
   }

   /**
    * Leftmost or rightmost centre x that v may take without breaking the gap to its neighbour; the
    * MAX_VALUE sentinels mean no neighbour on that side.
    */
   protected double getMaximumExtent(Node v, boolean forLeft) {
      Node u;
      if (forLeft) {
         u = (Node)this.left.get(v);
         if (u == null) {
            return -Double.MAX_VALUE;
         } else {
            return this.getRightX(u) + this.getMinimalLayerDistance(v, true) + this.getLeftHalf(v);
         }
      } else {
         u = (Node)this.right.get(v);
         if (u == null) {
            return Double.MAX_VALUE;
         } else {
            return this.getLeftX(u) - this.getMinimalLayerDistance(v, false) - this.getRightHalf(v);
         }
      }
   }

   /**
    * Needed gap to v's neighbour on the given side: 0 with no neighbour, the node distance if
    * either is a real node, otherwise an edge distance.
    */
   protected double getMinimalLayerDistance(Node v, boolean forLeft) {
      Node u;
      if (forLeft) {
         if (this.left.get(v) == null) {
            return 0.0D;
         }

         u = (Node)this.left.get(v);
      } else {
         if (this.right.get(v) == null) {
            return 0.0D;
         }

         u = (Node)this.right.get(v);
      }

      Edge vEdge = (Edge)this.dummyMap.get(v);
      Edge uEdge = (Edge)this.dummyMap.get(u);
      if (vEdge != null && uEdge != null) {
         // Two dummy nodes whose edges share an end use the multi-edge distance instead of the
         // edge distance.
         return vEdge.target() != uEdge.source() && vEdge.target() != uEdge.target() ? this.getMinimalEdgeDistance() : this.getMinimalMultiEdgeDistance();
      } else {
         return this.getMinimalNodeDistance();
      }
   }

   /**
    * Sets y through assignYCoords, then packs each layer from x 0 rightwards and links neighbours.
    */
   protected void initializePositions(NodeList[] partition) {
      this.initializePositionsTimer.toggle();
      this.assignYCoords(this.graph, partition);

      for(int i = 0; i < partition.length; ++i) {
         double dx = 0.0D;
         Node pred = null;

         for(NodeCursor nc = partition[i].nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            if (pred != null) {
               this.right.set(pred, v);
               // left must be set before the centre is computed so that the gap to pred is
               // counted; for the first node it is 0.
               this.left.set(v, pred);
            }

            pred = v;
            // For example dx 50, width 30, left border 0 and gap 20 give centre 50 + 15 + 0 + 20 =
            // 85.
            double center = dx + (this.graph.getNodeLayout(v).getWidth() / 2.0D + this.getLeftBorder(v) + this.getMinimalLayerDistance(v, true));
            if (this.useGrid) {
               if (this.dummyMap.get(v) == null) {
                  center = (double)((int)((center + this.nodeGridWidth / 2.0D) / this.nodeGridWidth)) * this.nodeGridWidth;
               } else {
                  center = (double)((int)((center + this.bendGridWidth / 2.0D) / this.bendGridWidth)) * this.bendGridWidth;
               }
            }

            this.graph.setCenter(v, center, this.graph.getCenterY(v));
            // dx becomes the right end of v, including its right border.
            dx = center + (this.graph.getNodeLayout(v).getWidth() / 2.0D + this.getRightBorder(v));
         }
      }

      this.initializePositionsTimer.toggle();
   }
}
