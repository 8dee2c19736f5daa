package y.layout.circular;

import java.awt.Rectangle;
import java.util.Comparator;

import y.algo.GraphHider;
import y.algo.TreeTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.tree.BalloonLayouter;
import y.util.D;

/**
 * The <b>CircularLayouter</b> allows to create circular layouts for undirected graphs.
 *
 * <p><b>CircularLayouter</b> can be parameterized with some option.</p>
 *
 * <p>The general layout process depends on the selected layout style.</p>
 * <h3>Single cycle layout style</h3>
 *
 * <p>The single cycle layout style tries to place all nodes on a single
 * cycle. <b>CircularLayouter</b> uses therefore a
 * <b>SingleCycleLayouter</b> and should be
 * parameterized accordingly.</p>
 *
 * <h3>Compact layout style</h3>
 *
 * <p>The compact layout style partitiones the graph into subgraphs
 * which are single nodes, single cycles or complex subgraphs. All subgraphs
 * are represented by nodes (called super nodes) for the second stage of the
 * layout process. This phase creates a smaller undirected graph containing
 * all super nodes. This smaller graph is then placed with
 * <b>BalloonLayouter</b>
 * which provided a layout for all super nodes. All subgraphs mapped to
 * a single super node are then placed by a single cycle layout algorithm
 * in the position of the super node.</p>
 *
 * <h3>What do developers need to know ?</h3>
 *
 * <p><b>CircularLayouter</b> can be tuned for different types of graphs.
 * This can be done by introducing new layout styles or by implementing
 * new <b>SingleCycleLayouter</b> which compute orderings of nodes
 * on a single cycle.</p>
 *
 * <p><b>PartitionGraph</b> and
 * <b>PartitionTreeLayouter</b> perform
 * recursive procedures which might consume much stack space.</p>
 *
 * @see OuterplanarNodeSequencer
 * @see PartitionGraph
 * @see BalloonLayouter
 */
public class CircularLayouter extends CanonicMultiStageLayouter
{
  /**
   *
   * Layout style identifier. If set, this layout style will place all
   * nodes on biconnected components which are
   * compact (i.e. all nodes in this BCC are very close to each other).
   */
  public static final byte BCC_COMPACT = 0;

  /**
   *
   * Layout style identifier. If set, this layout style will place all
   * nodes on biconnected components which are
   * distant from each other.
   */
  public static final byte BCC_ISOLATED = 1;

  /**
   *
   * Layout style identifier. If set, this layout style will place all
   * nodes on a single cycle using a single cycle layout algorithm.
   */
  public static final byte SINGLE_CYCLE = 2;

  private byte layoutStyle = BCC_COMPACT;

  private LayoutGraph graph;
  private SingleCycleLayouter singleCycleLayouter = new SingleCycleLayouter();
  private PartitionTreeLayouter treeLayouter = new PartitionTreeLayouter();

  /**
   * 
   * Sets the maximal deviation of adjacent tree edge angles.
   *
   * @param angle maximal deviation angle in degree
   * @see #getMaximalDeviationAngle()
   */
  public void setMaximalDeviationAngle(int angle) {
    treeLayouter.setMaximalDeviationAngle(angle);
  }

  /**
   * 
   * Gets the maximal deviation of adjacent tree edge angles.
   *
   * @see #setMaximalDeviationAngle(int)
   */
  public int getMaximalDeviationAngle() {
    // The cast drops any fractional part of the angle.
    return (int)treeLayouter.getMaximalDeviationAngle();
  }

  /**
   * Sets the preferred layout style. Layout style like <b>BCC_COMPACT</b>,
   * <b>BCC_ISOLATED</b> and <b>SINGLE_CYCLE</b> are
   * supported.
   *
   * @see #BCC_COMPACT
   * @see #BCC_ISOLATED
   * @see #SINGLE_CYCLE
   */
  public void setLayoutStyle(byte layoutStyle) {
    this.layoutStyle = layoutStyle;
  }

  /**
   * Retrieves the preferred layout style.
   *
   * @see #BCC_COMPACT
   * @see #BCC_ISOLATED
   * @see #SINGLE_CYCLE
   */
  public byte getLayoutStyle() {
    return layoutStyle;
  }

  /**
   * Retrieves the single cycle layout algorithm used by this circular
   * layout algorithm.
   * This single cycle layout algorithm can be used to optimize
   * node placements.
   */
  public SingleCycleLayouter getSingleCycleLayouter() {
    return singleCycleLayouter;
  }

  /**
   * Retrieves the balloonlayout algorithm used by this circular
   * layout algorithm.
   * The balloon layout algorithm is only used if the requested layout style is
   * <b>BCC_ISOLATED</b> or <b>BCC_COMPACT</b>.
   *
   * This balloon layout algorithm can be used to optimize the
   * isolated or compact placement of BCCs.
   */
  public BalloonLayouter getBalloonLayouter() {
    return treeLayouter;
  }

  /**
   * Returns whether or not this layout algorithm can be applied to the
   * specified graph.
   *
   * @param graph the graph to check
   * @return <b>true</b> if the graph can be layouted by this layout
   *         algorithm
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  /**
   * Performs the layout for the specified graph. The implementation
   * of this method should normally perform a priori assumption about
   * the layout graph, like contraction, planarization and so on. Other
   * methods of the graph, like fixing ports, should not be invoked
   * by this method but by {@link #doLayout(y.layout.LayoutGraph)}.
   *
   * @param graph the layout graph
   * @see #doLayout(y.layout.LayoutGraph)
   */
  public void doLayoutCore(LayoutGraph graph) {
    // graph with less than two nodes is layouted
    // by default (independent of layout style)
    if (graph.nodeCount() < 2) return;
    this.graph=graph;
    if (getLayoutStyle() == SINGLE_CYCLE) {
      singleCycleLayouter.doLayoutCore(graph);
    } else {
      doLayoutPartitioned();
    }
  }


  /**
   * Order matters: augmentEdges must run before the subgraph pass, and deaugmentEdges only after
   * hider.unhideAll has restored the whole graph.
   */
  void doLayoutPartitioned() {
    LayoutTool.resetPaths(graph);
    LayoutTool.resetPorts(graph);

    PartitionGraph pgraph = new PartitionGraph(graph);
    pgraph.makePartition(layoutStyle);
    pgraph.augmentEdges();
    pgraph.calcSubEdges();


    // layout all cycle like subgraphs
    // layout all fat subgraphs
    GraphHider hider = new GraphHider(graph);
    // With everything hidden, each pass sees only the edges unhidden for one super node, so the
    // cycle layout and the bounding box cover that subgraph alone.
    hider.hideAll();
    NodeCursor nc = pgraph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      NodeList subgraph = pgraph.getSubGraph(n);
      if (subgraph.size() > 1) {
        // lay out the subgraph on a single cycle
        EdgeList edges = pgraph.getSubEdges(n);
        GraphHider.unhideSubgraph(graph, edges.edges());

        singleCycleLayouter.doLayoutCore(graph);

        Rectangle r = graph.getBoundingBox();
        pgraph.setSize(n,r.getWidth(),r.getHeight());
      } else if (subgraph.size() == 1) {
        Node node = subgraph.firstNode();
        pgraph.setSize(n,graph.getSize(node));
        // move node to origin
        graph.setCenter(node,0,0);
      } else {
        // An empty subgraph still gets a 1x1 size for the tree layout.
        pgraph.setSize(n,1,1);
      }
      // Empties the visible graph so the next super node's subgraph is laid out alone.
      graph.clear();
      nc.next();
    }
    hider.unhideAll();
    pgraph.deaugmentEdges();


    // create flattened graph and perform tree layout
    Node root = determineRoot(pgraph);
    // Edges are directed away from the root. The angle calculation, rotateNodes and nicifyRootNode
    // follow out-edges only.
    TreeTool.directTree(pgraph,root);
    NodeMap nodeData = pgraph.createNodeMap();
    EdgeMap edgeData = pgraph.createEdgeMap();
    calcPreferredAngles(pgraph, edgeData, nodeData);
    sortEdgesByCustomAngles(pgraph, edgeData);
    // Runs after sorting because it scans out-edges in angle order.
    nicifyRootNode(pgraph,root,edgeData);



    treeLayouter.setPreferredAngles(edgeData, nodeData);
    treeLayouter.doLayoutCore(pgraph);



    // rotate according to preferred in-angles
    rotateNodes(pgraph, root, nodeData);


    // translate
    nc = pgraph.nodes();
    // Runs after all rotations and adds each super node center to the local coordinates of its
    // members.
    while (nc.ok()) {
      Node snode = nc.node();
      YPoint pos = pgraph.getCenter(snode);
      NodeCursor nc2 = pgraph.getSubGraph(snode).nodes();
      while (nc2.ok()) {
        Node n = nc2.node();
        graph.setCenter(n,pos.getX()+graph.getCenterX(n),pos.getY()+graph.getCenterY(n));
        nc2.next();
      }

      nc.next();
    }

  }

  /**
   * Picks the super node with the largest subgraph; on a tie the first one wins because of the
   * strict >. Starting at -1 means even an empty subgraph can be chosen. Returns null only when
   * pgraph has no nodes.
   */
  Node determineRoot(PartitionGraph pgraph) {
    int max = -1;
    Node result = null;
    NodeCursor nc = pgraph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      if (pgraph.getSubGraph(n).size() > max) {
        result = n;
        max = pgraph.getSubGraph(n).size();
      }
      nc.next();
    }
    return result;
  }

  void sortEdgesByCustomAngles(Graph pgraph, EdgeMap data) {
    Comparator c = new EdgeAngleComparator(data);
    NodeCursor nc = pgraph.nodes();
    while (nc.ok()) {
      Node snode = nc.node();
      snode.sortOutEdges(c);
      nc.next();
    }
  }

  void calcPreferredAngles(PartitionGraph pgraph, EdgeMap edgeData, NodeMap nodeData) {
    // Maps each original node index to the index of the super node holding it. Node indices are
    // assumed to run from 0 to nodeCount-1.
    int [] partition = new int[graph.nodeCount()];
    NodeCursor nc = pgraph.nodes();
    while (nc.ok()) {
      Node snode = nc.node();
      // for all nodes contained in snode ...
      NodeCursor nc2 = pgraph.getSubGraph(snode).nodes();
      while (nc2.ok()) {
        Node child = nc2.node();
        partition[child.index()] = snode.index();
        nc2.next();
      }
      nc.next();
    }
    Node root = TreeTool.getRoot(pgraph);
    calcPreferredAngles(pgraph,root,partition,edgeData,nodeData);
  }

  /**
   * Expects out-edges already sorted by angle ascending. Finds the widest gap between consecutive
   * angles, starting from 0, and turns the subgraph and its edge angles by the gap's midpoint. For
   * angles 30, 90 and 300 the gaps are 30, 60 and 210, so maxPot is 195 and the angles become 195,
   * 255 and 105. They are then sorted again.
   */
  void nicifyRootNode(PartitionGraph pgraph, Node node, EdgeMap edgeData) {
    if (pgraph.getSubGraph(node).size() <= 1) return;
    double prev = 0;
    double cur = 0;
    double max = 0;
    double maxPot = 0;
    EdgeCursor ec = node.outEdges();
    while (ec.ok()) {
      Edge out = ec.edge();
      cur = edgeData.getDouble(out);
      if ((cur - prev) > max) {
        max = cur - prev;
        maxPot = (prev + cur) / 2;
      }
      prev = cur;
      ec.next();
    }

    // gap between the last edge and 360 degree
    if ((360 - prev) > max) {
      maxPot = (360 + prev) / 2;
    }

    rotate(pgraph, node, maxPot);
    ec = node.outEdges();
    while (ec.ok()) {
      Edge out = ec.edge();
      double angle = edgeData.getDouble(out) - maxPot;
      while (angle < 0) {
        angle += 360;
      }
      edgeData.setDouble(out, angle);
      ec.next();
    }

    Comparator c = new EdgeAngleComparator(edgeData);
    node.sortOutEdges(c);
  }

  /**
   * Recurses along out-edges of the directed tree, so stack depth equals tree height. Crossing
   * endpoints inside snode are summed as (-x, y). For one endpoint at (10,0) that gives
   * atan2(0,-10) = 180 degrees; the in-angle of snode is then subtracted and the result wrapped
   * into [0,360). If the sum is the zero vector, the edge keeps whatever value the map already
   * holds.
   */
  void calcPreferredAngles(PartitionGraph pgraph, Node snode, int [] partition, EdgeMap edgeData, NodeMap nodeData) {
    int index = snode.index();
    double angle = nodeData.getDouble(snode);
    EdgeCursor ec = snode.outEdges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      EdgeList crossingEdges = pgraph.getEdgeSet(edge);
      double dx = 0;
      double dy = 0;
      double dx2 = 0;
      double dy2 = 0;
      EdgeCursor ec2 = crossingEdges.edges();

      // for all crossing edges ...
      while (ec2.ok()) {
        Edge crossEdge = ec2.edge();
        Node n1 = null;
        Node n2 = null;
        if (partition[crossEdge.source().index()] == index) {
          n1 = crossEdge.source();
          n2 = crossEdge.target();
        } else {
          n1 = crossEdge.target();
          n2 = crossEdge.source();
        }

        dx -= graph.getCenterX(n1);
        dy += graph.getCenterY(n1);
        dx2 -= graph.getCenterX(n2);
        dy2 += graph.getCenterY(n2);

        ec2.next();
      }
      if (dx != 0 || dy != 0) {
        double rad = Math.atan2(dy, dx);
        double deg = Math.toDegrees(rad);
        double edgeAngle = deg - angle;
        while (edgeAngle < 0) {
          edgeAngle += 360;
        }
        edgeData.setDouble(edge, edgeAngle);
      }

      // The same sum over the endpoints on the child side becomes the child's in-angle. A single
      // add suffices here because atan2 returns values in (-180,180].
      if (dx2 != 0 || dy2 != 0) {
        double angle2 = Math.toDegrees(Math.atan2(dy2, dx2));
        if (angle2 < 0) angle2 += 360;
        nodeData.setDouble(edge.target(), angle2);
      }

      calcPreferredAngles(pgraph, edge.target(), partition, edgeData, nodeData);
      ec.next();
    }
  }

  /**
   * Turns each child subgraph by the direction from parent center to child center, plus the
   * child's in-angle when calcPreferredAngles stored one. Must run before the translation step,
   * because rotate turns about the origin.
   */
  void rotateNodes(PartitionGraph pgraph, Node root, NodeMap nodeData) {
    YPoint pos = pgraph.getCenter(root);
    EdgeCursor ec = root.outEdges();
    while (ec.ok()) {
      Node child = ec.edge().target();
      YPoint cpos = pgraph.getCenter(child);
      double dx = cpos.getX() - pos.getX();
      double dy = cpos.getY() - pos.getY();
      double angle = Math.atan2(dy, dx);
      angle = Math.toDegrees(angle);
      if (nodeData.get(child) != null) {
        angle += nodeData.getDouble(child);
      }
      rotate(pgraph, child, angle);
      rotateNodes(pgraph, child, nodeData);
      ec.next();
    }
  }

  /**
   * Rotates about (0,0), so it is only meaningful while subgraph coordinates are still local.
   * Single nodes are left unturned.
   */
  void rotate(PartitionGraph pgraph, Node root, double angle) {
    angle = Math.toRadians(angle);
    NodeList subgraph = pgraph.getSubGraph(root);
    if (subgraph.size() <= 1) return;
    NodeCursor nc = subgraph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      double x = graph.getCenterX(node);
      double y = graph.getCenterY(node);
      double c = Math.cos(angle);
      double s = Math.sin(angle);
      graph.setCenter(node, x*c-s*y, x*s+c*y);
      nc.next();
    }
  }

  private void printGraph(Graph g, Object n, EdgeMap edgeData, NodeMap nodeData) {
    D.bug(n);
    D.bug("nodes: "+g.nodeCount());
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      D.bug(node+" inAngle: "+nodeData.get(node));
      EdgeCursor ec = node.outEdges();
      while (ec.ok()) {
        Edge edge = ec.edge();
        Node edgeNode = edge.target();
        D.bug(" >edge to "+edgeNode+" outAngle: "+edgeData.get(edge));
        ec.next();
      }
      nc.next();
    }
  }

  private void printGraph(Graph g, Object n) {
    D.bug(n);
    D.bug("nodes: "+g.nodeCount());
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      D.bug(node);
      nc.next();
    }
    D.bug("edges: "+g.edgeCount());
    EdgeCursor ec = g.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      D.bug(edge);
      ec.next();
    }
  }

  /**
   * Orders edges by ascending angle with no tolerance, so only exactly equal angles compare as 0.
   */
  class EdgeAngleComparator implements Comparator {
    EdgeMap angleMap;
    EdgeAngleComparator(EdgeMap angleMap) {
      this.angleMap = angleMap;
    }

    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      double angle1 = angleMap.getDouble(e1);
      double angle2 = angleMap.getDouble(e2);
      double diff = angle1 - angle2;
      if (diff > 0) {
        return 1;
      }
      if (diff < 0) {
        return -1;
      }
      return 0;
    }
  }

}
