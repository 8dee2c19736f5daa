/*
 * Solves a min-cost flow problem by successive shortest paths. Each arc gets a temporary reverse
 * twin in the graph, residual capacities sit in an edge map, and flow is pushed from a supply node
 * to the nearest demand node along Dijkstra paths under reduced costs kept by the node potentials
 * pi. Negative-cost arcs are turned and saturated by shifting supplies before the loop, and turned
 * back afterwards, so Dijkstra only sees nonnegative costs. The fields pi, ex, turnedMap, active
 * and reverse are set by each solve call and read by the helpers and inner classes.
 */
package y.algo;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.D;
import y.util.EdgeMapHandler;

public class SSPMinCostFlowSolver {
	
	private double[] pi;
	private double[] ex;
	private EdgeMap turnedMap;
	private EdgeMap active;
	private EdgeMap reverse;
	private double infinity = Double.MAX_VALUE;

	public double solve(Graph graph, EdgeMap capacities, EdgeMap costs, NodeMap supplies, EdgeMap flows) {
		return solve(graph, capacities, costs, supplies, flows, null);
	}

	public double solve(Graph graph, EdgeMap capacities, EdgeMap costs, NodeMap supplies, EdgeMap flows, NodeMap duals) {

		D.bug(this, "Solve Flow !");

		// Unbounded capacities (Double.MAX_VALUE) are replaced by the total positive supply, which
		// no flow can exceed. For example, supplies 3 and 4 give infinity 7.
		determineInfiniteCapacities(graph, supplies);
		
		//create residual map
		EdgeMap residual = graph.createEdgeMap();
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			double c = capacities.getDouble(e);
			if (c == Double.MAX_VALUE) 
				c = infinity;
			residual.setDouble(e,c);
			ec.next();
		}

		turnedMap = graph.createEdgeMap(); // edges turned in order to remove negative cost arcs
		// Turning changes the caller's costs and supplies; reinsertNegativeCostArcs reverses both
		// changes after augmentation.
		removeNegativeCostArcs(graph,costs,residual,supplies);
		
		// Reads residual live, so an edge counts as active exactly while its residual capacity is
		// positive.
		active = new ActiveEdge(residual);
		reverse = graph.createEdgeMap();
		EdgeList revEdges = new EdgeList();
		EdgeCursor e = graph.edges();
		e.toLast();
		while (e.ok()) {
			Edge edge = e.edge();
			// The twin starts with zero residual and negated cost, so pushing flow on an edge
			// makes its twin usable for cancelling it; reverse maps each edge of the pair to the
			// other.
			Edge revEdge = graph.createEdge(edge.target(),edge.source());
			capacities.setDouble(revEdge,0);
			residual.setDouble(revEdge,0);
			costs.setDouble(revEdge,-costs.getDouble(edge));
			reverse.set(edge, revEdge);
			reverse.set(revEdge, edge);
			revEdges.add(revEdge);
			e.prev();
		}

		pi = new double[graph.nodeCount()];
		ex = new double[graph.nodeCount()];
		NodeList supply_nodes = new NodeList();
		NodeList demand_nodes = new NodeList();
		NodeCursor noc = graph.nodes();
		while (noc.ok()) {
			pi[noc.node().index()] = 0;
			double d = supplies.getDouble(noc.node());
			ex[noc.node().index()] = d;			
			if (d < 0) {
				demand_nodes.add(noc.node());
			}
			if (d > 0) {
				supply_nodes.add(noc.node());
			}
			noc.next();
		}


		NodeMap predEdge = graph.createNodeMap();
		DijkstraShortestPath dijkstra = new DijkstraShortestPath(graph);
		ReducedCosts red_cost = new ReducedCosts(pi, costs);
		EdgeList path = new EdgeList();

		while (supply_nodes.size() > 0) {
			Node source = supply_nodes.firstNode();
			// Returns the first reached node with negative excess, and updates pi for every
			// finished node as a side effect.
			Node sink = dijkstra.start(source,red_cost,predEdge);
			if (sink == null) // no demand left that this supply can reach
				break;
			path.clear();
			double delta = Double.MAX_VALUE;
			Node t = sink;
			// Walks predecessor edges back from the sink to the source, taking the minimum
			// residual capacity along the way.
			while (t != source) {
				Edge e1 = (Edge) predEdge.get(t);
				delta = Math.min(delta, residual.getDouble(e1));
				path.add(e1);
				t = e1.opposite(t);
			}
			// The push is also limited by what the source still offers and the sink still needs.
			// For example, path residuals 5 and 2, source excess 3 and sink excess -1 give delta
			// 1.
			delta = Math.min(Math.min(delta,ex[source.index()]), -ex[sink.index()]);

			ex[source.index()] -= delta;
			ex[sink.index()] += delta;
			if (ex[source.index()] == 0) {
				supply_nodes.remove(source);
			}
			if (ex[sink.index()] == 0) {
				demand_nodes.remove(sink);
			}

			EdgeCursor ce = path.edges();
			while (ce.ok()) {
				Edge ee = ce.edge();
				// Augmenting lowers the residual of each path edge and raises its twin's residual
				// by the same amount.
				residual.setDouble(ee, residual.getDouble(ee) - delta);
				Edge rev_eg = (Edge) reverse.get(ee);
				residual.setDouble(rev_eg, residual.getDouble(rev_eg) + delta);
				ce.next();
			}
		}

		// Must run while reverse edges still exist, because it also rewrites each turned edge's
		// twin.
		reinsertNegativeCostArcs(graph,costs,residual,capacities,supplies);

		double cost = determineFlow(graph,flows,residual,capacities,costs);

		if (duals != null) {
			determineDuals(graph,duals,residual,costs);
		}

		// Reverse edges are removed only after flows, cost and duals have been computed from them.
		e = revEdges.edges();
		while (e.ok()) {
			graph.removeEdge(e.edge());
			e.next();
		}
		graph.disposeEdgeMap(residual);
		graph.disposeEdgeMap(turnedMap);
		graph.disposeEdgeMap(reverse);
		graph.disposeNodeMap(predEdge);

		// This is thrown only after cleanup, so the graph has no extra edges when it reaches the
		// caller.
		if (supply_nodes.size() > 0)
			throw new IllegalArgumentException("supply that no demand can take");
		return cost;
	}

	private void determineInfiniteCapacities(Graph g, NodeMap supplies) {
		double inf = 0;
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			double s = supplies.getDouble(nc.node());
			if (s > 0)
				inf+=s;
			nc.next();
		}
		infinity = inf;
	}

	/**
	 * Reversing an arc with negative cost and moving its full residual capacity between the end
	 * supplies acts as if that arc were saturated in its original direction.
	 */
	private void removeNegativeCostArcs(Graph g, EdgeMap costs, EdgeMap residual, NodeMap supplies) {
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			if (costs.getDouble(e) < 0) {
				g.reverseEdge(e);
				turnedMap.setBool(e,true);
				costs.setDouble(e,-costs.getDouble(e));
				double r = residual.getDouble(e);
				supplies.setDouble(e.source(), supplies.getDouble(e.source())+r);
				supplies.setDouble(e.target(), supplies.getDouble(e.target())-r);
			}
			ec.next();
		}
	}

	/**
	 * For a turned edge, cap minus residual is the flow pushed against the saturation. The edge's
	 * new residual r is that amount, and its twin gets the rest. For example, cap 5 and residual 2
	 * give r = 3, so 2 units flow in the original direction.
	 */
	private void reinsertNegativeCostArcs(Graph g, EdgeMap costs, EdgeMap residual, EdgeMap capacities, NodeMap supplies) {
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			if (turnedMap.getBool(e)) {
				double cap = capacities.getDouble(e);
				if (cap == Double.MAX_VALUE)
					cap = infinity;
				double r = cap - residual.getDouble(e);
				supplies.setDouble(e.source(), supplies.getDouble(e.source())-cap);
				supplies.setDouble(e.target(), supplies.getDouble(e.target())+cap);
				g.reverseEdge(e);
				residual.setDouble(e, r);
				costs.setDouble(e,-costs.getDouble(e));
				Edge rev_e = (Edge) reverse.get(e);
				g.reverseEdge(rev_e);
				residual. setDouble(rev_e, cap - r);
				costs.setDouble(rev_e,-costs.getDouble(e));
			}
			ec.next();
		}
	}
	
	private double determineFlow(Graph g, EdgeMap flows, EdgeMap residual, EdgeMap capacities, EdgeMap costs) {
		double flw = 0;
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			double cap = capacities.getDouble(e);
			if (cap == Double.MAX_VALUE)
				cap = infinity;
			// Reverse twins have capacity 0 and so report zero flow; they add nothing to the cost
			// sum.
			if (cap > 0) {
				flows.setDouble(e, cap-residual.getDouble(e));
			} else {
				flows.setDouble(e, 0);
			}
			flw += costs.getDouble(e)*flows.getDouble(e);
			ec.next();
		}
		return flw;
	}
	
	/**
	 * Hiding saturated edges leaves only the residual graph, on which the dual values are shortest
	 * distances.
	 */
	private void determineDuals(Graph g, NodeMap duals, EdgeMap residual, EdgeMap costs) {
		GraphHider hider = new GraphHider(g);
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			if (residual.getDouble(e) == 0) {
				hider.hide(e);
			}
			ec.next();
		}
		BellmannFordShortestPath bf = new BellmannFordShortestPath();
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			duals.setDouble(nc.node(), Double.MAX_VALUE);
			nc.next();
		}
		nc = g.nodes();
		while (nc.ok()) {
			Node n = nc.node();
			// Only nodes not reached by an earlier run start a new Bellman-Ford run, so each
			// component of the residual graph is seeded once.
			if (duals.getDouble(n) == Double.MAX_VALUE) {
				g.disposeNodeMap(bf.start(g,n,costs,duals));
			}
			nc.next();
		}
		hider.unhideEdges();
	}

	private class BellmannFordShortestPath {
		public NodeMap start(Graph graph, Node start, EdgeMap weights, NodeMap duals) {
			D.bug(this, "BellmannFord started.");
			NodeMap preds = graph.createNodeMap();
			NodeMap dist = graph.createNodeMap();
			NodeCursor nc = graph.nodes();
			while (nc.ok()) {
				Node cur = nc.node();
				dist.setDouble(cur, Double.MAX_VALUE);
				preds.set(cur, null);
				nc.next();
			}
			dist.setDouble(start, 0);
			// Runs nodeCount relaxation passes over all edges.
			for (int i = 0; i <= graph.nodeCount()-1; i++) {
				EdgeCursor ec = graph.edges();
				while (ec.ok()) {
					Edge e = ec.edge();
					double nd;
					if (dist.getDouble(e.target())>(nd=dist.getDouble(e.source())+weights.getDouble(e))) {
						dist.setDouble(e.target(), nd);
						preds.set(e.target(), e);
					}
					ec.next();
				}
			} 

			NodeCursor nnc = graph.nodes();
			while (nnc.ok()) {
				// Duals are the negated distances; nodes this run cannot reach keep their earlier
				// value.
				double dst = -dist.getDouble(nnc.node());
				if (dst != -Double.MAX_VALUE) {
					duals.setDouble(nnc.node(), dst);
				}
				nnc.next();
			}
			graph.disposeNodeMap(dist);

			D.bug(this, "BellmannFord finished.");
			return preds;
		}
	}

	private class DijkstraShortestPath{

		double[] dist;
		boolean[] finished;
		Graph graph;

		public DijkstraShortestPath(Graph g) {
			dist = new double[g.nodeCount()];
			finished = new boolean[g.nodeCount()];
			graph = g;
		}

		public Node start(Node start, EdgeMap weights, NodeMap preds) {

			// Ties on distance are broken by node index, so distinct nodes never compare equal in
			// the tree.
			AVLTree tree = new AVLTree(new Comparator() {

				public int compare(Object o1, Object o2) {
					Node n1 = (Node) o1;
					Node n2 = (Node) o2;
					double d1 = dist[n1.index()];
					double d2 = dist[n2.index()];
					if (d1 == d2)
						return n1.index()-n2.index();
					else if (d1 < d2)
						return -1;
					else 
						return 1;
				}
			} );

			NodeCursor cur = graph.nodes();
			while (cur.ok()) {
				Node x = cur.node();
				dist[x.index()] = Double.MAX_VALUE;
				finished[x.index()] = false;
				cur.next();
			}

			dist[start.index()] = 0;
			tree.insert(start);
			Node sink = null;
			while (! tree.isEmpty()) {
				Node v = (Node) tree.getMin();
				tree.delete(v);
				int index = v.index();
				if (dist[index] == Double.MAX_VALUE) 
					break;
				finished[index] = true;
				// Stops at the first node with negative excess (a demand), so nodes beyond it stay
				// unfinished.
				if (ex[index] < 0) {
					sink = v;
					break;
				}
				EdgeCursor ec = v.outEdges();
				while (ec.ok()) {
					Edge e = ec.edge();
					if (! active.getBool(e)) {
					} else {
						Node w = e.opposite(v);
						if (dist[index]+weights.getDouble(e) < dist[w.index()]) {
							// The node must leave the tree before its distance changes, because
							// the comparator reads dist and would misplace it otherwise.
							if (tree.contains(w))
								tree.delete(w);
							dist[w.index()] = dist[index]+weights.getDouble(e);
							tree.insert(w);
							preds.set(w, e);
						} 
					}
					ec.next();
				}
			}

			if (sink == null)
				return null;
			double sink_dist = dist[sink.index()];
			NodeCursor nc = graph.nodes();
			while (nc.ok()) {
				Node node = nc.node();
				if (finished[node.index()]) {
					// Finished nodes shift by sink_dist minus their distance, and unfinished nodes
					// keep their potential. This treats every unfinished node as lying at the
					// sink's distance, so reduced costs on residual edges stay nonnegative for the
					// next Dijkstra run.
					pi[node.index()] = pi[node.index()] - dist[node.index()] + sink_dist;
				}
				nc.next();
			}

			return sink;
		}
	}

	class ReducedCosts extends EdgeMapHandler {
		double[] potential;
		EdgeMap cost;
		ReducedCosts(double[] pi, EdgeMap c) {
			potential = pi;
			cost = c;
		}
		public double getDouble(Object e) {
			Edge ee = (Edge) e;
			// Cost adjusted by the potentials of both ends; with pi all zero this equals the plain
			// cost.
			return cost.getDouble(ee) - potential[ee.source().index()] + potential[ee.target().index()];
		}
	}

	class ActiveEdge extends EdgeMapHandler {
		EdgeMap cap;
		ActiveEdge(EdgeMap cap) {
			this.cap = cap;
		}
		public boolean getBool(Object e) {
			return cap.getDouble(e) > 0;
		}
	}

}
