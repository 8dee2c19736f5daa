package y.algo;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Utility to extract certain types of paths.
 */
public class PathFinder {

	/**
	 * Finds a path from node a to node b along the edges in the given graph.
	 * @param g The graph containing the edges.
	 * @param a The start node of the path.
	 * @param b The end node of the path.
	 * @param directed If <code>directed</code> is <code>true</code>,
	 * the path must be directed, that is, edge <code>e</code>
	 * must be traversed from the source node to the target node,
	 * otherwise it may be used even from the target node to the source node.
	 * @return a path from node a to node b along the edges
	 * of the given graph represented as a list of edges
	 * or an empty list if such a path does not exist.
	 */
	public static EdgeList findPath(Graph g, Node a, Node b, boolean directed) {
		// Stays empty unless a chain of recorded edges leads from b back to a.
		final EdgeList path = new EdgeList();

		final NodeMap predEdgeMap = g.createNodeMap();
		Dfs dfs = new Dfs() {
			public void postTraverse(Edge e, Node v) {
				// For each node the search enters, record the edge passed with it, so the path can
				// be rebuilt from b backwards.
				predEdgeMap.set(v, e);
			}
		};
		// When not directed, edges may be followed from target to source, as the method documents.
		dfs.setDirectedMode(directed);
		dfs.setLookFurtherMode(false);
		dfs.start(g, a);

		// Without a recorded edge for b, the returned list stays empty.
		Edge e = (Edge) predEdgeMap.get(b);
		if (e != null) {
			path.push(e);
			Node v = e.opposite(b);
			// Walk back one recorded edge per step until a node with no entry is reached.
			while (predEdgeMap.get(v) != null) {
				Edge f = (Edge) predEdgeMap.get(v);
				if (f != null) {
					v = f.opposite(v);
					path.push(f);
				}
			}
			// The walk must end at a; otherwise the edges do not form a path from a and none is
			// returned.
			if (v != a)
				path.clear();
		}
		// Release the map, since it was created on g for this call only.
		g.disposeNodeMap(predEdgeMap);
		return path;
	}

	/**
	 * Returns a long path of the graph, built from the two longest branches
	 * found below a single node of an undirected depth-first search.
	 */
	public static EdgeList findLongPath(Graph g) {
		// Indexed by node index, so indices must run from 0 to nodeCount - 1.
		final NodeInfo[] infos = new NodeInfo[g.nodeCount()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = new NodeInfo();
		}

		Dfs dfs = new Dfs() {
			protected void postTraverse(Edge e, Node u) {
				Node v = e.opposite(u);
				NodeInfo vInfo = infos[v.index()];
				NodeInfo uInfo = infos[u.index()];
				// A child's branch becomes the best one, and the old best moves to second, so both
				// come from different edges. Example: best 3, child best 4 gives best 5 and second
				// 3.
				if (uInfo.bestLength + 1 > vInfo.bestLength) {
					vInfo.secondBestLength = vInfo.bestLength;
					vInfo.secondBestEdge = vInfo.bestEdge;
					vInfo.bestLength = uInfo.bestLength + 1;
					vInfo.bestEdge = e;
				} else if (uInfo.bestLength + 1 > vInfo.secondBestLength) {
					vInfo.secondBestLength = uInfo.bestLength + 1;
					vInfo.secondBestEdge = e;
				}
			}
		};
		dfs.setDirectedMode(false);
		dfs.start(g);

		// find node with the longest pair of branches
		int deepestLength = -1;
		Node deepestNode = null;
		// Starting below zero, the first node always wins even with no branches.
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			NodeInfo info = infos[v.index()];
			if (info.bestLength + info.secondBestLength > deepestLength) {
				deepestLength = info.bestLength + info.secondBestLength;
				deepestNode = v;
			}
		}

		// collect edges
		EdgeList path = new EdgeList();
		if (deepestNode == null) // a graph without nodes
			return path;
		Node v = deepestNode;
		// Follow the best edges down, adding each at the front.
		for (Edge e = infos[v.index()].bestEdge; e != null; e = infos[v
				.index()].bestEdge) {
			path.addFirst(e);
			v = e.opposite(v);
		}
		v = deepestNode;
		// The second branch starts on its own edge, then follows the best edges below it.
		for (Edge e = infos[v.index()].secondBestEdge; e != null; e = infos[v
				.index()].bestEdge) {
			path.addLast(e);
			v = e.opposite(v);
		}
		return path;
	}

	static class NodeInfo {
		Edge bestEdge;
		Edge secondBestEdge;
		int bestLength, secondBestLength;
	}
}
