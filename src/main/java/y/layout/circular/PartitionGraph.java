package y.layout.circular;

import y.algo.BCC;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/**
 * The partition of a graph into the subgraphs that <b>CircularLayouter</b>
 * places on cycles of their own. A partition is a biconnected component with
 * at least three nodes or a single node. Each partition is a node of this graph
 * (a super node); two super nodes are joined by an edge (a super edge) where the
 * tree of the biconnected components and their articulation nodes joins them.
 * So the super edges form a tree if the graph is connected.
 * <p>
 * The methods are called in the order <code>makePartition</code>,
 * <code>augmentEdges</code>, <code>calcSubEdges</code> and, when the
 * partitions have been laid out, <code>deaugmentEdges</code>.
 * </p>
 *
 * @see CircularLayouter
 */
class PartitionGraph extends DefaultLayoutGraph
{
  /** the graph that is partitioned */
  LayoutGraph graph;

  /** for each node of <code>graph</code>, the super node of its partition */
  NodeMap partition;

  /** for each super node, the NodeList of its partition */
  NodeMap subGraph;

  /** for each super node, the EdgeList of the edges inside its partition */
  NodeMap subEdges;

  /** for each super edge, the EdgeList of the edges between its partitions */
  EdgeMap edgeSet;

  /** marks the super nodes of biconnected components */
  NodeMap isBlock;

  /** the edges added to <code>graph</code> by <code>augmentEdges</code> */
  EdgeList augmentedEdges = new EdgeList();

  /**
   * Creates an empty partition graph for the given graph.
   */
  PartitionGraph(LayoutGraph graph) {
    this.graph = graph;
    // This map lives on the partitioned graph and is disposed only by deaugmentEdges.
    partition = graph.createNodeMap();
    subGraph = createNodeMap();
    subEdges = createNodeMap();
    edgeSet = createEdgeMap();
    isBlock = createNodeMap();
  }

  /**
   * Partitions the graph. Every biconnected component with at least three nodes
   * becomes a partition of the nodes that belong to it alone; every other node
   * (an articulation node or a node on bridges only) is a partition of its own.
   * With <code>CircularLayouter.BCC_COMPACT</code> an articulation node then joins
   * one biconnected component next to it, so that the components touch; with
   * <code>CircularLayouter.BCC_ISOLATED</code> it stays apart.
   */
  void makePartition(byte layoutStyle) {
    YList blocks = new BCC().getBCCs(graph);
    NodeList[] blockNodes = new NodeList[blocks.size()];
    // the number of blocks each node belongs to
    NodeMap blockCount = graph.createNodeMap();
    NodeMap lastBlock = graph.createNodeMap();
    int i = 0;
    for (YCursor yc = blocks.cursor(); yc.ok(); yc.next(), i++) {
      blockNodes[i] = new NodeList();
      for (EdgeCursor ec = ((EdgeList) yc.current()).edges(); ec.ok(); ec.next()) {
        Node[] ends = {ec.edge().source(), ec.edge().target()};
        for (int k = 0; k < 2; k++) {
          // i + 1 is stored so that the default 0 means no block yet. A node is counted once per
          // block, even though it ends many of the block's edges.
          if (lastBlock.getInt(ends[k]) != i + 1) {
            lastBlock.setInt(ends[k], i + 1);
            blockCount.setInt(ends[k], blockCount.getInt(ends[k]) + 1);
            blockNodes[i].add(ends[k]);
          }
        }
      }
    }

    // a super node for each large block, holding the nodes that are in no other block
    Node[] blockNode = new Node[blockNodes.length];
    Node root = null;
    int rootSize = 0;
    for (i = 0; i < blockNodes.length; i++) {
      // Blocks of fewer than three nodes, bridges included, get no super node; their nodes become
      // partitions of their own below.
      if (blockNodes[i].size() >= 3) {
        blockNode[i] = createSuperNode();
        isBlock.setBool(blockNode[i], true);
        for (NodeCursor nc = blockNodes[i].nodes(); nc.ok(); nc.next()) {
          // Nodes in more than one block are articulation nodes. They stay out of the block and
          // get a super node of their own.
          if (blockCount.getInt(nc.node()) == 1)
            addToPartition(nc.node(), blockNode[i]);
        }
        // The root is the largest block; on a tie the first one found is kept.
        if (blockNodes[i].size() > rootSize) {
          root = blockNode[i];
          rootSize = blockNodes[i].size();
        }
      }
    }
    // a super node for each other node
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (partition.get(nc.node()) == null)
        addToPartition(nc.node(), createSuperNode());
    }

    // the tree of the blocks and the other nodes
    for (i = 0; i < blockNodes.length; i++) {
      for (NodeCursor nc = blockNodes[i].nodes(); nc.ok(); nc.next()) {
        Node s = (Node) partition.get(nc.node());
        // A large block is joined to the super node of each articulation node in it. A small block
        // is joined as a star from its first node's super node to the others.
        if (blockNode[i] != null && s != blockNode[i]) {
          createEdge(blockNode[i], s);
        } else if (blockNode[i] == null && nc.node() != blockNodes[i].firstNode()) {
          createEdge((Node) partition.get(blockNodes[i].firstNode()), s);
        }
      }
    }
    graph.disposeNodeMap(blockCount);
    graph.disposeNodeMap(lastBlock);

    // With no large block there is no root, and nothing joins.
    if (layoutStyle == CircularLayouter.BCC_COMPACT && root != null) {
      joinBlocks(root);
    }

    // the edges between the partitions of each super edge
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      // This runs after joinBlocks, which removes and adds super edges. Every super edge gets a
      // list before any edge is sorted in.
      edgeSet.set(ec.edge(), new EdgeList());
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = (Node) partition.get(e.source());
      Node t = (Node) partition.get(e.target());
      // Edges inside one partition have no super edge and go into no set.
      Edge se = (s != t) ? s.getEdge(t) : null;
      if (se != null)
        getEdgeSet(se).add(e);
    }
  }

  /**
   * Lets each articulation node join a block: the block it is reached from when
   * the tree is walked from <code>root</code>, or else the first block reached from it.
   * So each block loses at most one of its nodes and stays connected.
   */
  void joinBlocks(Node root) {
    NodeMap joins = createNodeMap();
    NodeMap reached = createNodeMap();
    NodeList queue = new NodeList(root);
    NodeList joining = new NodeList();
    reached.setBool(root, true);
    while (!queue.isEmpty()) {
      Node s = queue.popNode();
      for (NodeCursor nc = s.neighbors(); nc.ok(); nc.next()) {
        Node t = nc.node();
        if (reached.getBool(t))
          continue;
        reached.setBool(t, true);
        queue.add(t);
        // Walking out from root, a node next to a block joins the block it is reached from. A node
        // that reaches a block joins it only if it has joined no block yet.
        if (isBlock.getBool(s) && !isBlock.getBool(t)) {
          joins.set(t, s);
          joining.add(t);
        } else if (!isBlock.getBool(s) && isBlock.getBool(t) && joins.get(s) == null) {
          joins.set(s, t);
          joining.add(s);
        }
      }
    }
    // contract the super edge between the node and its block
    for (NodeCursor nc = joining.nodes(); nc.ok(); nc.next()) {
      Node s = nc.node();
      Node block = (Node) joins.get(s);
      // A node that is not a block holds a single node, which moves into the block's partition.
      addToPartition(getSubGraph(s).firstNode(), block);
      // The node's other super edges are moved to the block before the node and its edges are
      // removed.
      for (NodeCursor nc2 = s.neighbors(); nc2.ok(); nc2.next()) {
        if (nc2.node() != block)
          createEdge(block, nc2.node());
      }
      removeNode(s);
    }
    disposeNodeMap(joins);
    disposeNodeMap(reached);
  }

  Node createSuperNode() {
    Node s = createNode();
    subGraph.set(s, new NodeList());
    return s;
  }

  void addToPartition(Node v, Node superNode) {
    getSubGraph(superNode).add(v);
    partition.set(v, superNode);
  }

  /**
   * Adds edges to the graph so that the nodes of each partition are connected
   * by edges inside the partition.
   */
  void augmentEdges() {
    NodeMap reached = graph.createNodeMap();
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      Node s = nc.node();
      Node last = null;
      for (NodeCursor nc2 = getSubGraph(s).nodes(); nc2.ok(); nc2.next()) {
        Node v = nc2.node();
        // reached covers all partitions, so each node starts a search only once.
        if (reached.getBool(v))
          continue;
        // v is the first node of another connected piece of the partition
        if (last != null)
          augmentedEdges.add(graph.createEdge(last, v));
        last = v;
        NodeList stack = new NodeList(v);
        reached.setBool(v, true);
        while (!stack.isEmpty()) {
          for (NodeCursor nc3 = stack.popNode().neighbors(); nc3.ok(); nc3.next()) {
            Node w = nc3.node();
            // Only neighbours in the same partition are followed, so one search covers one
            // connected piece of the partition.
            if (partition.get(w) == s && !reached.getBool(w)) {
              reached.setBool(w, true);
              stack.push(w);
            }
          }
        }
      }
    }
    graph.disposeNodeMap(reached);
  }

  /**
   * Removes the edges that <code>augmentEdges</code> added. This is the last
   * call on the graph that is partitioned.
   */
  void deaugmentEdges() {
    while (!augmentedEdges.isEmpty()) {
      // Popping empties the list as each added edge is removed from the graph.
      graph.removeEdge(augmentedEdges.popEdge());
    }
    // After this, partition lookups are no longer possible.
    graph.disposeNodeMap(partition);
  }

  /**
   * Collects the edges inside each partition, the added edges included.
   */
  void calcSubEdges() {
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      subEdges.set(nc.node(), new EdgeList());
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = (Node) partition.get(e.source());
      // The added edges are still in the graph and count here, so this must run after augmentEdges
      // and before deaugmentEdges.
      if (s == partition.get(e.target()))
        getSubEdges(s).add(e);
    }
  }

  /**
   * Returns the nodes of the partition of the super node.
   */
  NodeList getSubGraph(Node superNode) {
    return (NodeList) subGraph.get(superNode);
  }

  /**
   * Returns the edges inside the partition of the super node.
   */
  EdgeList getSubEdges(Node superNode) {
    return (EdgeList) subEdges.get(superNode);
  }

  /**
   * Returns the edges between the partitions that the super edge joins.
   */
  EdgeList getEdgeSet(Edge superEdge) {
    return (EdgeList) edgeSet.get(superEdge);
  }
}
