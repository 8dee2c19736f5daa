package y.view;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;

/**
 * An auxiliary class for classes of <code>Mode</code>. This class
 * encapsulates information about the objects of a given
 * <code>Graph2D</code> instance, that hit a particular coordinate.
 */
public class HitInfo {
	private YList hitEdges = new YList();
	private YList hitNodes = new YList();
	private YList hitBends = new YList();
	private YList hitEdgeLabels = new YList();
	private YList hitNodeLabels = new YList();
	private YList hitPorts = new YList();

	/**
	 * Creates a new HitInfo instance. 
	 * @param graph The graph to examine.
	 * @param x The x-coordinate of the hit.
	 * @param y The y-coordinate of the hit.
	 * @param firstHitOnly <code>true</code> iff only the first hit
	 *        is looked for.
	 */
	public HitInfo ( Graph2D graph, double x, double y, boolean firstHitOnly ) {
		{
			// The blocks run in a fixed priority: ports, bends, edge labels, edges, nodes, node
			// labels. With firstHitOnly the first match returns at once, so a port beats a node
			// lying under it.
			EdgeCursor ec = graph.edges();
			// Each scan runs from last to first, so the object last in graph order is found, and
			// returned by the getHit methods, first.
			for ( ec.toLast(); ec.ok(); ec.prev()){
				EdgeRealizer r = graph.getRealizer ( ec.edge() );
				if(r.getSourcePort().contains(x,y)){
					hitPorts.add(r.getSourcePort());
					if ( firstHitOnly ) return;
				}
				// No else, so one edge can add both its ports when they overlap.
				if(r.getTargetPort().contains(x,y)){
					hitPorts.add(r.getTargetPort());
					if ( firstHitOnly ) return;
				}
			}
		}
		{
			BendCursor bc = graph.bends();
			for ( bc.toLast(); bc.ok(); bc.prev()){
				if ( bc.bend().contains(x,y) ){
					hitBends.add ( bc.bend() );
					if ( firstHitOnly ) return;
				}
			}
		}
		{
			EdgeCursor ec = graph.edges();
			for ( ec.toLast(); ec.ok(); ec.prev()){
				EdgeRealizer r = graph.getRealizer ( ec.edge() );
				// Labels of one edge are checked from the highest index down, matching the reverse
				// order of the other scans.
				for ( int i=r.labelCount()-1; i >= 0; i-- ) {
					EdgeLabel l = r.getLabel(i);
					if ( l.getBox().contains( x, y) ){
						hitEdgeLabels.add ( l );
						if ( firstHitOnly ) return;
					}
				}
			}
		}
		{
			EdgeCursor ec = graph.edges();
			for ( ec.toLast(); ec.ok(); ec.prev()){
				if ( graph.getRealizer ( ec.edge() ).contains(x,y) ){
					hitEdges.add ( ec.edge() );
					if ( firstHitOnly ) return;
				}
			}
		}
		{
			NodeCursor nc = graph.nodes();
			for ( nc.toLast(); nc.ok(); nc.prev()) {
				if ( graph.getRealizer ( nc.node() ).contains(x, y) ){
					hitNodes.add ( nc.node() );
					if ( firstHitOnly ) return;
				}			
			}
		}
		{
			NodeCursor nc = graph.nodes();
			for ( nc.toLast(); nc.ok(); nc.prev()){
				NodeLabel l = graph.getRealizer ( nc.node() ).getLabel();
				if ( l.getBox().contains(x, y) ){
					hitNodeLabels.add( l );
					if ( firstHitOnly ) return;
				}
			}
		}
	}
	
	/**
	 * @return <code>true</code> iff anything has been hit
	 *         (node, edge, ...).
	 */
	public boolean hasHits() {
		return ( ! hitEdges.isEmpty()      ||
						 ! hitNodes.isEmpty()      ||
						 ! hitBends.isEmpty()      ||  
						 ! hitNodeLabels.isEmpty() ||
						 ! hitEdgeLabels.isEmpty() ||
						 ! hitPorts.isEmpty() );
	}
	
	/**
	 * @return <code>true</code> iff more than one graph object
	 *         has been hit (node, edge, ...).
	 */
	public boolean hasMultiHits() {
		// Counts across all kinds. One node plus its own label gives 2, so this is true even when
		// a single node was clicked on its label.
		return (hitEdges.size() +
						hitNodes.size() +
						hitBends.size() +          
						hitNodeLabels.size() +
						hitEdgeLabels.size() +
						hitPorts.size() ) > 1;
	}

	/**
	 * @return a <code>YCursor</code> on all hit nodes.
	 */
	public YCursor hitNodes() {
		return hitNodes.cursor();
	}
	/**
	 * @return a <code>YCursor</code> on all hit bends.
	 */
	public YCursor hitBends() {
		return hitBends.cursor();
	}
	/**
	 * @return a <code>YCursor</code> on all hit edges.
	 */
	public YCursor hitEdges() {
		return hitEdges.cursor();
	}
	/**
	 * @return a <code>YCursor</code> on all hit ports.
	 */
	public YCursor hitPorts() {
		return hitPorts.cursor();
	}
	/**
	 * @return a <code>YCursor</code> on all hit node labels.
	 */
	public YCursor hitNodeLabels() {
		return hitNodeLabels.cursor();
	}
	/**
	 * @return a <code>YCursor</code> on all hit edge labels.
	 */
	public YCursor hitEdgeLabels() {
		return hitEdgeLabels.cursor();
	}

	/**
	 * @return the first hit node, <code>null</code> if no node was hit.
	 */
	public Node getHitNode() {
		// The first list entry is the first one found, i.e. the last in graph order.
		if(hitNodes.isEmpty()) return null;
		return (Node)hitNodes.first();
	}
	
	/**
	 * @return the first hit bend, <code>null</code> if no bend was hit.
	 */
	public Bend getHitBend() {
		if(hitBends.isEmpty()) return null;
		return (Bend)hitBends.first();
	}
	
	/**
	 * @return the first hit edge, <code>null</code> if no edge was hit.
	 */
	public Edge getHitEdge() {
		if(hitEdges.isEmpty()) return null;
		return (Edge)hitEdges.first();
	}

	/**
	 * @return the first hit node label, <code>null</code> if no node label was hit.
	 */
	public NodeLabel getHitNodeLabel() {
		if(hitNodeLabels.isEmpty()) return null;
		return (NodeLabel)hitNodeLabels.first();
	}
	
	/**
	 * @return the first hit edge label, <code>null</code> if no edge label was hit.
	 */
	public EdgeLabel getHitEdgeLabel() {
		if(hitEdgeLabels.isEmpty()) return null;
		return (EdgeLabel)hitEdgeLabels.first();
	}

	/**
	 * @return the first hit port, <code>null</code> if no port was hit.
	 */
	public Port getHitPort() {
		if(hitPorts.isEmpty()) return null;
		return (Port)hitPorts.first();
	}

	/**
	 * @return <code>true</code> iff a port has been hit.
	 */
	public boolean hasHitPorts() {
		return ! hitPorts.isEmpty();
	}

	/**
	 * @return <code>true</code> iff an edge label has been hit.
	 */
	public boolean hasHitEdgeLabels() {
		return ! hitEdgeLabels.isEmpty();
	}
	
	/**
	 * @return <code>true</code> iff a node label has been hit.
	 */
	public boolean hasHitNodeLabels() {
		return ! hitNodeLabels.isEmpty();
	}
	
	/**
	 * @return <code>true</code> iff a node has been hit.
	 */
	public boolean hasHitNodes() {
		return ! hitNodes.isEmpty();
	}

	/**
	 * @return <code>true</code> iff an edge has been hit.
	 */
	public boolean hasHitEdges() {
		return ! hitEdges.isEmpty();
	}
	
	/**
	 * @return <code>true</code> iff a bend has been hit.
	 */
	public boolean hasHitBends() {
		return ! hitBends.isEmpty();
	}
}
