package y.layout.hierarchic;

import java.util.Comparator;
import java.util.Vector;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.D;

/**
 * The hierarchic graph layout drawing style which results in layered,
 * hierarchical graph drawings.
 * <p>
 *   The layout is computed in the following steps:
 *   <ul>
 *     <li>Assign a layer to every node.
 *     <li>Split every edge that spans more than one layer by inserting
 *         dummy nodes, so that every edge connects two consecutive layers.
 *     <li>Fix an order for the nodes in each layer (dummies inclusive).
 *     <li>Assign coordinates to the nodes and route the edges.
 *   </ul>
 * </p>
 * <p>
 *   Edges connecting nodes of the same layer are hidden during the layout
 *   and re-inserted afterwards. Edges that have been reversed by the layer
 *   assignment are restored to their original direction.
 * </p>
 *
 * @see     EdgeRouter
 * @see     PolylineEdgeRouter
 * @see     OrthogonalEdgeRouter
 * @see     AbstractDrawer
 * @see     PendularDrawer
 * @see     TreeDrawer
 * @see     LinearSegmentsDrawer
 * @see     PolylineDrawer
 */
public class HierarchicLayouter extends CanonicMultiStageLayouter {

  /**
   * Identifies a polyline layout style.
   */
  public final static byte POLYLINE = 1;
  /**
   * Identifies a linear segments layout style.
   */
  public final static byte LINEAR_SEGMENTS = 2;
  /**
   * Identifies a pendular layout style.
   */
  public final static byte PENDULUM = 0;
  /**
   * Identifies a tree-like layout style.
   */
  public final static byte TREE = 3;

  /**
   * Identifies a polyline edge routing style.
   */
  public final static byte ROUTE_POLYLINE = 0;
  /**
   * Identifies an orthogonal edge routing style.
   */
  public final static byte ROUTE_ORTHOGONAL = 1;

  private byte routingStyle = ROUTE_POLYLINE;

  private long startTime;

  /**
   * This is a budget in milliseconds. getLayerSequence passes on what remains of it after the time
   * spent since doLayoutCore started.
   */
  private long maximalDuration = Integer.MAX_VALUE;

  private boolean removeFalseCrossings = true;

  private int bendReductionThreshold = 2;

  private double minimalLayerDistance = 60;
  private double minimalNodeDistance = 20;
  private double minimalEdgeDistance = 20;
  private double minimalMultiEdgeDistance = 20;

  private boolean usePorts = true;

  private Layerer layerer = new TopologicalLayerer();
  private LayerSequencer sequencer = new ClassicLayerSequencer();

  private Drawer drawer;

  /**
   * Creates a new instance of HierarchicLayouter.
   */
  public HierarchicLayouter() {
    this.setLayoutStyle(PENDULUM);
    setParallelEdgeLayouterEnabled(false);
  }

  /**
   * Specifies the type of edge routing which is to be applied during calculation
   * of bend points.
   * @param style the layout style, either {@link #ROUTE_POLYLINE} for unstraight
   * edge routes, or {@link #ROUTE_ORTHOGONAL} for edges with only vertical and
   * horizontal line segments.
   */
  public void setRoutingStyle(byte style) {
    routingStyle = style;
  }

  /**
   * Returns the style of edge routing which is to be used during calculation
   * of bend points.
   * @return the style of edge routing which is to be used during calculation
   * of bend points, either {@link #ROUTE_POLYLINE} or
   * {@link #ROUTE_ORTHOGONAL}.
   */
  public byte getRoutingStyle() {
    return this.routingStyle;
  }

  /**
   * Sets the drawer used to move and align the nodes and 
   * subsequently generate new bend points.
   *
   * @see     #getLayoutStyle
   */
  public void setLayoutStyle(byte layoutStyle) {
    // Any value not listed falls through to LinearSegmentsDrawer. The new drawer gets its
    // distances in doLayoutCore, just before assignCoordinates.
    D.bug(this, "Set Layout style: " + layoutStyle);
    switch (layoutStyle) {
      case PENDULUM: {
	drawer = new PendularDrawer();
      } break;
      case POLYLINE: {
	drawer = new PolylineDrawer();
      } break;
      case LINEAR_SEGMENTS: {
	drawer = new MedianLinearSegmentDrawer();
      } break;
      case TREE: {
	drawer = new TreeDrawer();
      } break;
      default: {
	drawer = new LinearSegmentsDrawer();
      } break;
    }
  }

  /**
   * Returns the drawer used to move and align the nodes and
   * subsequently generate new bend points.
   * @return the drawer used to move and align the nodes and
   * subsequently generate new bend points.
   * @see     #setLayoutStyle
   */
  public byte getLayoutStyle() {
    // Returns -1 for a drawer of any class not tested here.
    if (drawer instanceof PolylineDrawer) {
      return POLYLINE;
    } else if (drawer instanceof LinearSegmentsDrawer) {
      return LINEAR_SEGMENTS;
    } else if (drawer instanceof TreeDrawer) {
      return TREE;
    } else if (drawer instanceof PendularDrawer) {
      return PENDULUM;
    } else {
      return -1;
    }
  }

  /**
   * Specifies the <tt>Layerer</tt> instance used to compute
   * a layering for the nodes to be laid out.
   * @see #getLayerer
   * @see Layerer
   */
  public void setLayerer(Layerer layerer) {
    this.layerer = layerer;
  }

  /**
   * Returns the <tt>Layerer</tt> instance used to compute
   * a layering for the nodes to be laid out.
   * @return the <tt>Layerer</tt> instance used to compute
   * a layering for the nodes to be laid out.
   * @see #setLayerer
   * @see Layerer
   */
  public Layerer getLayerer() {
    return layerer;
  }

  /**
   * Specifies the <tt>LayerSequencer</tt> instance used to compute
   * a sequence of the nodes on their respective layers.
   * @see #getLayerSequencer
   * @see LayerSequencer
   */
  public void setLayerSequencer(LayerSequencer sequencer) {
    this.sequencer = sequencer;
  }

  /**
   * Returns the <tt>LayerSequencer</tt> instance used to compute
   * a sequence of the nodes on their respective layers.
   * @return the <tt>LayerSequencer</tt> instance used to compute
   * a sequence of the nodes on their respective layers.
   * @see #setLayerSequencer
   * @see LayerSequencer
   */
  public LayerSequencer getLayerSequencer() {
    return sequencer;
  }

  /**
   * Sets the drawer used to move and align the nodes and 
   * subsequently generate new bend points.
   * @param drawer the drawer to use.
   */
  public void setDrawer(Drawer drawer) {
    // Only the node and layer distances are copied here. Edge and multi-edge distances reach the
    // drawer when the layout runs.
    this.drawer = drawer;
    this.drawer.setMinimalNodeDistance(minimalNodeDistance);
    this.drawer.setMinimalLayerDistance(minimalLayerDistance);
  }

  /**
   * Enables or disables port assignments.
   * @param usePorts true if port assignment should be enabled, false otherwise.
   * @see #getUsePorts
   */
  public void setUsePorts(boolean usePorts) {
    this.usePorts = usePorts;
  }

  /**
   * Returns whether or not port assignment is enabled.
   * @return true if port assignment is enabled.
   * @see #setUsePorts
   */
  public boolean getUsePorts() {
    return usePorts;
  }

  /**
   * Sets the minimal horizontal distance of the nodes to each other.
   * Default is 20.0 pixels.
   * @param minDist the minimal distance of nodes on the same layer
   * @see #getMinimalNodeDistance
   * @see AbstractDrawer#setMinimalNodeDistance
   */
  public void setMinimalNodeDistance(double minDist) {
    this.minimalNodeDistance = minDist;
    this.drawer.setMinimalNodeDistance(minDist);
  }

  /**
   * Returns the minimal horizontal distance of the nodes to each other.
   * The default value is 20.0 pixels.
   * @return the minimal distance of nodes on the same layer
   * @see #setMinimalNodeDistance
   * @see AbstractDrawer#setMinimalNodeDistance
   */
  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /*-------------------------------------------------------------------------
  Edge distance
  -------------------------------------------------------------------------*/

  /**
   * Sets the minimal horizontal distance of the edges start and end points.
   * Default is 20.0 pixels.
   * @param minDist The minimal distance of the start point to the source node at the left of the node and
   *                the minimal distance of the end point to the target node at the right of the node.
   * @see #getMinimalEdgeDistance
   * @see AbstractDrawer#setMinimalEdgeDistance
   */
  public void setMinimalEdgeDistance(double minDist) {
    this.minimalEdgeDistance = minDist;
    this.drawer.setMinimalEdgeDistance(minDist);
  }

  /**
   * Returns the minimal horizontal distance of the edges start and end points.
   * @return the minimal distance of the start point to the source node at the left of the edge
   *    and the minimal distance of the end point to the target node at the right of the edge.
   * @see #setMinimalEdgeDistance
   * @see AbstractDrawer#setMinimalEdgeDistance
   */
  public double getMinimalEdgeDistance() {
    return minimalEdgeDistance;
  }

  /*-------------------------------------------------------------------------
  Layer distance
  -------------------------------------------------------------------------*/

  /**
   * Sets the minimal vertical distance of the layers to each other.
   * @param minDist the vertical distance of nodes on different layers;
   *        must be greater zero
   *            Default is 60.0 pixels.
   * @see #getMinimalLayerDistance
   * @see AbstractDrawer#setMinimalLayerDistance
   */
  public void setMinimalLayerDistance(double minDist) {
    this.minimalLayerDistance = minDist;
    this.drawer.setMinimalLayerDistance(minDist);
  }

  /**
   * Returns the minimal vertical distance of the layers to each other.
   * The default value is 60.0 pixels.
   * @return the minimal distance of nodes on different layers; must be greater zero
   * @see #setMinimalLayerDistance
   * @see AbstractDrawer#setMinimalLayerDistance
   */
  public double getMinimalLayerDistance() {
    return minimalLayerDistance;
  }

  /**
   * Enables or disables a post processing procedure to remove crossings of neighbored edges.
   * @see #getRemoveFalseCrossings
   */
  public void setRemoveFalseCrossings(boolean removeFalseCrossings) {
    this.removeFalseCrossings = removeFalseCrossings;
  }

  /**
   * Returns whether a post processing procedure to remove crossings of neighbored edges is enabled or not.
   * @see #setRemoveFalseCrossings
   */
  public boolean getRemoveFalseCrossings() {
    return removeFalseCrossings;
  }

  /**
   * Sets the maximum number of milliseconds this algorithm should run.
   * @see #getMaximalDuration
   */
  public void setMaximalDuration(long maximalDuration) {
    this.maximalDuration = maximalDuration;
  }

  /**
   * Returns the maximum number of milliseconds this algorithm should run.
   * @see #setMaximalDuration
   */
  public long getMaximalDuration() {
    return maximalDuration;
  }

  /**
   * Sets the threshold below which a bend point that lies (almost) on the
   * line through its neighbors is removed.
   * The default value is 2.
   * @param bendReductionThreshold a value above 0.0.
   * @see #getBendReductionThreshold
   */
  public void setBendReductionThreshold(int bendReductionThreshold) {
    this.bendReductionThreshold = bendReductionThreshold;
  }

  /**
   * Returns the threshold below which a bend point that lies (almost) on the
   * line through its neighbors is removed.
   * @see #setBendReductionThreshold
   */
  public int getBendReductionThreshold() {
    return bendReductionThreshold;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {

    // getLayerSequence reads this to give the sequencer only the part of maximalDuration that is
    // still left.
    startTime = System.currentTimeMillis();

    //reset edge paths
    LayoutTool.resetPaths(graph);

    //node layers and dummy node markers
    NodeMap layer = graph.createNodeMap();
    NodeMap dummyNodes = graph.createNodeMap();

    //edges reversed by the layer assignment
    EdgeList reversedEdges = new EdgeList();

D.bug(this,"assign node layer");
    // maxLayer is the index of the last layer, so the loops below cover layers 0..maxLayer. The
    // edges in reversedEdges now point from a lower to a higher layer. They are mirrored back only
    // after routing.
    int maxLayer = layerer.assignNodeLayer(graph, layer, reversedEdges);

    //remove same layered edges for a while
    EdgeList sameLayerEdges = hideSameLayerEdges(graph, layer);
    // Each hidden same-layer edge gets up to two 1x1 helper nodes. One sits on the next layer and
    // receives an edge from both endpoints. The other sits on the previous layer and sends an edge
    // to both. With maxLayer 4, the lower helper is created only for layers 0 to 2, and the upper
    // one only for layers 1 and above.
    NodeList sameLayerDummies = new NodeList();
    EdgeCursor sec = sameLayerEdges.edges();
    while (sec.ok()) {
      Node sn = sec.edge().source();
      Node tn = sec.edge().target();

      Node dummy;
      if (layer.getInt(sn) + 1 < maxLayer) { //no layer below the last one
      dummy = graph.createNode();
      graph.setSize(dummy, 1, 1);
      layer.setInt(dummy, layer.getInt(sn) + 1);
      graph.createEdge(sn, dummy);
      graph.createEdge(tn, dummy);
      sameLayerDummies.add(dummy);
      }

      if (layer.getInt(sn) > 0) { //no layer above the first one
      dummy = graph.createNode();
      graph.setSize(dummy, 1, 1);
      layer.setInt(dummy, layer.getInt(sn) - 1);
      graph.createEdge(dummy, sn);
      graph.createEdge(dummy, tn);
      sameLayerDummies.add(dummy);
      }

      sec.next();
    }

D.bug(this,"split long edges");
    //split all long edges by inserting dummy nodes
    splitLongEdges(graph, layer, dummyNodes);


D.bug(this,"get layer seqeuence");
    NodeList[] sequence = getLayerSequence(graph, layer, maxLayer);

    // This needs the finished sequence, so it must follow getLayerSequence.
    if (usePorts) PortAssignment.assignPorts(graph, sequence, dummyNodes);

D.bug(this,"start drawer");
    //place the nodes and set new coordinates
    drawer.setMinimalNodeDistance(minimalNodeDistance);
    drawer.setMinimalLayerDistance(minimalLayerDistance);
    drawer.setMinimalEdgeDistance(minimalEdgeDistance);
    drawer.setMinimalMultiEdgeDistance(minimalMultiEdgeDistance);
    drawer.setDummyMap(dummyNodes);
    drawer.assignCoordinates(graph, sequence, layer);

    //remove same layer dummies
    if (!sameLayerDummies.isEmpty()) {

      NodeCursor dc = sameLayerDummies.nodes();
      while (dc.ok()) {
	graph.removeNode(dc.node());
	dc.next();
      }

      for (int i = 0; i < sequence.length; i++) {
	NodeCursor nc = sequence[i].nodes();
	while (nc.ok()) {
	  if (!graph.contains(nc.node()))
	    sequence[i].removeAt(nc);
	  nc.next();
	}
      }
    }

    //set edge coordinates
    EdgeRouter router;
    // Any value other than ROUTE_ORTHOGONAL selects polyline routing.
    switch (routingStyle) {
      case ROUTE_ORTHOGONAL: {
	router = new OrthogonalEdgeRouter();
      } break;
      default : {
	router = new PolylineEdgeRouter();
      } break;
    }
    router.routeEdges(graph, layer, sequence, dummyNodes);

    // This must follow routing, because dummy positions become bend points. It must precede
    // restoreReversedEdges, because split edges that were reversed are hidden until this call
    // unhides them.
    unsplitLongEdgesAfter(graph, dummyNodes, sequence, layer);

    // Same-layer edges are still hidden here, so they are excluded from bend reduction.
    reduceBendNumber(graph);
  
    //mirror reversed edges to their original direction
    restoreReversedEdges(graph, reversedEdges);

    //now add back same layer edges
    processSameLayerEdges(graph, layer, sequence, dummyNodes, sameLayerEdges);

    graph.disposeNodeMap(dummyNodes);
    graph.disposeNodeMap(layer);
  }

  /**
   * Remove same layer edges temporary from graph.
   * @return the list of all removed edges
   */
  EdgeList hideSameLayerEdges(Graph graph, NodeMap layer) {
    // A self-loop has equal source and target layers, so it is hidden here as well.
    EdgeList result = new EdgeList();
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (layer.getInt(e.source()) == layer.getInt(e.target())) {
	result.push(e);
	graph.hide(e);
      }
      ec.next();
    }
    return result;
  }

  /**
   * Re-insert same layer edges
   */
  void processSameLayerEdges(LayoutGraph graph, 
                             DataProvider layer, 
                             NodeList[] sequence, 
                             NodeMap dummyNodes, 
                             EdgeList sameLayerEdges) {
    // Both endpoints of every edge here lie on the same layer.
    if (sameLayerEdges.isEmpty()) return;

    // ydown[i] is the lowest bottom edge among the non-dummy nodes of layer i. For each non-dummy
    // node, predecessor holds the previous non-dummy node in its layer.
    double[] ydown = new double[sequence.length];
    NodeMap predecessor = graph.createNodeMap();
    NodeCursor cc;

    for (int i = 0; i < sequence.length; i++) {
      cc = sequence[i].nodes();
      Node last = cc.node();
      // Leading dummies are skipped, so last starts at the first non-dummy node of the layer.
      while (cc.ok() && dummyNodes.get(last=cc.node()) != null) {
	cc.next();
      }
      ydown[i] = graph.getY(last) + graph.getHeight(last);
      cc.next();
      while (cc.ok()) {
	Node n = cc.node();
	if (dummyNodes.get(n) == null) {
	  ydown[i] = 
	      Math.max(ydown[i], graph.getY(n) + graph.getHeight(n));
          predecessor.set(n, last);
	  last = n;
	}
	cc.next();
      }
    }

    EdgeCursor ec = sameLayerEdges.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      graph.unhide(e);
      // Edges between neighbouring non-dummy nodes get no bend. Their paths were reset at the
      // start of the layout.
      if (predecessor.get(e.source()) == e.target() || predecessor.get(e.target()) == e.source()) {
	ec.next();
	continue;
      }
      // The bend lies midway between the two centers, half a layer distance below the layer. For
      // centers 50 and 250, a bottom of 100 and a layer distance of 60, the bend is at (150, 130).
      double xpos = (graph.getCenterX(e.source())+graph.getCenterX(e.target()))/2;
      double ypos = ydown[layer.getInt(e.source())] + getMinimalLayerDistance()/2.0;
      graph.getLayout(e).addPoint(xpos, ypos);

      // The left node's end point is at its bottom-right corner and the right node's end point at
      // its bottom-left corner, so both ends leave from the facing bottom corners.
      double sdir = 0, tdir = 0;
      if (graph.getX(e.source()) < graph.getX(e.target())) 
        sdir = graph.getWidth(e.source());
      else
        tdir = graph.getWidth(e.target());
      graph.setSourcePointAbs(e, new YPoint(graph.getX(e.source())+sdir, 
		              graph.getY(e.source()) + graph.getHeight(e.source())));
      graph.setTargetPointAbs(e, new YPoint(graph.getX(e.target())+tdir, 
		              graph.getY(e.target()) + graph.getHeight(e.target())));
      ec.next();
    }

    graph.disposeNodeMap(predecessor);
  }


  /**
   * assign ports (sorts the adjacency-lists of every node)
   */
  void assignPorts(LayoutGraph graph) {
    // When usePorts is false, ports are only reset.
    LayoutTool.resetPorts(graph);

    if (usePorts) {

      XCoordComparator esc = new XCoordComparator(graph, true);
      XCoordComparator etc = new XCoordComparator(graph, false);
  
      NodeCursor nc = graph.nodes();
      while (nc.ok()) {
	Node n = nc.node();
	// Out-edges are ordered by the x of their first bend, or by the target's center if there are
	// no bends. In-edges are ordered by the x of their last bend, or by the source's center.
	n.sortOutEdges(etc);
	n.sortInEdges(esc);

	double width, delta;
	width = graph.getWidth(n);

	if (n.outDegree() > 0) {
	  // Ports are spread evenly along the bottom side for out-edges and the top side for in-edges.
	  // For a width of 30 and three edges, delta is 10 and the x positions are left+5, left+15 and
	  // left+25.
	  delta = width/(double)n.outDegree();
	  double x = graph.getX(n) + delta/2;
	  EdgeCursor ec = n.outEdges();
	  while (ec.ok()) {
	    graph.setSourcePointAbs(ec.edge(), 
		new YPoint(x, graph.getY(n) + graph.getHeight(n)));
	    x += delta;
	    ec.next();
	  }
	}
	if (n.inDegree() > 0) {
	  delta = width/(double)n.inDegree();
	  double x = graph.getX(n) + delta/2;
	  EdgeCursor ec = n.inEdges();
	  while (ec.ok()) {
	    graph.setTargetPointAbs(ec.edge(), new YPoint(x, graph.getY(n)));
	    x += delta;
	    ec.next();
	  }
	}
	nc.next();
      }
    }
  }

  /**
   * Computes the order of the nodes within each layer using the
   * configured <tt>LayerSequencer</tt>.
   */
  protected NodeList[] getLayerSequence(LayoutGraph graph, NodeMap layer, int maxLayer) {
    // Only ClassicLayerSequencer receives the crossing flag and the time budget. With a budget of
    // 1000 ms and 300 ms already elapsed, it gets 700. The value can be zero or negative if
    // earlier steps used up the budget.
    if (sequencer instanceof ClassicLayerSequencer) {
      (((ClassicLayerSequencer)sequencer)).setRemoveFalseCrossings(removeFalseCrossings);
      long currentTime = System.currentTimeMillis();
      long duration = currentTime - startTime;
      (((ClassicLayerSequencer)sequencer)).setMaximalDuration(maximalDuration - duration);
    }
    return sequencer.getLayers(graph,layer,maxLayer);
  }

  private void restoreReversedEdges(LayoutGraph graph, EdgeList reversedEdges) {
    //mirror reversed edges to their original direction
    EdgeCursor ec;
    ec = reversedEdges.edges();
    Edge e;
    while(ec.ok()) {
      e = ec.edge();
      YPoint sourcePoint;
      // Both end points are read before reversing and then stored swapped. Together with the
      // reversed bend list, the drawn path stays the same while the direction is restored.
      sourcePoint = graph.getSourcePointAbs(e);
      YPoint targetPoint = graph.getTargetPointAbs(e);
      graph.reverseEdge(e);
      graph.setPoints(e, graph.getPoints(e).createReverse());
      graph.setTargetPointAbs(e, sourcePoint);
      graph.setSourcePointAbs(e, targetPoint);
      ec.next();
    }
  }

  /**
   * dummyNodes maps each dummy to the hidden edge it replaces. Every dummy has exactly one in-edge
   * and one out-edge from splitLongEdges.
   */
  private void unsplitLongEdgesAfter(LayoutGraph graph, NodeMap dummyNodes, NodeList[] sequence, NodeMap layer) {

    NodeCursor cc = graph.nodes();
    while (cc.ok()) {
      Node n = cc.node();
      Edge edge = (Edge) dummyNodes.get(n);
      // Non-dummies are skipped. So are dummies whose original edge is already visible, because an
      // earlier dummy of the same chain has rebuilt it.
      if (edge == null || graph.contains(edge)) {
	cc.next();
	continue;
      }

      //get first dummy
      Node n2;
      // Walks back through in-edges to the first dummy of the chain, whose predecessor is the real
      // source.
      for (n2 = n.inEdges().edge().source(); dummyNodes.get(n2) != null;
	   n2 = n.inEdges().edge().source()) {
	n = n2;
      }
      //restore original edge
      graph.unhide(edge);
      //get first segment
      Edge b = n.firstInEdge();
      //merge edge paths
      EdgeLayout el = graph.getLayout(edge);
      EdgeLayout lb = graph.getLayout(b);
      el.setSourcePoint(lb.getSourcePoint());
      YPoint p2;

      //place original edge's path segments 
      while (dummyNodes.get(b.target()) != null) {
	int i;
	for (i = 0; i < lb.pointCount(); i++) {
	  p2 = lb.getPoint(i);
	  el.addPoint(p2.getX(), p2.getY());
	}

	el.addPoint(graph.getX(b.target()), graph.getY(b.target()));
	b = b.target().firstOutEdge();
	lb = graph.getLayout(b);
      }
      for (int i = 0; i < lb.pointCount(); i++) {
	p2 = lb.getPoint(i);
	el.addPoint(p2.getX(), p2.getY());
      }
      el.setTargetPoint(lb.getTargetPoint());
      cc.next();
    }

    //remove all dummies
    cc = graph.nodes();
    // Dummies are removed only after every chain is rebuilt, because the walks above need them
    // present.
    while (cc.ok()) {
      if (dummyNodes.get(cc.node()) != null) graph.removeNode(cc.node());
      cc.next();
    }
  }

  /**
   * Removes a bend when the line through the last kept point p0 and the next point pn passes
   * within bendReductionThreshold of it, measured horizontally at the bend's height. Example: p0
   * (0,0), pc (11,50), pn (20,100) gives x 10 on the line. The deviation is 1, so with threshold 2
   * the bend goes.
   */
  private void reduceBendNumber(LayoutGraph graph) {

    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      YPointPath path = graph.getPath(e);
      Vector v = graph.getPoints(e).toVector();

      if (path.length() > 0) {
	YCursor ipc = path.cursor();
	YPoint p0 = (YPoint)ipc.current();
	ipc.next();

	double x0 = p0.getX();
	double y0 = p0.getY();

	if (ipc.ok()) {
	  YPoint pc = (YPoint)ipc.current();
	  double xc = pc.getX();
	  double yc = pc.getY();

	  ipc.next();
	  while (ipc.ok()) {
	    YPoint pn = (YPoint)ipc.current();
	    double xp = pn.getX();
	    double yp = pn.getY();

	    //horizontal deviation of the middle point from the line through its neighbors
	    if (Math.abs((x0 - xp) * (yc - yp) / (y0 - yp) + xp - xc) < bendReductionThreshold) {
	      // Only matching entries are removed from the bend list v. After a removal, p0 stays the
	      // last kept point.
	      v.remove(pc);
	    } else {
	      x0 = xc;
	      y0 = yc;
	    }
	    pc = pn;
	    xc = xp;
	    yc = yp;
	    ipc.next();
	  }
	}
      }

      graph.setPoints(e, new YPointPath(v));
      ec.next();
    }
  }

  /**
   * Split all long edges by inserting dummy nodes.
   */
  private void splitLongEdges(LayoutGraph graph, NodeMap layer, NodeMap dummyNodes) {

    Node src, tgt;
    Node n, preN;

    EdgeCursor ec = graph.getEdgeList().edges();
    ec.toLast();
    while (ec.ok()) {
      src = ec.edge().source();
      tgt = ec.edge().target();

      //number of layers spanned by the edge
      int d = layer.getInt(tgt) - layer.getInt(src);

      //if the edge is long, split it
      if (d > 1) {
        n = null;
	preN = src;
	for (; d > 1; d--) {
	  //create a node for each intermediate layer
	  n = graph.createNode();
	  graph.setSize(n, 1, 1);
	  graph.setLocation(n, YPoint.ORIGIN);
	  //create an edge connecting the node
	  graph.createEdge(preN, n);
	  //place the node on the next layer
	  layer.setInt(n, layer.getInt(preN) + 1);
	  //mark the node as a dummy node
	  dummyNodes.set(n, ec.edge());
	  preN = n;
	}
	graph.createEdge(n, tgt);
	graph.hide(ec.edge());
      }

      ec.prev();
    }
  }



  /**
   * Writes the layers of each edge's endpoints to the debug output.
   */
  void printLayers(LayoutGraph graph, NodeMap layer, int maxLayer) {

    //debug output
    for (int i = 0; i < maxLayer + 1; i++) {
      D.bug("===============");
      D.bug("Layer: " + i);
      for (YCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      }
    }

    for (EdgeCursor ec = graph.edges();
    ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = e.source();
      Node t = e.target();
      D.bug("L: " + layer.get(s) + " " + layer.get(t)
      );
    }

  }


  /**
   * With compareSource set, the key is the x of the last bend, or the source's center if there are
   * no bends. Otherwise it is the x of the first bend, or the target's center. compare returns the
   * sign of the difference, and equal keys give 0.
   */
  static class XCoordComparator implements Comparator {

    private boolean compareSource;
    private LayoutGraph graph;

    XCoordComparator(LayoutGraph graph, boolean compareSource) {
      this.graph = graph;
      this.compareSource = compareSource;
    }

    public int compare(Object o1, Object o2) {
      double xc1, xc2;

      EdgeLayout el1 = graph.getEdgeLayout(o1);
      EdgeLayout el2 = graph.getEdgeLayout(o2);

      if (compareSource) {
	if (el1.pointCount() > 0) {
	  xc1 = el1.getPoint(el1.pointCount()-1).getX();
	} else {
	  xc1 = graph.getCenterX(((Edge)o1).source());
	}

	if (el2.pointCount() > 0) {
	  xc2 = el2.getPoint(el2.pointCount()-1).getX();
	} else {
	  xc2 = graph.getCenterX(((Edge)o2).source());
	}
      }
      else {
	if (el1.pointCount() > 0) {
	  xc1 = el1.getPoint(0).getX();
	} else {
	  xc1 = graph.getCenterX(((Edge)o1).target());
	}

	if (el2.pointCount() > 0) {
	  xc2 = el2.getPoint(0).getX();
	} else {
	  xc2 = graph.getCenterX(((Edge)o2).target());
	}
      }

      if (xc1 - xc2 > 0.00) {
	return 1;
      } else {
	if (xc1 - xc2 < 0.00) {
	  return -1;
	} else {
	  return 0;
	}
      }
    }
  }

}
