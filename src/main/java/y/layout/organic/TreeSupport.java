package y.layout.organic;

import java.awt.Rectangle;

import y.algo.GraphHider;
import y.algo.TreeTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.tree.BalloonLayouter;
import y.util.D;

/**
 * Lays out each tree part in advance with BalloonLayouter. During the core layout each tree is
 * stood in for by its root, sized to the tree's bounds. Afterwards the tree is rotated and moved
 * to follow the root. preProcess must run before postProcess on the same graph.
 */
class TreeSupport {
    LayoutGraph graph;
    NodeMap origSizeMap;
    YList treeEdges;
    YList treeNodes;

    boolean DEBUG = false;

    TreeSupport(LayoutGraph g){
	graph = g;
    }

    /** preprocessing step for doing the core layout process. */
    void preProcess(){
	// Maps each tree root to a Rectangle: the top-left of its tree's bounds plus the root's
	// original size.
	origSizeMap = graph.createNodeMap();
	TreeTool treeTool = new TreeTool();
	GraphHider hider = new GraphHider(graph);

	treeNodes = treeTool.getTreeNodes(graph);
	// Parallel to treeNodes: the i-th edge list belongs to the i-th node list, whose first node is
	// the root.
	treeEdges = treeTool.getTreeEdges(graph, treeNodes);

	BalloonLayouter treeLayouter = new BalloonLayouter();
	if(treeNodes.size()== 1 && ((NodeList)treeNodes.first()).size()== graph.nodeCount())
	    treeLayouter.setPreferredRootWedge(360);
	else
	    treeLayouter.setPreferredRootWedge(360);
	//hide the whole graph
	hider.hideAll();
	// lay out each tree separately
	YCursor treeNodeCursor = treeNodes.cursor();
	// Walks the edge lists and node lists in step, so both must have the same length and order.
	for(YCursor cursor = treeEdges.cursor(); cursor.ok(); cursor.next()){
	    EdgeList treeEdgeList = (EdgeList)cursor.current();

	    // the cursor to the root node (now the first node in the list)  of the tree at hand
	    NodeList treeNodeList = (NodeList)treeNodeCursor.current();

	    // now unhide this tree
	    unhideSubgraph(treeEdgeList.edges() );

	    // At this point the graph holds only this tree's edges and their end nodes.
	    treeLayouter.doLayoutCore( graph);

	    // we now determine some information to enable a consistent re-integration of the
	    // tree into the graph, after the core layout is calculated
	    Node treeRoot = treeNodeList.firstNode();
	    // save current tree root size to be reset in post-processing phase
	    YDimension rootOriginalSize = graph.getSize( treeRoot);
	    // save the bounding box of the layed-out tree
	    Rectangle treeBounds = graph.getBoundingBox();
	    // now set the size of the root node to the size of the bounding box
	    // the will enable the core layouter to take notice of it and laying out the rest of
	    // the graph hierarchy accordingly
	    graph.setSize( treeRoot, treeBounds.getWidth(), treeBounds.getHeight() );
	    // and after resetting the original size again, treeBounds now contains position
	    // and original size the root node as needed for re-integration into the graph
	    treeBounds.setSize( (int)rootOriginalSize.getWidth(), (int)rootOriginalSize.getHeight() );
	    origSizeMap.set(treeRoot,treeBounds);

	    // clear the tree from the graph hierarchy again so it can be processed
	    // subsequently
	    graph.clear();
	    treeNodeCursor.next();
	}
	// unhide the whole graph again
	hider.unhideAll();
	// hide all tree nodes except for the root nodes (which still have the size of the
	// tree to be laid out)
	for(YCursor nlc = treeNodes.cursor(); nlc.ok(); nlc.next()){
	    // The root stays visible and keeps the enlarged size. The other tree nodes stay hidden
	    // until postProcess unhides them through the tree edges.
	    NodeList nl =(NodeList)nlc.current();
	    NodeCursor nc = nl.nodes();
	    if(nc.ok()){
		// skip the root node, i.e. the first in the list
		nc.next();
		for(; nc.ok(); nc.next()){
		    graph.hide(nc.node());
		}
	    }
	}
	printGraph("core without trees");
    }

    void printGraph(String title){
	if(DEBUG){
	    bug(title);
	    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
		    Node nd = nc.node();
		    bug(nd+" size:"+graph.getSize(nd)+ " center:"+graph.getCenter(nd));
		}
	}
    }

    void postProcess(){

	//re-integrate each tree into subgraph
	for (YCursor edgeCursor = treeEdges.cursor();  edgeCursor.ok(); edgeCursor.next()){
	    // Restores all tree nodes before treeMap is sized from nodeCount, so every index fits.
	    unhideSubgraph( ((EdgeList)edgeCursor.current()).edges() );
	}
	// initialize treeMap that gives for each node index the number of the tree
	// starting from 1, 0 is used for core nodes
	int[] treeMap = new int[graph.nodeCount()]; // here the core nodes will have a tree number of 0 per default

	// set tree indices of the nodes which are part of trees in 'treeMap'
	int nTree = 1;
	// Trees are numbered from 1; 0 marks core nodes.
	for(YCursor treeNodesCursor = treeNodes.cursor(); treeNodesCursor.ok(); nTree++, treeNodesCursor.next()){

	    for(NodeCursor nc= ((NodeList)treeNodesCursor.current()).nodes(); nc.ok(); nc.next()){
		Node v = nc.node();
		treeMap[ v.index() ] = nTree;
	    }
	}

	/* re-calculation of all tree coordinates */
	// here the translation and rotation is performed
	// tree nodes coordinates become at last valid

	for(YCursor treeNodesCursor = treeNodes.cursor(); treeNodesCursor.ok(); treeNodesCursor.next()){
	    // an ordered sequence of all nodes in the treeNodeList
	    NodeList treeNodeList = (NodeList)treeNodesCursor.current();
	    // the root node of the currently considered tree
	    Node treeRoot = treeNodeList.firstNode();
	    YPoint treeRootCurrentCenter = graph.getCenter( treeRoot);

	    // re-install tree root's original size, i.e. the size which it had before
	    // the calculation of the core graph layout;
	    // during the calculation of the core graph layout, the size of the root
	    // has been temporarily enlarged to have the size of the tree it represents;
	    // now this enlargement is revised since the tree will be re-inserted into the
	    // graph as a subtree

	    // the bounding box of the tree including the original size of its root
	    // as previously determined in pre-processing
	    Rectangle treeBounds = (Rectangle)origSizeMap.get( treeRoot);

	    YDimension currentSizeOftreeRoot = graph.getSize( treeRoot);
	    // now subtract that size from the current center to obtain how much the tree
	    // has been translated
	    double translateX = treeRootCurrentCenter.getX() - currentSizeOftreeRoot.getWidth() / 2d;
	    // Top-left corner of the enlarged root after the core layout, e.g. center (500,300) with
	    // size 200x100 gives (400,250).
	    double translateY = treeRootCurrentCenter.getY() - currentSizeOftreeRoot.getHeight() / 2d;

	    // now an according negative translation of the root node brings it into its original
	    // position before the core graph layout not only regarding position but now also
	    // concerning its size
	    translateX -= treeBounds.getX();
	    // Subtracting the tree's original top-left, e.g. (50,20), gives a shift of (350,230).
	    translateY -= treeBounds.getY();

	    // resetting the tree root's original size
	    graph.setSize( treeRoot, treeBounds.getWidth(),treeBounds.getHeight() );
	    // resetting the center coordinate of the tree root to zero
	    graph.setCenter( treeRoot, 0.,0.);

	    // THE ROTATION
	    //
	    // now we determine the angle by which the tree has to be rotated, obviously
	    // we follow the direction from the root node to the core nodes

	    // first let us determine the vector indicating that connection
	    double dx = 0;
	    double dy = 0;

	    int treeIndex = treeMap[treeRoot.index()];
	    bug("rotate tree @ "+treeRoot+" center="+treeRootCurrentCenter);
	    // Sums unit vectors pointing from each core neighbour to the root. Edges inside the same
	    // tree are ignored.
	    for(EdgeCursor ec = treeRoot.edges(); ec.ok(); ec.next() ){
		Node anyNode = ec.edge().opposite(treeRoot);
		// make sure, our successor is not a part of the tree at hand
		if(treeMap[anyNode.index()] != treeIndex){
		    double dxTmp = (treeRootCurrentCenter.getX() - graph.getCenterX(anyNode));
		    double dyTmp = (treeRootCurrentCenter.getY() - graph.getCenterY(anyNode));
		    double length = Math.sqrt( dxTmp*dxTmp + dyTmp*dyTmp);
		    dxTmp /= length;
		    dyTmp /= length;

		    bug(">root succ "+anyNode+" dx="+dxTmp+" dy="+dyTmp+" center="+graph.getCenter(anyNode));
		    dx += dxTmp;
		    dy += dyTmp;
		}
	    }


	    // angle by which coordinates of the nodes inside a tree
	    // have to be rotated ( = rotation by vector,
	    // where the cosine and sine of the angle are directly represented by the vector)
	    double angleX = 0;
	    double angleY = 0;

	    // Naturally the rotating of the whole tree may not be performed
	    // if there is no rotation needed at all
	    if( dy != 0 || dx < 0){
		// we know now dx, dy which show the direction to the root of the tree;
		// normalizing them yields the cosine and sine of the angle
		double length =Math.sqrt( dx*dx + dy*dy);
		angleX = dx / length;
		angleY = dy / length;
		bug("angleX = "+angleX+"  angleY = "+angleY);
		rotate( treeNodeList.nodes(), angleX, angleY);
	    }


	    /* TRANSLATING THE TREE
	     * to its corresponding position
	     */

	    // taking the translation of the tree root node to be the translation for all
	    // other nodes of the tree
	    // translating the tree so that it is back at original position

	    for(NodeCursor nc = treeNodeList.nodes(); nc.ok(); nc.next()){
		Node v= nc.node();
		graph.moveBy( v, translateX, translateY);
	    }
	}
	// Releases the saved rectangles and lists, so postProcess can run only once per preProcess.
	graph.disposeNodeMap( origSizeMap);
	treeEdges=null;
	treeNodes=null;
	printGraph("final layout");
    }

    /**
     * Rotates the nodes according to <code>angleX</code> and <code>angleY</code>
     * @param nc Iterates over a sequence of nodes
     * @param angleX the cosine of the rotation angle
     * @param angleY the sine of the rotation angle
     */
    void rotate(NodeCursor nc, double angleX, double angleY){
	// Resets the cursor first, so a cursor that was already advanced still covers all nodes.
	for(nc.toFirst(); nc.ok(); nc.next()){
	    Node v= nc.node();
	    // remember original position to this node
	    double oldX = graph.getCenterX(v);
	    double oldY = graph.getCenterY(v);

	    // perform actual rotation around the origin
	    graph.setCenter( nc.node(), oldX*angleX -angleY*oldY, oldX*angleY + angleX*oldY);
	}
    }

    /**
     * Re-integrates the subgraph defined through the EdgeCursor e into the graph.
     * @param ec EdgeCursor with the edges which define the subgraph
     */
    void unhideSubgraph(EdgeCursor ec){
	for(ec.toFirst(); ec.ok(); ec.next()){
	    Edge e = ec.edge();
	    // Both end nodes must be back in the graph before the edge itself can be unhidden.
	    if( !graph.contains(e.source()) ){
		graph.unhide( e.source() );
	    }
	    if( !graph.contains( e.target() ) ){
		graph.unhide( e.target() );
	    }
	    if( !graph.contains(e) ){
		graph.unhide( e );
	    }
	}
    }

    /**
     * Prints only when DEBUG is set.
     */
    void bug(Object obj){
        if(DEBUG)
            D.bug(obj);
    }
}
