/*
 * Builds a planar subgraph of the graph held by a PlanarInformation by placing all nodes on a line
 * and splitting the remaining edges into two sets whose members are pairwise nested or disjoint
 * along that line, one set for each side. createPlanarization runs the steps in a fixed order:
 * computeVertexOrder numbers the nodes, computeMaximumIndependentSets picks the two sets by
 * dynamic programming and hides every other edge, the optional augmentST and directAll add links
 * and directions, and createCircularEdgeOrder writes each node's out-edge rotation into the planar
 * information before faces and the outer face are set. The steps pass data through node and edge
 * maps kept in fields; these are created during a run and released by dispose at its end. The
 * getters for hidden edges, source, sink, dummy links and augmentation edges throw until a run has
 * set isValid.
 */
package y.layout.planar;

import java.lang.reflect.Method;
import java.util.Comparator;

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
import y.base.YList;
import y.layout.DefaultEdgeLayout;
import y.layout.DefaultGraphLayout;
import y.layout.DefaultNodeLayout;
import y.util.D;
import y.util.EdgeMapHandler;
import y.util.NodeMapHandler;

public class GT implements InitialPlanarSubgraph
{

  /**
   * When true, augmentST links two consecutive nodes only if the earlier one has no edge to a
   * higher-ordered node or the later one has none to a lower-ordered node; when false, every
   * consecutive pair without a link gets one.
   */
  private boolean optimizeST = true;
  /**
   * Target of a run: it receives reverse edges, the rotation of every node, first incoming and
   * outgoing edges, the faces and the outer face.
   */
  private PlanarInformation planar;

  private Graph graph;

  /**
   * After a run, holds the edges that are in neither set; they are left hidden in the graph.
   */
  private EdgeList hiddenEdges;
  
  /**
   * Edges that directAll turned from undirected into directed; stays null until directAll has run.
   */
  private EdgeList directedEdges;
  

  /**
   * True for edges joining two consecutive nodes of the order; these spine edges are kept out of
   * both set computations.
   */
  private EdgeMap isOrderLink;

  /**
   * Per edge: 0 for undirected, while 1 and 2 mark the two directions; 1 counts the edge as
   * entering its target, as initDirectionErrorPotential shows, and createCircularEdgeOrder gives a
   * reverse edge the other value.
   */
  private EdgeMap isDirected = null;

  /**
   * Per node, the number of incoming directed edges whose other end is not yet ordered;
   * computeVertexOrder may pick a node only while this is 0.
   */
  private NodeMap directionErrorPot;

  /**
   * Per node, the edge to its predecessor in the order, or null; augmentST may fill gaps.
   */
  private NodeMap downwardLink;
  /**
   * Per node, the edge to its successor in the order, or null.
   */
  private NodeMap upwardLink;
  private EdgeList dummyLinks;
  /**
   * Per node, the visible incident edges whose other end has a lower or equal order number,
   * nearest first (see prepareSets).
   */
  private NodeMap downwardEdges;
  /**
   * Per node, the visible incident edges whose other end has a higher order number, nearest first,
   * so the last one reaches farthest.
   */
  private NodeMap upwardEdges;

  /**
   * When true, ties among equally good candidates in computeVertexOrder are broken at random
   * instead of by list position.
   */
  private boolean allowRandomization;

  /**
   * Set only after a run completes, or at the start of a run on a graph without edges.
   */
  private boolean isValid;

  /**
   * Nodes in their computed order; computeMaximumIndependentSets briefly adds virtual end nodes
   * and removes them again.
   */
  private NodeList orderedNodes;

  /**
   * Real nodes get 1 to n in order; during set computation the virtual source has 0 and the
   * virtual sink n + 1.
   */
  private NodeMap orderNumbers;

  /**
   * The two edge sets, one per side of the line of nodes; MIS1 is taken first from all non-spine
   * edges, MIS2 from what is left.
   */
  private EdgeList MIS1;
  private EdgeList MIS2;

  /**
   * Per node, the MIS1 (or MIS2) edges incident to it, or null when there are none;
   * createCircularEdgeOrder reads these.
   */
  private NodeMap MIS1Incidents;
  private NodeMap MIS2Incidents;

  /**
   * The first out-edge recorded for the first ordered node; the face it lies on becomes the outer
   * face.
   */
  private Edge outerFaceDeterminationEdge = null;
  private Node outerFaceDeterminationNode = null;

  /**
   * Enables augmentST during createPlanarization.
   */
  private boolean performST = false;
  /**
   * Edges added by augmentST; null until augmentST has run.
   */
  private EdgeList augmentationEdges;
  /**
   * First and last node of the order, set by computeVertexOrder.
   */
  private Node globalSource = null;
  private Node globalSink = null;

  /**
   * Enables directAll during createPlanarization.
   */
  private boolean directAll = false;

  /**
   * The lists are created once and cleared or replaced on later runs. The default direction map
   * answers 0 for every edge, so all edges count as undirected unless setDirectedEdges supplies
   * another map.
   */
  public GT(boolean allowRandomization)
  {
    orderedNodes = new NodeList();
    hiddenEdges = new EdgeList();
    MIS1 = new EdgeList();
    MIS2 = new EdgeList();
    isValid = false;
    dummyLinks = new EdgeList();

    this.allowRandomization = allowRandomization;

    isDirected = new EdgeMapHandler ()
    {
      public int getInt() {
        return 0;
      }
    };
  }

  /**
   * Computes the subgraph for the graph of the given planar information and stores rotation, faces
   * and outer face there; edges left out stay hidden and are returned by getHiddenEdges.
   */
  public void createPlanarization (PlanarInformation planar)
  {
    this.planar = planar;

    this.graph = planar.getGraph();
    outerFaceDeterminationEdge = null;
    hiddenEdges.clear();
    // without edges there is nothing to hide
    isValid = graph.edgeCount() == 0;

    // An empty graph, or one without edges, leaves isValid true and touches neither faces nor the
    // outer face.
    if (graph.nodeCount() == 0) return;
    if (graph.edgeCount() == 0) return;



    // Every later step reads the order numbers and links set here, so this call must come first.
    computeVertexOrder();


    computeMaximumIndependentSets();

    // Runs after the sets are fixed, so an added edge only takes part as a link between
    // consecutive nodes.
    if (performST)
    {
      augmentST();
    }

    // Must precede createCircularEdgeOrder, which copies each edge's direction onto its reverse.
    if (directAll)
    {
      directAll();
    }

    createCircularEdgeOrder();

    planar.calcFaces();

    // The outer face is the one containing the first out-edge recorded at the first ordered node.
    planar.setOuterFace(planar.faceOf(outerFaceDeterminationEdge));

    isValid = true;


    // Releases the working maps; the lists and nodes used by the getters stay available.
    dispose();
  }

  /**
   * Throws unless a run has completed.
   */
  public EdgeList getHiddenEdges ()
  {
    if (isValid == true)
      return hiddenEdges;
    else throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
  }


  /**
   * Throws unless a run has completed; returns null if augmentST never ran.
   */
  public EdgeList getAugmentationEdges()
  {
    if (isValid == true)
      return augmentationEdges;
    else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  public Node getSource()
  {
    if (isValid == true)
      return globalSource;
    else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  public Node getSink()
  {
    if (isValid == true)
      return globalSink;
    else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  /**
   * Not guarded by isValid; before any run the cursor is empty.
   */
  public NodeCursor getNodeOrdering()
  {
    return orderedNodes.nodes();
  }

  public void setPerfomST(boolean performST)
  {
    this.performST = performST;
  }

  public boolean getPerfomST()
  {
    return performST;
  }

  public void setDirectAll(boolean directAll)
  {
    this.directAll = directAll;
  }

  public boolean getDirectAll()
  {
    return directAll;
  }

  /**
   * Returns null until directAll has run in some call to createPlanarization.
   */
  public EdgeCursor getTempDirectedEdges()
  {
    if (directedEdges !=  null)
      return directedEdges.edges();
    else
    {
      return null;
    }
  }


  public EdgeList getDummyLinks()
  {
    if (isValid == true)
      return dummyLinks;
    else throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
  }

  /**
   * The map must answer getInt with 0, 1 or 2 for every edge and accept setInt, since directAll,
   * augmentST and createCircularEdgeOrder write into it.
   */
  public void setDirectedEdges(EdgeMap isDirected)
  {
    this.isDirected = isDirected;
  }

  /**
   * Orders the nodes greedily: each step picks, among candidates with no pending incoming directed
   * edge, one of lowest current degree, preferring neighbours of the node just placed. Edges of
   * placed nodes are hidden so degrees count only unplaced neighbours, and all are restored at the
   * end.
   */
  private void computeVertexOrder ()
  {
    // Numbering starts at 1 because 0 is reserved for the virtual source in
    // computeMaximumIndependentSets.
    int index = 1;

    NodeList nextNodes = new NodeList();
    NodeList helpNodes = new NodeList();
    // This local list shadows the field; it only records the edges hidden here so they can be
    // restored.
    EdgeList hiddenEdges = new EdgeList();

    NodeList degreeSortedNodes = buildGraphNodeList(graph);

    orderNumbers = graph.createNodeMap();

    downwardLink = graph.createNodeMap();
    upwardLink = graph.createNodeMap();

    isOrderLink = graph.createEdgeMap();

    initDirectionErrorPotential();

    orderedNodes.clear();

    // Ascending degree lets the scan below stop at the lowest degree that yields any candidate.
    degreeSortedNodes.sort (new Comparator()
    {
        public int compare(Object o1, Object o2) {
            Node n1 = (Node) o1;
            Node n2 = (Node) o2;
            if (n1.degree() == n2.degree()) return 0;
            return (n1.degree() < n2.degree()) ? -1 : 1;
        }
    });
    NodeCursor nc = degreeSortedNodes.nodes();
    nc.toFirst();

    Node n = null;
    // collect the candidates of lowest degree without pending incoming directed edges
    int degree = nc.node().degree();
    // Example: degrees 1, 1, 3 where both degree-1 nodes have potential 1; the pass for degree 1
    // adds nothing, degree 2 matches no node, and degree 3 adds the third node.
    while (nc.ok() && nextNodes.isEmpty())
    {
        while (nc.ok() && nc.node().degree() == degree)
        {
            if (directionErrorPot.getInt(nc.node()) == 0)
                nextNodes.add (nc.node());
            nc.next();
        }
        degree++;
    }
    // Thrown when every node still waits for an incoming directed edge; nothing is hidden yet, so
    // no restore is needed.
    if (nextNodes.isEmpty())
        throw new RuntimeException("Graph consists only of directed circles");

    if (allowRandomization) {
        n = randomSelectNode(nextNodes);
    } else {
        n = nextNodes.firstNode();
    }

    // The first placed node fixes where the outer face is later chosen.
    outerFaceDeterminationNode = n;
    orderNumbers.setInt(n, index++);
    orderedNodes.add(n);
    degreeSortedNodes.remove(n);

    // Hiding the edges lowers the degrees of the neighbours, and a directed edge to a neighbour
    // lowers that neighbour's potential.
    EdgeCursor nodeEdges = n.edges();

    nodeEdges.toFirst();
    while (nodeEdges.ok())
    {
        Edge choice = nodeEdges.edge();
        Node opp = choice.opposite(n);

        if (isDirected.getInt(choice) == 1)
        {
            int pot = directionErrorPot.getInt(opp);
            directionErrorPot.setInt (opp, pot-1);
        }
        helpNodes.add(opp);
        hiddenEdges.add(choice);
        graph.hide(choice);
        nodeEdges.next();
    }

    // Each round places one node; the degree order is rebuilt because hiding edges changes
    // degrees.
    while (!degreeSortedNodes.isEmpty())
    {
        nextNodes.clear();

        // prefer neighbours of the previously ordered node
        if (!helpNodes.isEmpty())
        {
            // Neighbours of the node just placed are tried first, lowest current degree first,
            // which tends to make consecutive nodes adjacent.
            helpNodes.sort(new Comparator()
            {
                public int compare(Object o1, Object o2) {
                    Node n1 = (Node) o1;
                    Node n2 = (Node) o2;
                    if (n1.degree() == n2.degree()) return 0;
                    return (n1.degree() < n2.degree()) ? -1 : 1;
                }
            });
            NodeCursor inCursor = helpNodes.nodes();
            inCursor.toFirst();

            degree = inCursor.node().degree();
            while (inCursor.ok() && nextNodes.isEmpty())
            {
                while (inCursor.ok() && inCursor.node().degree() == degree)
                {
                    if (directionErrorPot.getInt(inCursor.node()) == 0)
                        nextNodes.add (inCursor.node());
                    inCursor.next();
                }
                degree++;
            }
        }

        // Falls back to all unplaced nodes when the last node had no unplaced neighbour or none of
        // them is free of pending directed edges.
        if (helpNodes.isEmpty() || nextNodes.isEmpty())
        {
            degreeSortedNodes.sort (new Comparator()
            {
                public int compare(Object o1, Object o2) {
                    Node n1 = (Node) o1;
                    Node n2 = (Node) o2;
                    if (n1.degree() == n2.degree()) return 0;
                    return (n1.degree() < n2.degree()) ? -1 : 1;
                }
            });
            NodeCursor outerCursor = degreeSortedNodes.nodes();
            outerCursor.toFirst();

            int outerDegree = outerCursor.node().degree();
            while (outerCursor.ok() && nextNodes.isEmpty())
            {
                while (outerCursor.ok() && outerCursor.node().degree() == outerDegree)
                {
                    if (directionErrorPot.getInt(outerCursor.node()) == 0)
                        nextNodes.add (outerCursor.node());
                    outerCursor.next();
                }
                outerDegree++;
            }
        }
        // No candidate means a directed cycle among the remaining nodes; the hidden edges are
        // restored first so the graph is left intact.
        if (nextNodes.isEmpty())
        {
            for (EdgeCursor hiddenEdgesCursor = hiddenEdges.edges(); hiddenEdgesCursor.ok(); hiddenEdgesCursor.next())
                graph.unhide(hiddenEdgesCursor.edge());
            throw new RuntimeException("Graph contains a directed circle");
        }



        Node n_;
        if (allowRandomization) {
            n_ = randomSelectNode(nextNodes);
        } else {
            n_ = nextNodes.firstNode();
        }

        orderNumbers.setInt(n_, index++);

        helpNodes.clear();

        EdgeCursor ec = n_.edges();
        for (ec.toFirst(); ec.ok(); ec.next())
        {
          Edge choice = ec.edge();
          Node opp = choice.opposite(n_);

          if (isDirected.getInt(choice) == 1)
          {
              int pot = directionErrorPot.getInt(opp);
              directionErrorPot.setInt (opp, pot-1);
          }

          helpNodes.add(opp);
          hiddenEdges.add(choice);
          graph.hide(choice);
        }
        orderedNodes.add(n_);
        degreeSortedNodes.remove(n_);
    }
      // Restores every edge hidden during ordering.
      for (EdgeCursor hiddenEdgesCursor = hiddenEdges.edges(); hiddenEdgesCursor.ok(); hiddenEdgesCursor.next())
      {
          graph.unhide(hiddenEdgesCursor.edge());
      }


    NodeCursor nodeCursor = orderedNodes.nodes();
    ListCell actualCell;

    // mark the edges connecting consecutive nodes of the order
    for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next())
    {
        Node node = nodeCursor.node();

        actualCell = orderedNodes.findCell(node);

        EdgeCursor edges = node.edges();
        while (edges.ok())
        {
            Edge e = edges.edge();

            // The predecessor test comes first; if several edges join the same consecutive pair,
            // the last one seen is stored as the link.
            if (node != orderedNodes.first() &&
                e.opposite(node) == orderedNodes.predCell(actualCell).getInfo())
            {
                isOrderLink.setBool ( e, true );
                downwardLink.set (node, e);
            }
            else if (node != orderedNodes.last() &&
                     e.opposite(node) == orderedNodes.succCell(actualCell).getInfo())
            {
                isOrderLink.setBool ( e, true );
                upwardLink.set (node, e);
            }
            edges.next();
        }
    }

    // Source and sink are the ends of the order; augmentST relies on the order running from one to
    // the other.
    NodeCursor orderCursor = orderedNodes.nodes();
    orderCursor.toFirst();
    globalSource = orderCursor.node();
    orderCursor.toLast();
    globalSink = orderCursor.node();
  }

  private void computeEdgePartitioning ()
  {
    Node nodeA;

    YList L1 = new EdgeList();

    Graph origNodeGraph = new Graph();

    NodeMap origNodeMap = origNodeGraph.createNodeMap();

    EdgeMap spokeEdges = graph.createEdgeMap();

    EdgeCursor edges = graph.edges();
    for (edges.toFirst(); edges.ok(); edges.next())
    {
        Edge edgeOfNodeB = edges.edge();

        if (isOrderLink.getBool(edgeOfNodeB) == true)
        {
            L1.add(edgeOfNodeB);
            graph.hide(edgeOfNodeB);
        }
        else
        {
            nodeA = origNodeGraph.createNode();
            origNodeMap.set(nodeA, edgeOfNodeB);
            spokeEdges.set(edgeOfNodeB, nodeA);
        }
    }

    graph.edges();
    graph.disposeEdgeMap(spokeEdges);
  }

    /**
     * Places a virtual source before and a virtual sink after all nodes, joined by an edge
     * spanning the whole order, so the set computed for that edge is the best set over the graph.
     * It runs the set computation twice, the second time with the first set hidden, then keeps
     * only the spine and the two sets visible.
     */
    private void computeMaximumIndependentSets()
    {
        Node source = graph.createNode();
        Node target = graph.createNode();
        // With n real nodes s is n - 1, so the virtual sink gets order n + 1.
        int s = orderedNodes.size() - 1;

        EdgeList hiddenFirstEdges = new EdgeList();

        upwardEdges = graph.createNodeMap();
        downwardEdges = graph.createNodeMap();

        MIS1Incidents = graph.createNodeMap();
        MIS2Incidents = graph.createNodeMap();

        // the set collected for this edge between the virtual source and sink is the maximum one
        Edge softLink = graph.createEdge(source, target);

        EdgeMap sets = graph.createEdgeMap();
        EdgeMap weights = graph.createEdgeMap();

        // After these insertions array position k holds the node with order number k, which
        // computeMaxIndSet uses to index nodes.
        orderedNodes.addFirst(source);
        orderNumbers.setInt(source, 0);
        orderedNodes.addLast(target);
        orderNumbers.setInt(target, s + 2);

        Object[] nodes = orderedNodes.toArray();

        // The field is refilled at the end with the edges that fit in neither set.
        hiddenEdges.clear();

        EdgeCursor edgeGraphCursor = graph.edges();
        for (edgeGraphCursor.toFirst(); edgeGraphCursor.ok(); edgeGraphCursor.next())
        {
            Edge e = edgeGraphCursor.edge();

            // Spine edges lie on the line itself and never cross, so they are hidden from both set
            // computations and restored at the end.
            if (isOrderLink.getBool(e) == true)
            {
                hiddenFirstEdges.add(e);
                graph.hide(e);
            }
            else
            {
                sets.set (e, new EdgeList());
                weights.setDouble (e, 0.0);
            }
        }


        // Rebuilds the per-node up and down lists from the edges now visible.
        prepareSets();

        // Nodes are handled from higher to lower order so that the set of every edge starting
        // above a is final before a uses it. The node with order n is skipped: its only possible
        // higher neighbour is the virtual sink, which is joined only to the virtual source.
        for (int ai = s; ai >= 0; --ai)
        {
            Node a = (Node) nodes[ai];
            if (((EdgeList) upwardEdges.get (a)).isEmpty() == false)
            {
                computeMaxIndSet ( a, nodes, sets, weights );
            }
        }
        // The spanning edge's set is the result; the spanning edge itself is removed from it.
        MIS1 = (EdgeList) sets.get(softLink);
        MIS1.remove(softLink);

        // Records each chosen edge at both ends for the rotation step, and hides it so the second
        // pass cannot pick it again.
        EdgeCursor MIS1Cursor = MIS1.edges();
        for (MIS1Cursor.toFirst(); MIS1Cursor.ok();
                MIS1Cursor.next())
        {
            Edge e = MIS1Cursor.edge();

            Node src = e.source();
            Node tar = e.target();
            YList inc = null;
            inc = (EdgeList) MIS1Incidents.get(src);
            if (inc == null) {
                inc = new EdgeList();
                inc.add(e);
                MIS1Incidents.set(src, inc);
            } else
                ((EdgeList) MIS1Incidents.get(src)).add(e);

            inc = (EdgeList) MIS1Incidents.get(tar);
            if (inc == null) {
                inc = new EdgeList();
                inc.add(e);
                MIS1Incidents.set(tar, inc);
            } else
                ((EdgeList) MIS1Incidents.get(tar)).add(e);

            hiddenFirstEdges.add(e);
            graph.hide(e);
        }

        // Only edges still visible (not spine, not MIS1) get fresh sets for the second pass.
        edgeGraphCursor = graph.edges();
        for (edgeGraphCursor.toFirst(); edgeGraphCursor.ok(); edgeGraphCursor.next())
        {
            Edge e = edgeGraphCursor.edge();
            sets.set (e, new EdgeList());
            weights.setDouble (e, 0.0);
        }

        // The up and down lists must be rebuilt because the MIS1 edges are now hidden.
        prepareSets ();

        for (int ai = s; ai >= 0; --ai)
        {
            Node a = (Node) nodes[ai];
            if (((EdgeList) upwardEdges.get (a)).isEmpty() == false)
            {
                computeMaxIndSet (a, nodes, sets, weights);
            }

        }
        MIS2 = (EdgeList) sets.get(softLink);
        MIS2.remove(softLink);

        EdgeCursor MIS2Cursor = MIS2.edges();
        for (MIS2Cursor.toFirst(); MIS2Cursor.ok();
                MIS2Cursor.next())
        {
            Edge e = MIS2Cursor.edge();

            Node src = e.source();
            Node tar = e.target();
            YList inc = null;
            inc = (EdgeList) MIS2Incidents.get(src);
            if (inc == null) {
                inc = new EdgeList();
                inc.add(e);
                MIS2Incidents.set(src, inc);
            } else
                ((EdgeList) MIS2Incidents.get(src)).add(e);

            inc = (EdgeList) MIS2Incidents.get(tar);
            if (inc == null) {
                inc = new EdgeList();
                inc.add(e);
                MIS2Incidents.set(tar, inc);
            } else
                ((EdgeList) MIS2Incidents.get(tar)).add(e);

            hiddenFirstEdges.add(e);
            graph.hide(e);
        }

        // Removing the virtual nodes also removes the spanning edge.
        orderedNodes.remove(source);
        orderedNodes.remove(target);
        graph.removeNode(source);
        graph.removeNode(target);

        // edges in neither set stay hidden
        for (EdgeCursor hiddenEdgesCursor = graph.edges(); hiddenEdgesCursor.ok(); hiddenEdgesCursor.next())
        {
            hiddenEdges.add(hiddenEdgesCursor.edge());
            graph.hide(hiddenEdgesCursor.edge());
        }

        // Brings back spine and set edges; only the leftover edges stay hidden.
        for (EdgeCursor hiddenFirstEdgesCursor = hiddenFirstEdges.edges(); hiddenFirstEdgesCursor.ok(); hiddenFirstEdgesCursor.next())
        {
            graph.unhide(hiddenFirstEdgesCursor.edge());
        }


        graph.disposeEdgeMap(sets);
        graph.disposeEdgeMap(weights);
    }


    /**
     * Computes, for each edge from a to a higher node j, the heaviest set of pairwise nested or
     * disjoint edges inside [a, j] including that edge, and stores it in sets and weights. A sweep
     * over nodes in [a, k] keeps maxWeight, the best weight found between a and the current node.
     * Example with undirected edges e2 = (2,3) and e1 = (1,4): e2 is handled first with weight 1;
     * at a = 1, node 2 offers e2 as 0 + 1, node 3 raises maxWeight to 1, and node 4 gives e1 the
     * set {e2, e1} with weight 2.
     */
    private void computeMaxIndSet( Node a, Object[] nodes, EdgeMap sets, EdgeMap weights )
    {
        EdgeList maxMIS = new EdgeList();
        NodeList nodeList = new NodeList();

        // k is the farthest upper neighbour of a, since the up list is sorted nearest first.
        int k = orderNumbers.getInt(((Edge)((EdgeList)upwardEdges.get(a)).last()).opposite(a));
        int i = orderNumbers.getInt(a);

        // weight of a directed edge
        final double directedWeight = 2.0;

        // For an edge ending at some node, the set and weight gained by choosing it: the best
        // result reached at its lower end plus its own nested set.
        EdgeMap tempSets = graph.createEdgeMap();
        EdgeMap tempWeights = graph.createEdgeMap();
        double maxWeight = 0.0;

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            Edge e = ec.edge();
            tempSets.set(e, new EdgeList());
            tempWeights.setDouble(e, 0.0);
        }

        // Gathers the nodes in [i, k] that have a neighbour in the same range; a is among them, as
        // it has an edge up to k.
        for (int j = i; j <= k; j++)
        {
            Node m = (Node) nodes[j];

            for (EdgeCursor ec = m.edges(); ec.ok(); ec.next())
            {
                int index = orderNumbers.getInt(ec.edge().opposite(m));
                if ((index <= k) && (index >= i) &&
                    (nodeList.findCell(ec.edge().opposite(m)) == null)) nodeList.add(ec.edge().opposite(m));
            }
        }

        // Ascending order makes the sweep go from a towards k, so values left at a node are ready
        // when a higher node reads them.
        nodeList.sort(new Comparator()
        {
            public int compare (Object o1, Object o2)
            {
                return orderNumbers.getInt ( (Node) o1) - orderNumbers.getInt ( (Node) o2);
            }
        });

        EdgeList edges = new EdgeList();

        for (NodeCursor nc = nodeList.nodes(); nc.ok();
             nc.next())
        {
            Node j = nc.node();

            EdgeList cEdges = new EdgeList();
            double cwEdge = 0;

            // Down edges come nearest first, so the loop covers only edges ending strictly above a
            // and stops at the first one reaching a or lower.
            EdgeCursor edgec = ((EdgeList) downwardEdges.get(j)).edges();
            for (edgec.toFirst(); edgec.ok() && orderNumbers.getInt(edgec.edge().opposite(j)) > i; edgec.next())
            {
                Edge e = edgec.edge();

                if (cwEdge < tempWeights.getDouble(e))
                {
                    cEdges = (EdgeList) tempSets.get(e);

                    cwEdge = tempWeights.getDouble(e);
                }
            }

            // maxWeight only grows, so it always holds the best weight over the nodes swept so
            // far.
            if (cwEdge > maxWeight)
            {
                edges = cEdges;
                maxWeight = cwEdge;
            }

            // the cursor continues at the first downward edge not above a
            if (edgec.ok() && orderNumbers.getInt(edgec.edge().opposite(j)) == i)
            {
                Edge e = edgec.edge();
                EdgeList merge = new EdgeList();

                // The new set for the edge (a, j) is the best set inside (a, j) plus the edge
                // itself.
                for (edgec = edges.edges(); edgec.ok();
                    edgec.next())
                    merge.add(edgec.edge());
                merge.add( e );

                edges.add(e);

                // Directed edges of value 1 weigh 2, so the sets prefer keeping them visible.
                if (isDirected.getInt(e) == 1)
                    maxWeight = maxWeight + 1 * directedWeight;
                else
                    maxWeight = maxWeight + 1;

                sets.set(e, merge);
                weights.setDouble(e, maxWeight);

            }

            // An upper neighbour l up to k can later reach maxWeight plus the set of this edge,
            // which was completed before because j is higher than a.
            edgec = ((EdgeList) upwardEdges.get(j)).edges();
            for (edgec.toFirst(); edgec.ok() && orderNumbers.getInt(edgec.edge().opposite(j)) <= k; edgec.next())
            {
                Edge e = edgec.edge();

                // The first node is a itself; its own edges are finished at their upper ends by
                // the branch above.
                if (j != nodeList.firstNode())
                {
                    EdgeCursor c0 = edges.edges();
                    c0.toFirst();
                    EdgeCursor c1 = ((EdgeList) sets.get (e)).edges();
                    c1.toFirst();

                    EdgeList t = new EdgeList();

                    while (c0.ok())
                    {
                        t .add(c0.edge());
                        c0.next();
                    }
                    while (c1.ok())
                    {
                        t .add(c1.edge());
                            c1.next();
                    }

                    tempSets.set (e, t);
                    tempWeights.setDouble (e, maxWeight + weights.getDouble (e));

                }

            }

        }

        graph.disposeEdgeMap(tempSets);
        graph.disposeEdgeMap(tempWeights);
    }

    /**
     * For every visible node, splits its visible edges into an up list (other end ordered higher)
     * and a down list (other end ordered lower or equal) and sorts both by distance in the order,
     * nearest first.
     */
    private void prepareSets()
    {
        for (NodeCursor nc = graph.nodes(); nc.ok();
             nc.next())
        {
            YList up, down;
            final Node currentNode = nc.node();

            up = new EdgeList();
            down = new EdgeList();

            for (EdgeCursor ec = currentNode.edges(); ec.ok();
                 ec.next())
            {
                Edge e = ec.edge();
                // An edge whose ends have equal order numbers goes to the down list.
                if (orderNumbers.getInt(currentNode) < orderNumbers.getInt(e.opposite(currentNode)))
                    up.add(e);
                else
                    down.add(e);
            }

            up.sort (new Comparator() {
                public int compare (Object o1, Object o2)
                {
                    Edge t1 = (Edge) o1;
                    Edge t2 = (Edge) o2;
                    int node = orderNumbers.getInt(currentNode);
                    int v1 = orderNumbers.getInt(t1.opposite(currentNode)) - node;
                    int v2 = orderNumbers.getInt(t2.opposite(currentNode)) - node;
                    if (v1 < v2) return -1;
                    if (v1 > v2) return 1;
                    return 0;
                }
            });

            down.sort (new Comparator() {
                public int compare (Object o1, Object o2)
                {
                    Edge t1 = (Edge) o1;
                    Edge t2 = (Edge) o2;
                    int node = orderNumbers.getInt(currentNode);
                    int v1 = node - orderNumbers.getInt(t1.opposite(currentNode));
                    int v2 = node - orderNumbers.getInt(t2.opposite(currentNode));
                    if (v1 < v2) return -1;
                    if (v1 > v2) return 1;
                    return 0;
                }
            });

            upwardEdges.set (currentNode, up);
            downwardEdges.set (currentNode, down);
        }
    }

    /**
     * Gives every edge a reverse whose direction value is mirrored, then sets each node's out-edge
     * rotation: down link, MIS1 edges, up link, MIS2 edges. It also records at each node its first
     * incoming and first outgoing directed edge, and picks the outer face edge at the first
     * ordered node.
     */
    private void createCircularEdgeOrder ()
    {
        EdgeCursor ec = graph.edges();
        NodeCursor nodecursor = graph.nodes();

        YList MIS1Help = new EdgeList();
        YList MIS2Help = new EdgeList();

        for (ec.toLast();ec.ok(); ec.prev())
        {
            Edge edge = ec.edge();
            Edge reverse = planar.createReverse(edge);
            int direction = isDirected.getInt(edge);

            // A value of 1 becomes 2 and 2 becomes 1, so the reverse describes the same direction
            // seen from its own source; 0 stays 0.
            switch (direction) {

                case 2: {
                    isDirected.setInt (reverse, 1);
                    MIS1Help.add(reverse);
                    break;
                }

                case 1: {
                    isDirected.setInt (reverse, 2);
                    MIS2Help.add(reverse);
                    break;
                }

                case 0: {
                    isDirected.setInt (reverse, 0);
                    break;
                }
            }
        }

        // For each node, order collects one out-edge per incident visible edge: the edge itself if
        // the node is its source, otherwise its reverse.
        for (;nodecursor.ok(); nodecursor.next())
        {
            YList order = new EdgeList();
            Node v = nodecursor.node();
            Edge xe = null;
            Edge xt = null;
            int used = 0;
            EdgeList antiparallelDirectedEdges;

            // The link to the predecessor starts the rotation.
            Edge d = (Edge) downwardLink.get(v);

            if (d != null)
            {
                if (d.source() == v)
                {
                    order.add(d);
                }
                else
                    order.add(planar.getReverse(d));

                if (isDirected.getInt(d) == 1)
                    xe = d;
            }

            // MIS1 edges are ordered with lower neighbours first, nearest first, then higher
            // neighbours, farthest first; e.g. at order 5 with neighbours 3, 4, 7, 9 the sequence
            // is 4, 3, 9, 7.
            antiparallelDirectedEdges = MIS1Incidents.get(v) == null ? null : (EdgeList) MIS1Incidents.get(v);

            if (antiparallelDirectedEdges != null)
            {
                antiparallelDirectedEdges.sort (new Comparator () {
                    public int compare (Object left, Object right)
                    {
                        Edge l = (Edge) left;
                        Edge r = (Edge) right;
                        Node y = v;
                        int ordernumv = orderNumbers.getInt(y);
                        int orderlVertic = orderNumbers.getInt(l.opposite(y)) - ordernumv;
                        int orderrVertic = orderNumbers.getInt(r.opposite(y)) - ordernumv;

                        if (((orderlVertic > 0) && (orderrVertic > 0)) ||
                                ((orderlVertic < 0) && (orderrVertic < 0)))
                        {
                            if (orderlVertic > orderrVertic) return -1;
                            if (orderlVertic < orderrVertic) return 1;
                            else return 0;
                        }
                        else
                        {
                            if (orderlVertic > orderrVertic) return 1;
                            if (orderlVertic < orderrVertic) return -1;
                            else return 0;
                        }
                    }
                });
            }

            EdgeCursor el = antiparallelDirectedEdges == null ? null : antiparallelDirectedEdges.edges();

            if (el != null)
                el.toFirst();
            while ((el != null) && el.ok())
            {
                Edge e = el.edge();

                if (e.source() == v)
                {
                    order.add(e);
                }
                else
                    order.add(planar.getReverse(e));

                // Only the first out-edge recorded at the first ordered node is kept, since the
                // field is set just once.
                if (v == outerFaceDeterminationNode && outerFaceDeterminationEdge == null)
                    outerFaceDeterminationEdge = (Edge)order.last();

                if (isDirected.getInt(e) == 1)
                {
                    if (v == e.target() && xe == null)
                        xe = e;

                    if (v == e.source() && xt == null)
                        xt = e;
                }
                el.next();
            }

            // The link to the successor sits between the two sets; the first-outgoing check looks
            // at which way the edge runs from v.
            Edge u = (Edge) upwardLink.get(v);

            if (u != null)
            {
                if (u.source() == v)
                {
                    order.add(u);

                    if (isDirected.getInt(u) == 1 && xt == null)
                        xt = u;
                }
                else
                {
                    order.add(planar.getReverse(u));

                    if (isDirected.getInt(u) == 2 && xt == null)
                        xt = planar.getReverse(u);
                }
                if (v == outerFaceDeterminationNode && outerFaceDeterminationEdge == null)
                    outerFaceDeterminationEdge = (Edge)order.last();
            }

            // MIS2 edges mirror the MIS1 order: higher neighbours first, nearest first, then lower
            // neighbours, farthest first; at order 5 with neighbours 3, 4, 7, 9 this gives 7, 9,
            // 3, 4.
            antiparallelDirectedEdges = MIS2Incidents.get(v) == null ? null : (EdgeList) MIS2Incidents.get(v);
            if (antiparallelDirectedEdges != null)
            {
                antiparallelDirectedEdges.sort(new Comparator()
                {
                    public int compare (Object left, Object right)
                    {
                        Edge l = (Edge) left;
                        Edge r = (Edge) right;
                        Node y = v;

                        int ordernumv = orderNumbers.getInt(y);

                        int orderlVertic = orderNumbers.getInt(l.opposite(y)) - ordernumv;
                        int orderrVertic = orderNumbers.getInt(r.opposite(y)) - ordernumv;

                        if (((orderlVertic > 0) && (orderrVertic > 0)) ||
                                ((orderlVertic < 0) && (orderrVertic < 0)))
                        {
                            if (orderlVertic > orderrVertic) return 1;
                            if (orderlVertic < orderrVertic) return -1;
                            else return 0;
                        }
                        else
                        {
                            if (orderlVertic > orderrVertic) return -1;
                            if (orderlVertic < orderrVertic) return 1;
                            else return 0;
                        }
                    }

                }) ;
            }

            el = antiparallelDirectedEdges == null ? null : antiparallelDirectedEdges.edges();

            while ((el != null) && el.ok())
            {
                Edge e = el.edge();

                if (e.source() == v)
                    order.add(e);
                else
                    order.add(planar.getReverse(e));

                if (v == outerFaceDeterminationNode && outerFaceDeterminationEdge == null)
                    outerFaceDeterminationEdge = (Edge)order.last();

                // The first incoming MIS2 edge replaces any earlier choice of xe; used makes sure
                // only the first such edge counts.
                if (isDirected.getInt(e) == 1)
                {
                    if (xt == null && v == e.source())
                        xt = e;

                    if (v == e.target() && used == 0)
                    {
                        xe = e;
                        used = 1;
                    }
                }

                el.next();
            }

            // The first incoming edge is passed as the reverse of xe.
            if (xe != null)
                planar.setFirstIncoming(v, planar.getReverse(xe));
            else
                planar.setFirstIncoming(v, null);

            planar.setFirstOutgoing(v, xt);

            // The rotation is applied by sorting v's out-edges by their position in order.
            v.sortOutEdges(new Comparator()
            {
                public int compare (Object left, Object right) {
                    Edge l = (Edge) left;
                    Edge r = (Edge) right;
                    int lO = order.indexOf(l);
                    int rO = order.indexOf(r);
                    return lO - rO;
                }
            });
        }
    }


  /**
   * Adds a directed edge between consecutive nodes that have no link, so the order can run from
   * the global source to the global sink. Example: edge A-B and a lone node C in the order A, B,
   * C; B has no higher neighbour, so it counts as a sink, C has no link down, and an edge from B
   * to C is added.
   */
  private void augmentST()
  {
    augmentationEdges = new EdgeList();

    // Arrays are indexed by node index, which must lie between 0 and the node count minus 1.
    boolean[] sources = new boolean[graph.nodeCount()];
    boolean[] sinks = new boolean[graph.nodeCount()];

    for (int i=0;i<graph.nodeCount();i++)
    {
      sources[i] = true;
      sinks[i] = true;
    }

    // Each visible edge is seen as running from its lower-ordered end to its higher one; its upper
    // end is then no source and its lower end no sink. Hidden edges are not counted.
    if (optimizeST)
    {
      for (EdgeCursor ec = graph.edges();ec.ok();ec.next())
      {
        Edge e = ec.edge();
        if (orderNumbers.getInt(e.source()) < orderNumbers.getInt(e.target()))
        {
          sources[e.target().index()] = false;
          sinks[e.source().index()] = false;
        }
        else
        {
          sources[e.source().index()] = false;
          sinks[e.target().index()] = false;
        }
      }
    }

    // curr is the earlier and prev the later node of each consecutive pair.
    Node prev,curr;
    NodeCursor nc = orderedNodes.nodes();
    prev = nc.node();

    for (nc.next();nc.ok();nc.next())
    {
      curr = prev;
      prev = nc.node();

      // A missing down link means no spine edge joins the pair.
      if (downwardLink.get(prev) == null && 
        ((sinks[curr.index()]) || (sources[prev.index()])))
      {
        // The new edge is registered as both links, so createCircularEdgeOrder places it like a
        // spine edge.
        Edge e = graph.createEdge(curr,prev);
        planar.markAsOriginalEdge(e);
        downwardLink.set(prev,e);
        upwardLink.set(curr,e);
        isDirected.setInt(e,1);
        augmentationEdges.add(e);
      }
    }
  }

  /**
   * Turns every undirected edge into one pointing from its lower-ordered end to its higher one: 1
   * when its source is ordered lower, else 2.
   */
  private void directAll()
  {
    directedEdges = new EdgeList();
    EdgeCursor ec = graph.edges();
    while (ec.ok())
    {
      Edge e = ec.edge();
      if (isDirected.getInt(e) == 0)
      {
        directedEdges.add(e);
        if (orderNumbers.getInt(e.source()) < orderNumbers.getInt(e.target()))
        {
          isDirected.setInt(e,1);
        }
        else
          isDirected.setInt(e,2);
      }
      ec.next();
    }
  }

  /**
   * Counts for each node its incoming directed edges, those marked 1, at their targets;
   * computeVertexOrder lowers the count as neighbours are placed.
   */
  private void initDirectionErrorPotential ()
  {
    NodeCursor nodeCursor = graph.nodes();
    EdgeCursor edgeCursor = graph.edges();

    directionErrorPot = graph.createNodeMap();

    for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next())
        directionErrorPot.setInt(nodeCursor.node(), 0);

    for (edgeCursor.toFirst(); edgeCursor.ok(); edgeCursor.next()) {
        Edge choice = edgeCursor.edge();
        if (isDirected.getInt(choice) == 1) {
            int pot = directionErrorPot.getInt(choice.target());
            directionErrorPot.setInt(choice.target(), pot + 1);
        }
    }
  }

  /**
   * Picks an index uniformly in [0, size - 1]; e.g. size 3 and a random value of 0.7 give
   * floor(2.1) = 2.
   */
  private Node randomSelectNode(NodeList list) {

    if (list.size() == 0) throw new RuntimeException("Given an empty list!");

            double d = Math.floor(Math.random() * ((double) list.size()));

            Double f = new Double(d);

            return (Node) list.elementAt(f.intValue());
  }

  private NodeList buildGraphNodeList (Graph g)
  {
    NodeCursor nc = g.nodes();
    NodeList temp = new NodeList();
    for (; nc.ok(); nc.next())
      temp.add(nc.node());

    return temp;
  }

  /**
   * Throws if a node other than the first of the order has no incoming edge, or one other than the
   * last has no outgoing edge; a single-node graph passes.
   */
  public void checkSTPostcondition()
  {
    final int count = graph.nodeCount();
    NodeCursor nc = graph.nodes();
    int sourceOrder = 1;
    int sinkOrder   = count;

    if (nc.size() == 1) return;

    for (; nc.ok(); nc.next())
    {
      Node current = nc.node();

      if (orderNumbers.getInt(current) != sourceOrder &&
          current.inDegree() == 0)
        throw new RuntimeException("Node "+current+" is an invalid source!");
      if (orderNumbers.getInt(current) != sinkOrder &&
          current.outDegree() == 0)
        throw new RuntimeException("Node "+current+" is an invalid sink!");
	}
  }

  /**
   * Releases the maps created during a run; the lists and the two end nodes are kept.
   */
  public void dispose()
  {
    graph.disposeNodeMap(MIS1Incidents);
    graph.disposeNodeMap(MIS2Incidents);

    graph.disposeNodeMap(orderNumbers);

    graph.disposeNodeMap(downwardLink);
    graph.disposeNodeMap(upwardLink);
    graph.disposeNodeMap(upwardEdges);
    graph.disposeNodeMap(downwardEdges);

    graph.disposeNodeMap(directionErrorPot);
    graph.disposeEdgeMap(isOrderLink);
  }




  private void showVertexOrder()
  {
    final NodeCursor nodes = graph.nodes();

    D.bug(0,"VERTEX ORDER");

    for (; nodes.ok(); nodes.next())
    {
      final Node node = nodes.node();
      D.bug(0,"Node: "+node+" index: "+orderNumbers.getInt(node));
    }
  }

  private void showEdgePartitionResult()
  {
    D.bug(0,"EDGE PARTITION RESULT");
    D.bug(0,"SET ONE");
    for (EdgeCursor ec = MIS1.edges();ec.ok();ec.next())
    {
      D.bug(0," edge: "+ec.edge());
    }
    D.bug(0,"SET TWO");
    for (EdgeCursor ec = MIS2.edges();ec.ok();ec.next())
    {
      D.bug(0," edge: "+ec.edge());
    }
    D.bug(0,"HIDDEN EDGES");
    for (EdgeCursor ec = hiddenEdges.edges();ec.ok();ec.next())
    {
      D.bug(0," edge: "+ec.edge());
    }
  }

  private void showGraphicDebug()
  {
    DefaultGraphLayout dgl = new DefaultGraphLayout();
    final NodeCursor nc = graph.nodes();
    final NodeMapHandler labels =
          new NodeMapHandler() {
        public Object get(Object node) {
          return node.toString();
        }
      };
    for (; nc.ok(); nc.next())
    {
      Node node = nc.node();
      DefaultNodeLayout nl = new DefaultNodeLayout();
      nl.setSize(20,20);
      nl.setLocation(orderNumbers.getInt(node)*40, 0);
      dgl.setNodeLayout(node,nl);
    }
    for (EdgeCursor ec = MIS1.edges();ec.ok();ec.next())
    {
      DefaultEdgeLayout el = new DefaultEdgeLayout();
      int d = orderNumbers.getInt(ec.edge().target())-
             orderNumbers.getInt(ec.edge().source());
      el.addPoint(orderNumbers.getInt(ec.edge().source())*40+10+d*20,-d*20);
      dgl.setEdgeLayout(ec.edge(),el);
    }
    for (EdgeCursor ec = MIS2.edges();ec.ok();ec.next())
    {
      DefaultEdgeLayout el = new DefaultEdgeLayout();
      int d = orderNumbers.getInt(ec.edge().target())-
             orderNumbers.getInt(ec.edge().source());
      el.addPoint(orderNumbers.getInt(ec.edge().source())*40+10+d*20,d*20);
      dgl.setEdgeLayout(ec.edge(),el);
    }
    try
    {
      final Class clazz = Class.forName("yed.app.LayoutGraphViewer");
      final Class creatorClazz = Class.forName("y.base.Graph");
      final Class layoutClazz = Class.forName("y.layout.GraphLayout");
      final Method creatorMethod =
          clazz.getMethod("createFrame",new Class[] {creatorClazz,layoutClazz});
      creatorMethod.invoke(null,new Object[] {graph,dgl});
    }
    catch (Exception cnfe)
    {
      cnfe.printStackTrace(System.out);
    }
  }

  private void showIncidentEdges()
  {
    D.bug(0,"INCIDENT EDGES");
    for (NodeCursor nc = graph.nodes();nc.ok();nc.next())
    {
      Node actual = nc.node();
      D.bug(0," Node: "+actual+" ->: "+upwardLink.get(actual));
      D.bug(0," Node: "+actual+" <-: "+downwardLink.get(actual));
      EdgeList edges = (EdgeList)MIS1Incidents.get(actual);
      if (edges != null)
      {
        for (EdgeCursor ec = edges.edges();ec.ok();ec.next())
        {
          D.bug(0,"  MIS1: Node: "+actual+" Edge: "+ec.edge());
        }
      }
      edges = (EdgeList)MIS2Incidents.get(actual);
      if (edges != null)
      {
        for (EdgeCursor ec = edges.edges();ec.ok();ec.next())
        {
          D.bug(0,"  MIS2: Node: "+actual+" Edge: "+ec.edge());
        }
      }
    }
  }

  private void showCircularEdgeOrder()
  {
    D.bug(0,"CIRCULAR OUTEDGE ORDER");
    for (NodeCursor nc = graph.nodes();nc.ok();nc.next())
    {
      D.bug(0,"Node: "+nc.node());
      for (EdgeCursor ec = nc.node().edges();ec.ok();ec.next())
      {
        D.bug(0,"  edge: "+ec.edge());
      }
    }
  }

  private void showFaces()
  {
    D.bug(0,"SHOWING FACES");
    for (FaceCursor fc = planar.faces();fc.ok();fc.next())
    {
      D.bug(0,"Face: "+fc.face());
    }
  }

  private void showEdgeDirections()
  {
    D.bug(0,"*** SHOWING EDGE DIRECTIONS ***");
    for( EdgeCursor ec = planar.getGraph().edges(); ec.ok(); ec.next() ) {
	    Edge edge = ec.edge();
	    D.bug( 0, " Edge: "+ec.edge()+" direction: "+isDirected.getInt(edge) );
    }
  }
}
