package y.view;

import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

import y.base.DataProvider;
import y.base.DataProviderAdapter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.GraphEvent;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.util.NodeMapHandler;

/**
 * A class for graphs drawn in two dimensions.
 * This class is the central model class of the y.view package.
 * A Graph2D keeps a collection of {@link y.view.NodeRealizer}s
 * and {@link y.view.EdgeRealizer}s
 * that eventually draw the nodes and edges of the 
 * graph in a {@link y.view.Graph2DView}.
 * 
 * @see y.view.View
 * @see y.layout.LayoutGraph
 */


public class Graph2D extends LayoutGraph {
	/**
	 * Template copied for every node created without an explicit realizer; it is never attached to
	 * a node itself.
	 */
	private NodeRealizer defaultNodeRealizer;
	private EdgeRealizer defaultEdgeRealizer;
	private YList viewList;
	private YList drawableList;
	private View currentView;
	private URL url;
	private Vector selectionListeners;
	
	
	/**
	 * Initializes this <code>Graph2D</code> with the default node realizer
	 * (a {@link ShapeNodeRealizer}) and the default edge realizer
	 * (a {@link PolyLineEdgeRealizer}).
	 */
	public Graph2D() {
		initGraph2D(new ShapeNodeRealizer(), new PolyLineEdgeRealizer());
	}
	
	/**
	 * Initializes this <code>Graph2D</code> with all nodes and edges from the 
	 * specified <code>Graph2D</code>.
	 * 
	 * <p><code>Graph2D</code> may be subclassed!</p>
	 */
	public Graph2D(Graph2D graph2D) {
		this(graph2D, graph2D.nodes());
	}

	/**
	 * Creates a <code>Graph2D</code> containing the subgraph induced by <code>nodes</code>.
	 */
	public Graph2D(Graph2D graph2D, YCursor nodes) {
		super(graph2D,nodes);
		// Copies are taken so that changing a default realizer on either graph does not affect the
		// other.
		initGraph2D(graph2D.defaultNodeRealizer.createCopy(), graph2D.defaultEdgeRealizer.createCopy());
	}
	
	/**
	 * Shared by all constructors; the view, drawable and listener containers always start empty,
	 * even in a copy.
	 */
	private void initGraph2D(NodeRealizer defaultNodeRealizer, EdgeRealizer defaultEdgeRealizer) {
		this.defaultNodeRealizer = defaultNodeRealizer;
		this.defaultEdgeRealizer = defaultEdgeRealizer;
		viewList = new YList();
		drawableList = new YList();
		selectionListeners = new Vector();
	}
	
	public Graph createCopy() {
		return new Graph2D(this);
	}
	
	public Graph createGraph() {
		return new Graph2D();
	}
	
	/**
	 * Creates an edge connecting specified nodes
	 * using a copy of the
	 * {@link #getDefaultEdgeRealizer() default edge realizer}.
	 */
	public Edge createEdge(Node source, Node target) {
		return createEdge(source, target, defaultEdgeRealizer.createCopy());
	}

	/**
	 * Creates an edge connecting specified nodes
	 * using the given <code>EdgeRealizer</code>.
	 */
	public Edge createEdge(Node source, Node target, EdgeRealizer er) {
		return createEdge(source, null, target, null, 0, 0, er);
	}

	/**
	 * Creates an edge connecting specified nodes and ports
	 * using a copy of the
	 * {@link #getDefaultEdgeRealizer() default edge realizer}.
	 */
	public Edge createEdge(Node src, Edge srcPort, Node tgt, Edge tgtPort,
												 int srcPortOffset, int tgtPortOffset) {
		return createEdge(src, srcPort, tgt, tgtPort, srcPortOffset, tgtPortOffset,
											defaultEdgeRealizer.createCopy());
	}

	/**
	 * Creates an edge connecting specified nodes and ports
	 * using the given <code>EdgeRealizer</code>.
	 */
	public Edge createEdge(Node src, Edge srcPort, Node tgt, Edge tgtPort,
												 int srcPortOffset, int tgtPortOffset, EdgeRealizer er) {
		// The graph event is sent only after the edge is fully built, and only when listeners
		// exist.
		Edge2D e = new Edge2D(this, src, srcPort, tgt, tgtPort, srcPortOffset, tgtPortOffset, er);
		if (listeners != null) {
			fireGraphEvent(GraphEvent.edgeCreation(this, e));
		}
		return e;
	}

	/**
	 * Override of the inherited method in class <code>Graph</code>.
	 */
	public void removeEdge(Edge e) {
		// The cast inside getRealizer makes an edge that is not an Edge2D fail here, before the
		// base class removes anything.
		getRealizer(e);
		super.removeEdge(e);
	}

	/**
	 * Creates a node using a deep copy of the 
	 * {@link #getDefaultNodeRealizer() default realizer}. 
	 * @return a new node in this graph.
	 */
	public Node createNode() {
		return createNode(defaultNodeRealizer.createCopy());
	}

	/**
	 * Creates a node using a deep copy of the 
	 * {@link #getDefaultNodeRealizer() default realizer} at the given position.
	 * @return a new node in this graph.
	 */
	public Node createNode(double x, double y) {
		// The template is copied before being moved, so the default realizer keeps its own
		// position.
		NodeRealizer nr = defaultNodeRealizer.createCopy();
		nr.setCenter(x, y);
		return createNode(nr);
	}

	/**
	 * Creates a node using a copy of the 
	 * {@link #getDefaultNodeRealizer() default realizer} at the given location
	 * and sets its label text.
	 * @return a new node in this graph.
	 */
	public Node createNode(double x, double y, String labelText) {
		NodeRealizer nr = defaultNodeRealizer.createCopy();
		nr.setCenter(x, y);
		nr.setLabelText(labelText);
		return createNode(nr);
	}

	/**
	 * Creates a node using a copy of the 
	 * {@link #getDefaultNodeRealizer() default realizer} at the given location
	 * with given size and sets its label text.
	 * @return a new node in this graph.
	 */
	public Node createNode(double x, double y, double width, double height,
												 String labelText) {
		NodeRealizer nr = defaultNodeRealizer.createCopy();
		nr.setSize(width, height);
		nr.setCenter(x, y);
		nr.setLabelText(labelText);
		return createNode(nr);
	}

	/**
   * Creates a node in this graph with the specified
   * node realizer.
   * @param r the realizer used to create the node.
   * @return the newly created node.
	 */
	public Node createNode(NodeRealizer r) {
		// The realizer is used as given, not copied; passing one realizer to two nodes makes them
		// share it.
		Node2D n = new Node2D(this, r);
		if (listeners != null) {
			fireGraphEvent(GraphEvent.nodeCreation(this, n));
		}
		return n;
	}

	/**
	 * Override of the method in class <code>Graph</code>.
	 */
	public void removeNode(Node n) {
		super.removeNode(n);
	}

	/**
	 * Calculates the bounding box of all nodes and edges 
	 * enclosing their labels.
	 */
	public Rectangle getBoundingBox() {
		// Negative width and height mark the rectangle as empty, so an empty graph yields an empty
		// rectangle at the origin. The box includes labels.
		Rectangle r = new Rectangle(0, 0, -1, -1);
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			getRealizer(nc.node()).calcUnionRect(r);
		}
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			getRealizer(ec.edge()).calcUnionRect(r);
		}
		return r;
	}

	/**
	 * Calculates the bounding box of all nodes and edges
	 * in the given layer, regarding their labels at the same time.
	 */
	public Rectangle getBoundingBox(byte regionLayer) {
		Rectangle r = new Rectangle(0, 0, -1, -1);
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			getRealizer(nc.node()).calcUnionRect(r, regionLayer);
		}
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			EdgeRealizer er = getRealizer(ec.edge());
			// Edges are filtered by their own layer here, while nodes pass the layer on to
			// calcUnionRect.
			if (er.getLayer() == regionLayer)
				er.calcUnionRect(r);
		}
		return r;
	}

	/**
	 * Sets the layer of all nodes and edges in this graph.
	 */
	public void setLayerAll(byte layer) {
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			getRealizer(nc.node()).setLayer(layer);
		}
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			getRealizer(ec.edge()).setLayer(layer);
		}
	}

	/**
	 * Moves all nodes and edge bends in this graph such that the graph's bounding
	 * box moves to the specified location.
	 * @see #getBoundingBox()
	 * @see #moveNodes(NodeCursor,double,double)
	 * @see #moveBends(BendCursor,double,double)
	 */
	public Rectangle setLocation(double x, double y) {
		// The shift moves the label-inclusive bounding box. For example, a box at (10,20) moved to
		// (100,50) shifts everything by (90,30).
		Rectangle r = getBoundingBox();
		double diffx = x - r.getX();
		double diffy = y - r.getY();
		//********* Move all nodes **********
		moveNodes(nodes(), diffx, diffy);
		//********* Move all edge bends **********
		moveBends(bends(), diffx, diffy);
		// The returned location is truncated to int, while nodes and bends were moved by the exact
		// double offsets.
		r.setLocation((int) x, (int) y);
		return r;
	}

	/**
	 * Returns a cursor that iterates through all bends in this graph.
	 * The bend cursor is not supposed to be modified during the iteration process.
	 */
	public BendCursor bends() {
		return new BendCursorGraphImpl(this);
	}

	/*
	 * Convenience methods for initialization 
	 *************************************************************************/

	/**
	 * Sets the instance used for new node creation.
	 * 
	 * @see NodeRealizer#createCopy()
	 */
	public void setDefaultNodeRealizer(NodeRealizer nrd) {
		// The instance is stored, not copied, so later changes to nrd affect every node created
		// afterwards.
		this.defaultNodeRealizer = nrd;
	}

	/**
	 * Sets the instance used for new edge creation.
	 * 
	 * @see EdgeRealizer#createCopy()
	 */
	public void setDefaultEdgeRealizer(EdgeRealizer erd) {
		this.defaultEdgeRealizer = erd;
	}

	/**
	 * Returns the instance used as template for new node creation.
	 * @see #setDefaultNodeRealizer(y.view.NodeRealizer)
	 */
	public NodeRealizer getDefaultNodeRealizer() {
		return defaultNodeRealizer;
	}

	/**
	 * Returns the instance used as template for new edge creation.
	 * @see #setDefaultEdgeRealizer(y.view.EdgeRealizer)
	 */
	public EdgeRealizer getDefaultEdgeRealizer() {
		return defaultEdgeRealizer;
	}

	/*
	 * Style methods
	 *************************************************************************/

	/**
	 * Returns the node realizer registered for <code>Node</code> v.
	 * @param v the node for which the realizer is requested.
	 * @return the node realizer registered for <code>v</code>.
	 */
	public NodeRealizer getRealizer(Node v) {
		// Every node of this graph must be a Node2D; any other Node throws ClassCastException.
		return ((Node2D) v).realizer;
	}

	/**
	 * Returns the edge realizer registered for <code>Edge</code> e.
	 * @param e the edge for which the realizer is requested.
	 * @return the edge realizer registered for <code>e</code>.
	 */
	public EdgeRealizer getRealizer(Edge e) {
		return ((Edge2D) e).realizer;
	}

	/**
	 * Replaces the current node realizer for <code>Node</code> v 
	 * by realizer <code>nr</code>.
	 * @param v the node to which <code>nr</code> is bound
	 * @param nr the realizer to bind to <code>v</code>
	 */
	public void setRealizer(Node v, NodeRealizer nr) {
		// The realizer is bound before it is stored on the node.
		nr.bindNode(v);
		((Node2D) v).realizer = nr;
	}

	/**
	 * Replaces the current edge realizer for <code>Edge</code> e 
	 * by realizer <code>er</code>.
	 * @param e the edge to which <code>er</code> is bound
	 * @param er the realizer to bind to <code>e</code>
	 */
	public void setRealizer(Edge e, EdgeRealizer er) {
		er.bindEdge(e);
		((Edge2D) e).realizer = er;
	}

	/*
	 Layout-geometry interface implementation
	 *************************************************************************/

	public NodeLayout getLayout(Node node) {
		return getRealizer(node);
	}

	public EdgeLayout getLayout(Edge edge) {
		return getRealizer(edge);
	}

	public NodeLabelLayout[] getLabelLayout(Node node) {
		// Nodes always report exactly one label, the realizer's main label.
		NodeLabelLayout[] labels = new NodeLabelLayout[1];
		labels[0] = getRealizer(node).getLabel();
		return labels;
	}

	public EdgeLabelLayout[] getLabelLayout(Edge edge) {
		EdgeRealizer er = getRealizer(edge);
		// The array is empty when the edge has no labels.
		EdgeLabelLayout[] labels = new EdgeLabelLayout[er.labelCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = er.getLabel(i);
		return labels;
	}

	public y.base.Node getFeature(NodeLabelLayout label) {
		// The label must be a NodeLabel; label layouts from other sources throw
		// ClassCastException.
		return ((NodeLabel) label).getNode();
	}

	public y.base.Edge getFeature(EdgeLabelLayout label) {
		return ((EdgeLabel) label).getEdge();
	}

	/*
	 * Selection model methods
	 *************************************************************************/

	/**
	 * Returns <code>true</code> iff no <code>Node</code>s,
	 * <code>Bend</code>s, or <code>Edge</code>s of this graph
	 * are selected.
	 * @see #isSelectionSingleton()
	 */
	public boolean isSelectionEmpty() {
		return (selectedNodes()).size() == 0
						&& selectedBends().size() == 0
						&& selectedEdges().size() == 0;
	}

	/**
	 * Returns <code>true</code> iff exactly one <code>Node</code> or exactly
	 * one <code>Bend</code> of this graph is selected.
	 * @see #selectedNodes()
	 * @see #selectedBends()
	 */
	public boolean isSelectionSingleton() {
		// Edges are not counted, so one selected node together with any number of selected edges
		// is still a singleton.
		return selectedNodes().size() + selectedBends().size() == 1;
	}

	/**
	 * Returns a snapshot; later selection changes do not show up in the returned cursor.
	 */
	public NodeCursor selectedNodes() {
		// get the nodes of the graph
		NodeList selectedNodes = new NodeList();
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			if (getRealizer(nc.node()).isSelected()) {
				selectedNodes.addLast(nc.node());
			}
		}
		return selectedNodes.nodes();
	}

	public EdgeCursor selectedEdges() {
		// get the edges of the graph
		EdgeList selectedEdges = new EdgeList();
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			if (getRealizer(ec.edge()).isSelected()) {
				selectedEdges.addLast(ec.edge());
			}
		}
		return selectedEdges.edges();
	}

	/**
	 * Returns a cursor that enumerates all selected bends
	 * of this graph.
	 * @see #isSelected(y.base.Edge)
	 */
	public BendCursor selectedBends() {
		// Walks every bend of every edge, so the cost grows with the total number of bends.
		BendList selectedBends = new BendList();
		for (BendCursor bc = bends(); bc.ok(); bc.next()) {
			if (bc.bend().isSelected()) {
				selectedBends.addLast(bc.bend());
			}
		}
		return selectedBends.bends();
	}

	/**
	 * Returns a DataProvider that returns the selection state of
	 * <code>Node</code>s. An invocation of {@link DataProvider#getBool(Object)}
	 * returns <code>true</code> iff node is selected, <code>false</code> otherwise.
	 *
	 * @see #isSelected(y.base.Node)
	 * @see #selectedNodes()
	 */
	public DataProvider getNodeSelector() {
		return new DataProviderAdapter() {
			public boolean getBool(Object v) {
				return isSelected((Node) v);
			}
		};
	}

	/**
	 * Returns a DataProvider that returns the selection state of
	 * <code>Edge</code>s. An invocation of {@link DataProvider#getBool(Object)}
	 * returns <code>true</code> iff edge is selected, <code>false</code> otherwise.
	 *
	 * @see #isSelected(y.base.Edge)
	 * @see #selectedEdges()
	 */
	public DataProvider getEdgeSelector() {
		return new DataProviderAdapter() {
			public boolean getBool(Object e) {
				return isSelected((Edge) e);
			}
		};
	}

	/**
	 * Clears nodes, edges and the bends of each edge in a single pass over the edges.
	 */
	public void unselectAll() {
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			getRealizer(nc.node()).setSelected(false);
		}
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			EdgeRealizer er = getRealizer(ec.edge());
			er.setSelected(false);
			for (BendCursor bc = er.bends(); bc.ok(); bc.next()) {
				bc.bend().setSelected(false);
			}
		}
	}

	/**
	 * Unselects all nodes in this graph.
	 */
	public void unselectNodes() {
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			getRealizer(nc.node()).setSelected(false);
		}
	}

	/**
	 * Unselects all edges in this graph.
	 */
	public void unselectEdges() {
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			getRealizer(ec.edge()).setSelected(false);
		}
	}

	/**
	 * Unselects all bends in this graph.
	 */
	public void unselectBends() {
		for (BendCursor bc = bends(); bc.ok(); bc.next()) {
			bc.bend().setSelected(false);
		}
	}

	/**
	 * Moves all nodes of a NodeCursor c by x, y.
	 */
	public void moveNodes(NodeCursor c, double x, double y) {
		// The cursor is rewound first, so a partly consumed cursor still moves every node it
		// holds.
		for (c.toFirst(); c.ok(); c.next()) {
			getRealizer(c.node()).moveBy(x, y);
		}
	}

	/**
	 * Moves all bends of a BendCursor c by x, y.
	 */
	public void moveBends(BendCursor c, double x, double y) {
		for (c.toFirst(); c.ok(); c.next()) {
			c.bend().moveBy(x, y);
		}
	}

	/**
	 * Removes all selected entities from this graph.
	 * In details, all selected bends are removed from their edges,
	 * all selected edges are deleted, and all selected nodes
	 * are deleted.
	 */
	public void removeSelection() {
		// Pre and post events bracket the whole removal so listeners can treat it as one change.
		if (listeners != null)
			firePreEvent();
		// Bends are removed before their edge is checked, and edges are removed before nodes.
		for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
			EdgeRealizer er = getRealizer(ec.edge());
			for (BendCursor bc = er.bends(); bc.ok(); bc.next()) {
				if (bc.bend().isSelected())
					er.removeBend(bc.bend());
			}
			if (er.isSelected())
				removeEdge(ec.edge());
		}
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			if (getRealizer(nc.node()).isSelected())
				removeNode(nc.node());
		}
		if (listeners != null)
			firePostEvent();
	}

	/**
	 * Selects all nodes and bends located in 
	 * the bounding box specified by <code>r</code>.
	 * @param r the Rectangle specifying the boundaries of the selection region.
	 */
	public void selectBoxContent(Rectangle r) {
		selectBoxContent(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * Selects all nodes and bends located in 
	 * the bounding box specified by the parameters.
	 * @param x the x-coordinate of the box.
	 * @param y the y-coordinate of the box.
	 * @param w the width of the box.
	 * @param h the height of the box.
	 * @see #selectBoxContent(Rectangle)
	 */
	public void selectBoxContent(double x, double y, double w, double h) {
		for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			if (getRealizer(n).isInBox(x, y, w, h)) {
				// Nodes go through the Selector helper; edges are never selected by the box, only
				// nodes and bends.
				Selector.selectNodeAndSelfLoopBends(this, n);
			}
		}
		for (BendCursor bc = bends(); bc.ok(); bc.next()) {
			Bend b = bc.bend();
			// Each bend is tested by itself, so bends of unselected edges can become selected.
			if (b.isInBox(x, y, w, h)) {
				b.setSelected(true);
			}
		}
	}

	public HitInfo getHitInfo(double x, double y, boolean firstHitOnly) {
		return new HitInfo(this, x, y, firstHitOnly);
	}

	public HitInfo getHitInfo(double x, double y) {
		return getHitInfo(x, y, true);
	}

	/*
	 * Node2D model methods
	 ****************************************************************************/
	/**
	 * Sets the label text for node v.
	 * Node v is assumed to have only one label.
	 */
	public void setLabelText(Node v, String text) {
		getRealizer(v).setLabelText(text);
	}

	/**
	 * Returns the label text for node v.
	 * Node v is assumed to have only one label.
	 */
	public String getLabelText(Node v) {
		return getRealizer(v).getLabelText();
	}

	/**
	 * Sets the label text for edge e.
	 * Edge e is assumed to have only one label.
	 */
	public void setLabelText(Edge e, String text) {
		getRealizer(e).setLabelText(text);
	}

	/**
	 * Returns the label text for edge e.
	 * Edge e is assumed to have only one label.
	 */
	public String getLabelText(Edge e) {
		return getRealizer(e).getLabelText();
	}

	/*
	 * Simple Layout methods
	 ****************************************************************************/
	/**
	 * Sets the selection state of this <code>Edge</code>.
	 * Instances of this class are considered to be selected
	 * if <code>selected==true</code>.
	 */
	public void setSelected(Edge e, boolean state) {
		getRealizer(e).setSelected(state);
	}

	/**
	 * Sets the selection state of this <code>Node</code>.
	 * Nodes and edges are considered to be selected
	 * if <code>selected==true</code>.
	 */
	public void setSelected(Node v, boolean state) {
		getRealizer(v).setSelected(state);
	}

	/**
	 * The selection state of this <code>Edge</code>.
	 * Edges are considered to be selected
	 * if <code>isSelected==true</code>.
	 */
	public boolean isSelected(Edge e) {
		return getRealizer(e).isSelected();
	}

	/**
	 * The selection state of this <code>Node</code>.
	 * Nodes are considered to be selected
	 * if <code>isSelected==true</code>.
	 */
	public boolean isSelected(Node v) {
		return getRealizer(v).isSelected();
	}

	/**
	 * The x-coordinate of the node center
	 * given in world coordinates.
	 */
	public double getCenterX(Node v) {
		return getRealizer(v).getCenterX();
	}
	
	/**
	 * The y-coordinate of the node center
	 * given in world coordinates.
	 */
	public double getCenterY(Node v) {
		return getRealizer(v).getCenterY();
	}
	
	/**
	 * The x-coordinate of the upper left corner of this <code>Node</code>
	 * given in world coordinates.
	 */
	public double getX(Node v) {
		return getRealizer(v).getX();
	}
	
	/**
	 * The y-coordinate of the upper left corner of this <code>Node</code>
	 * given in world coordinates.
	 */
	public double getY(Node v) {
		return getRealizer(v).getY();
	}
	
	/**
	 * The width of this <code>Node</code>
	 * given in world coordinates.
	 */
	public double getWidth(Node v) {
		return getRealizer(v).getWidth();
	}
	
	/**
	 * The height of this <code>Node</code>
	 * given in world coordinates.
	 */
	public double getHeight(Node v) {
		return getRealizer(v).getHeight();
	}
	
	/**
	 * Moves the node center to the given coordinates.
	 */
	public void setCenter(Node v, double x, double y) {
		getRealizer(v).setCenter(x, y);
	}

	/**
	 * Sets the dimension of the bounding box of this <code>Node</code>.
	 */
	public void setSize(Node v, double w, double h) {
		getRealizer(v).setSize(w, h);
	}

	/**
	 * Moves the node such that its upper left corner
	 * is at the given coordinates.
	 */
	public void setLocation(Node v, double x, double y) {
		getRealizer(v).setLocation(x, y);
	}
	
	/* Other properties ***********************************************************/

	/**
	 * Sets the url property for this graph.
	 */
	public void setURL(URL url) {
		this.url = url;
	}

	/**
	 * Returns the url property value of this graph.
	 */
	public URL getURL() {
		return url;
	}

	/*
	 * Drawable related methods
	 *************************************************************************/

	/**
	 * Adds a drawable to this graph.
	 */
	public void addDrawable(Drawable dr) {
		drawableList.addLast(dr);
	}

	/**
	 * Returns an iterator through all Drawables of this graph.
	 * @return a cursor through all Drawables
	 */
	public YCursor drawables() {
		return drawableList.cursor();
	}

	/**
	 * Removes a drawable from this graph.
	 */
	public void removeDrawable(Drawable dr) {
		drawableList.remove(dr);
	}

	/*
	 * View related methods
	 ****************************************************************************/

	/**
	 * The hook for views.
	 * Provides a cursor for the current views of this graph.
	 */
	public YCursor getViews() {
		return viewList.cursor();
	}
	
	/**
	 * Returns the current view of this graph.
	 */
	public View getCurrentView() {
		// An explicitly set view takes precedence. Otherwise the first registered view is used,
		// and null is returned when there are none.
		if (currentView != null) {
			return currentView;
		}
		if (viewList.size() > 0) {
			return (View) viewList.first();
		}
		return null;
	}
	
	/**
	 * Sets the current view of this graph.
	 */
	public void setCurrentView(View view) {
		currentView = view;
	}

	/**
	 * Adds a view to this graph.
	 */
	public void registerView(View view) {
		viewList.addLast(view);
	}

	/**
	 * Removes a view from this graph.
	 * If this view is the current view,
	 * there will be no current view any more.
	 * @param view the view to remove.
	 */
	public void removeView(View view) {
		// getCurrentView may return the first registered view as a fallback; clearing currentView
		// in that case leaves it unchanged.
		if (getCurrentView() == view) {
			setCurrentView(null);
		}
		viewList.remove(view);
	}

	/**
	 * Calls the method <code>updateView()</code>
	 * on all registered views.
	 */
	public void updateViews() {
		for (YCursor c = viewList.cursor(); c.ok(); c.next()) {
			((View) c.current()).updateView();
		}
	}

	/*
	 * Valid for y.view.Graph2DView only
	 *************************************************************************/

	/**
	 * Fits the current y.view.Graph2DView's content into its visible rectangle.
	 * Does nothing if the current view is not a Graph2DView.
	 * @see Graph2DView#fitContent()
	 */
	public void fitGraph2DView() {
		// A null current view also fails the instanceof test, so this returns quietly.
		if (!(getCurrentView() instanceof Graph2DView)) {
			return;
		}
		((Graph2DView) getCurrentView()).fitContent();
	}

	/*
	 * Undo support
	 *************************************************************************/

	/**
	 * Backs up the realizers of all nodes and edges, enclosed
	 * in a pre and a post event.
	 */
	public void backupRealizers() {
		// The two hook calls are enclosed in one pre and post event pair, even though both do
		// nothing by default.
		firePreEvent();
		backupRealizers(nodes());
		backupRealizers(edges());
		firePostEvent();
	}

	/**
	 * Backs up the realizers of the given edges.
	 * Does nothing by default.
	 */
	public void backupRealizers(EdgeCursor ec) {
	}

	/**
	 * Backs up the realizers of the given nodes.
	 * Does nothing by default.
	 */
	public void backupRealizers(NodeCursor nc) {
	}
	
	
	public void addGraph2DSelectionListener(Graph2DSelectionListener listener) {
		selectionListeners.add(listener);		
	}

	public void removeGraph2DSelectionListener(Graph2DSelectionListener listener) {
		selectionListeners.remove(listener);		
	}
	
	/**
	 * One event object is passed to all listeners in registration order. size() is read on each
	 * pass, so a listener added during dispatch is also called.
	 */
	void fireGraph2DSelectionEvent(Object subject) {
		Graph2DSelectionEvent e = new Graph2DSelectionEvent(this,subject);
		for (int i = 0; i < selectionListeners.size(); i++) {
			((Graph2DSelectionListener)selectionListeners.get(i)).selectionStateChanged(e);
		}
	}

	/**
	 * Provides the selection state of nodes.
	 */
	class NodeSelection extends NodeMapHandler {
		/**
		 * Reports the selection state of the node's realizer for the given node.
		 */
		public boolean getBool(Object v) {
			return Graph2D.this.isSelected((Node)v);
		}
	}
}
