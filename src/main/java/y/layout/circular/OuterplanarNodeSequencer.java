package y.layout.circular;

import y.algo.BCC;
import y.algo.GraphComponentTool;
import y.algo.GraphHider;
import y.algo.ListIntNodePQ;
import y.algo.NodeSequencer;
import y.algo.PathFinder;
import y.base.DataProviderAdapter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Node sequencer that orders the nodes of a graph on a single cycle.
 */
class OuterplanarNodeSequencer
  implements NodeSequencer {

  Graph graph;
  boolean isBiconnected = false;

  boolean isConnected = false;

  public OuterplanarNodeSequencer() {
  }

  /**
   * Retrieves node ordering on the specified graph.
   * @return a node cursor over a circle like node ordering.
   **/
  public NodeCursor nodes(Graph g) {
    this.graph = g;
    EdgeList addedEdges =
        new EdgeList();

    if (!getGraphIsConnected()) {
      addedEdges = GraphComponentTool.makeConnected(g);
    }

    // Extra edges from both steps are collected and hidden again below. Hiding rather than
    // removing them leaves the edge count of g unchanged.
    if (!getGraphIsBiconnected()) {
      addedEdges.splice(BCC.makeBiconnected(g));
    }

    NodeList result =
        calcInitialNodeCycle();

    // hide the edges that have been added to make
    // the graph connected and biconnected
    while (!addedEdges.isEmpty()) {
      g.hide(addedEdges.popEdge());
    }
    return result.nodes();
  }

  /**
   * Specifies if a graph is already connected or not.
   * @param b yes or no it is
   **/
  public void setGraphIsConnected(boolean b) {
    // Rule kept by both setters: biconnected implies connected.
    isConnected = b;
    if (isConnected == false) {
      isBiconnected = false;
    }
  }

  /**
   * Retrieves if a graph is already connected or not.
   * @return yes or no it is
   **/
  public boolean getGraphIsConnected() {
    return isConnected;
  }

  /**
   * Specifies if a graph is already biconnected or not.
   * @param b yes or no it is
   **/
  public void setGraphIsBiconnected(boolean b) {
    isBiconnected = b;
    if (isBiconnected == true) {
      isConnected = true;
    }
  }

  /**
   * Retrieves if a graph is already biconnected or not.
   * @return yes or no it is
   **/
  public boolean getGraphIsBiconnected() {
    return isBiconnected;
  }

  NodeList calcInitialNodeCycle() {
    // With fewer than three nodes, any order is a cycle, so graph order is returned.
    if (graph.nodeCount() < 3) {
      return new NodeList(graph.nodes());
    }
    NodeMap tag = graph.createNodeMap();
    // nodeSet contains all nodes which have not been put
    // on node cycle via chord edges
    NodeMap nodeSet = graph.createNodeMap();
    EdgeMap edgeMap = graph.createEdgeMap();
    ListIntNodePQ ipq = new ListIntNodePQ(graph);

    int count = graph.nodeCount();

    EdgeList elist = new EdgeList();
    EdgeList helpList = new EdgeList();
    GraphHider hider = new GraphHider(graph);
    

    // Nodes are peeled off one at a time until three remain. Keys drop by one per removed neighbor
    // and rise by one per end of an added chord.
    while (count > 3) {
      Node node = ipq.popMinNode();
      // count is unique per round, so tag marks this round's neighbors without clearing the map.
      Integer rank = new Integer(count);
      NodeCursor neighbors = node.neighbors();
      // tag is used to mark all nodes that
      // are connected to the current node.
      while (neighbors.ok()) {
        tag.set(neighbors.node(), rank);
        nodeSet.setBool(neighbors.node(), false);
        neighbors.next();
      }
      neighbors = node.neighbors();
      while (neighbors.ok()) {
        Node neighbor = neighbors.node();
        EdgeCursor edges = neighbor.outEdges();
        while (edges.ok()) {
          Edge edge = edges.edge();
          if (tag.getInt(edge.target()) == count) {
            helpList.add(edge);
            nodeSet.setBool(edge.source(), true);
            nodeSet.setBool(edge.target(), true);
          }
          edges.next();
        }
        neighbors.next();
      }
      // if there not enough edges we need to add chord edges
      // such that each pair of neighbors is connected.
      if (helpList.size() < node.degree()-1) {
        Node firstNode = null;
        neighbors = node.neighbors();
        while (neighbors.ok()) {
          Node neighbor = neighbors.node();
          if (tag.getInt(neighbor) == count && 
            nodeSet.getBool(neighbor) == false) {
            if (firstNode == null) {
              firstNode = neighbor;
            } else {
              Edge chord = graph.createEdge(firstNode, neighbor);
              edgeMap.setBool(chord, true);
              helpList.add(chord);
              firstNode = null;
            }
          }
          neighbors.next();
        }
        // if there's only one this one is connected to any 
        // of the neighbors.
        if (firstNode != null) {
          neighbors = node.neighbors();
          while (neighbors.ok()) {
            Node neighbor = neighbors.node();
            if (neighbor != firstNode && 
              neighbor.getEdge(firstNode) == null) {
              Edge chord = graph.createEdge(firstNode, neighbor);
              edgeMap.setBool(chord, true);
              helpList.add(chord);
              break;
            }
            neighbors.next();
          }
        }
        // if there are still nodes missing the node
        // with the fewest edges out of common chord edges
        // is connected with all its edges.
        if (helpList.size() < node.degree()-1) {
          int minDegree = Integer.MAX_VALUE;
          Node minDegreeNode = null;
          neighbors = node.neighbors();
          while (neighbors.ok()) {
            Node neighbor = neighbors.node();
            if (neighbor.degree() < minDegree) {
              minDegreeNode = neighbor;
              minDegree = neighbor.degree();
            }
            neighbors.next();
          }

          neighbors = node.neighbors();
          while (neighbors.ok()) {
            Node neighbor = neighbors.node();
            if (minDegreeNode.getEdge(neighbor) == null &&
              minDegreeNode != neighbor) {
              Edge dummy = graph.createEdge(minDegreeNode, neighbor);
              edgeMap.setBool(dummy, true);
              helpList.add(dummy);
              if (helpList.size() >= node.degree()-1) break;
            }
            neighbors.next();
          }
        }
      }
      // adjust priorities
      NodeCursor nc = node.neighbors();
      while (nc.ok()) {
        ipq.decrementKey(nc.node());
        nc.next();
      }

      // Existing edges were already counted in the keys, so only added chords raise them.
      EdgeCursor ec = helpList.edges();
      while (ec.ok()) {
        Edge edge = ec.edge();
        if (edgeMap.getBool(edge) == true) {
          ipq.incrementKey(edge.source());
          ipq.incrementKey(edge.target());
        }
        ec.next();
      }
      elist.splice(helpList);
      count--;
      // remove current node
      hider.hide(node);
    }
    // all nodes but 3 are removed
    hider.unhideAll();
    ipq.dispose();

    // all new edges must now be removed
    EdgeCursor ec = elist.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      // Every collected edge still visible is hidden, original ones too. Originals are unhidden
      // after the path is read; added chords stay hidden.
      if (edge.getGraph() != null) {
        graph.hide(edge);
      }
      ec.next();
    }

    // the rest is a little path
    EdgeList edges = PathFinder.findLongPath(graph);
    NodeList result = new NodeList();
    // Assumes the path has at least two edges. The start is the end of the first edge not shared
    // with the second: for (a,b),(b,c) the walk gives a, b, c.
    Edge first = (Edge) edges.elementAt(0);
    Edge second = (Edge) edges.elementAt(1);
    Node node1 = null;
    if (first.source() == second.source() || first.source() == second.target()) {
      node1 = first.target();
    } else {
      node1 = first.source();
    }
    result.add(node1);
    ec = edges.edges();
    while (ec.ok()) {
      node1 = ec.edge().opposite(node1);
      result.add(node1);
      ec.next();
    }
    ec = elist.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      if (
        edgeMap.getBool(edge) == false &&
        edge.getGraph() == null
        ) {
        graph.unhide(edge);
      }
      ec.next();
    }
    graph.disposeNodeMap(nodeSet);
    graph.disposeEdgeMap(edgeMap);
    graph.disposeNodeMap(tag);
    placeRemainingNodesOnCycle(result);
    return result;
  }

  void placeRemainingNodesOnCycle(NodeList nodeCycle) {
    // map to store cell for a node on the nodecycle.
    if (nodeCycle.size() >= graph.nodeCount()) return;
    NodeMap toCell = graph.createNodeMap();
    ListCell lc = nodeCycle.firstCell();
    while (lc != null) {
      Node node = (Node) lc.getInfo();
      toCell.set(node, lc);
      lc = lc.succ();
    }

    // Keys count neighbors already on the cycle, ranging from 0 to the cycle size.
    ListIntNodePQ ipq = new ListIntNodePQ(graph,
      new CircleConnectivity(toCell),
      0,
      nodeCycle.size(),
      new CircleConnectivity(toCell)
    );

    while (!ipq.isEmpty()) {
      // The node with the most neighbors on the cycle goes next to its first such neighbor. It
      // goes before that neighbor if it is adjacent to the neighbor's cyclic predecessor,
      // otherwise after it.
      Node node = ipq.popMaxNode();
      NodeCursor nc = node.neighbors();
      // place remaining nodes on circle.
      while (nc.ok()) {
        Node neighbor = nc.node();
        if (toCell.get(neighbor) == null) {
          nc.next();
          continue;
        }
        // add node to cycle
        ListCell cell = (ListCell) toCell.get(neighbor);
        ListCell pred = nodeCycle.cyclicPred(cell);
        Node predNode = (Node) pred.getInfo();

        ListCell help = null;
        if (node.getEdge(predNode) != null) {
          help = nodeCycle.insertBefore(node, cell);
        } else {
          help = nodeCycle.insertAfter(node, cell);
        }
        toCell.set(node, help);
        break;
      }
      // adjust priorities of other remaining nodes
      nc = node.neighbors();
      while (nc.ok()) {
        Node neighbor = nc.node();
        if (toCell.get(neighbor) == null) {
          // One more neighbor is now on the cycle.
          ipq.incrementKey(neighbor);
        }
        nc.next();
      }
    }
    graph.disposeNodeMap(toCell);
    ipq.dispose();
  }

  /**
   * Calculates a priority measure for any node. The priority 
   * is the number of edges of the considered node which 
   * are connected to another node with node cycle.
   */
  class CircleConnectivity extends DataProviderAdapter {
    NodeMap map;

    CircleConnectivity(NodeMap m) {
      this.map = m;
    }

    public int getInt(Object o) {
      int result = 0;
      NodeCursor nc = ((Node) o).neighbors();
      while (nc.ok()) {
        if (map.get(nc.node()) != null) result++;

        nc.next();
      }
      return result;
    }

    public boolean getBool(Object o) {
      return (map.get((Node) o) == null);
    }

  }


}
