package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * A piece of a graph, made of a list of nodes and a list of edges.
 */
class Piece {
	NodeList nodes = new NodeList();
	EdgeList edges = new EdgeList();
	/**
	 * Null until set.
	 */
	Node conflictNode;

	void setConflictNode(Node n) {
		this.conflictNode = n;
	}

	Node getConflictNode() {
		return conflictNode;
	}

	//add
	void addNode(Node v) {
		nodes.addLast(v);
	}

	void addEdge(Edge e) {
		edges.addLast(e);
	}

	/**
	 * Edges are hidden before their end nodes, the reverse of unhide.
	 */
	void hide(Graph g) {
		for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
			g.hide(ec.edge());
		for (NodeCursor vc = nodes.nodes(); vc.ok(); vc.next())
			g.hide(vc.node());
	}

	/**
	 * Nodes come back before edges, so each edge's end nodes are in the graph again when it
	 * returns.
	 */
	void unhide(Graph g) {
		for (NodeCursor vc = nodes.nodes(); vc.ok(); vc.next())
			g.unhide(vc.node());
		for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
			g.unhide(ec.edge());
	}

	boolean isPath() {
		// True only when there is exactly one more edge than node, for example 2 nodes and 3
		// edges.
		return (nodes.size() + 1 == edges.size());
	}

	void assignThisToAttachedEdges(NodeMap markedNodes,
			EdgeMap edgeToPiece) {
		// Only edges with at least one marked end node are mapped; the rest keep any earlier
		// mapping.
		for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			//edges with a marked end node
			if (markedNodes.getBool(e.source())
					|| markedNodes.getBool(e.target())) {
				edgeToPiece.set(e, this); //map edge to this piece
			}
		}
	}

	EdgeCursor edges() {
		return edges.edges();
	}
}
