/*
 * Hides nodes and edges of a graph while recording them on two stacks, so they can be restored
 * later. Every instance hide call pushes the element onto hiddenNodes or hiddenEdges and then
 * hides it in the graph. The bulk methods for all nodes, all edges, self-loops and parallel edges
 * all go through hide(Node) or hide(Edge). unhideAll restores nodes before edges, so edges hidden
 * along with a node come back after their end nodes. The two static methods work on a graph
 * directly and record nothing.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Helper class that stores hidden nodes and edges
 * allowing to unhide them later.
 */
public class GraphHider {
    private Graph graph;
    private EdgeList hiddenEdges;
    private NodeList hiddenNodes;

    public GraphHider(Graph graph) {
        this.graph = graph;
        hiddenEdges = new EdgeList();
        hiddenNodes = new NodeList();
    }


    /**
     * hides all nodes of the graph.
     */
    public void hideAll() {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            hide(nc.node());
        }
    }

    /**
     * hides all edges of the graph.
     */
    public void hideEdges() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            hide(ec.edge());
        }
    }

    /**
     * hides all loops in the graph.
     */
    public void hideSelfLoops() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            if (ec.edge().isSelfLoop()) {
                hide(ec.edge());
            }
        }
    }

    /**
     * removes all loops and multiple edges from the graph
     */
    public void simplifyGraph() {
        // Self-loops go first, so hideMultipleEdges only sees edges between distinct nodes.
        hideSelfLoops();
        hideMultipleEdges();
    }

    /**
     * Hides all but one edge between each pair of nodes.
     * The edge remaining in the graph is not predictable.
     */
    public void hideMultipleEdges() {
        // The map holds, for each neighbour of n, the first edge seen to it, and any later edge to
        // that neighbour is hidden. For example, with e1 and e2 both joining n and u, e1 is stored
        // under u and e2 is hidden. When u is processed later, e1 is its only edge to n.
        NodeMap map = graph.createNodeMap();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
                Edge candidate = ec.edge();
                Node opposite = candidate.opposite(n);
                Edge e = (Edge) map.get(opposite);
                // An edge met again is not treated as its own duplicate.
                if (e != candidate) {
                    if (e == null) {
                        map.set(opposite, candidate);
                    } else {
                        hide(candidate);
                    }
                }
            }
            // Only the neighbours' entries are reset, so the next node starts from an empty map at
            // a cost of n's degree.
            for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
                map.set(ec.edge().opposite(n), null);
            }
        }
        graph.disposeNodeMap(map);
    }


    /**
     * Unhides all previously hidden nodes and edges of the graph.
     */
    public void unhideAll() {
        unhideNodes();
        unhideEdges();
    }

    /**
     * Popping restores elements in the reverse of their hiding order.
     */
    public void unhideNodes() {
        while (!hiddenNodes.isEmpty()) {
            graph.unhide(hiddenNodes.popNode());
        }
    }

    public void unhideEdges() {
        while (!hiddenEdges.isEmpty()) {
            graph.unhide(hiddenEdges.popEdge());
        }
    }


    public void hide(Node node) {
        // Incident edges are recorded and hidden before the node, so unhideEdges can bring them
        // back after unhideNodes.
        for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            hiddenEdges.push(edge);
            graph.hide(edge);
        }
        hiddenNodes.push(node);
        graph.hide(node);
    }

    public void hide(Edge edge) {
        hiddenEdges.push(edge);
        graph.hide(edge);
    }

    public void hide(EdgeList edgeList) {
        for (EdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
            hide(ec.edge());
        }
    }


    public static void unhideSubgraph(Graph graph, EdgeCursor ec) {
        // End nodes are restored before each edge so the edge has both ends present. The contains
        // checks skip elements that are already visible.
        for (ec.toFirst(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (!graph.contains(edge.source())) {
                graph.unhide(edge.source());
            }
            if (!graph.contains(edge.target())) {
                graph.unhide(edge.target());
            }
            if (!graph.contains(edge)) {
                graph.unhide(edge);
            }
        }
    }

    /**
     * Each edge is hidden first, then any end node left with degree zero. These elements are not
     * recorded on this class's stacks.
     */
    public static void hideSubgraph(Graph graph, EdgeCursor ec) {
        for (ec.toFirst(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (graph.contains(edge)) {
                graph.hide(edge);
            }
            if (edge.source().degree() == 0) {
                graph.hide(edge.source());
            }
            if (edge.target().degree() == 0) {
                graph.hide(edge.target());
            }
        }
    }

}
