package y.layout;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * This layout stage wraps a core layouter instance and allows the layout 
 * only of selected graph elements. The
 * elements to layout are specified by a selection data provider (element
 * is selected, if the provider returns a <code>true</code> value for it)
 * that is registered with the
 * graph using the {@link SubgraphLayouter#SELECTED_NODES SELECTED_NODES}
 * data provider key prior to the
 * layout call.
 * All unselected nodes and all edges with an unselected end node are hidden
 * while the core layout algorithm runs, so their layout stays unmodified.
 * If no selection data provider is registered, the whole graph is passed
 * to the core layouter.
 */
public class SubgraphLayouter extends AbstractLayoutStage {
  /**
   * Hidden elements are kept here until unhideNonSelection restores them.
   */
  EdgeList hiddenEdges;
  NodeList hiddenNodes;
    
  /**
   * Instantiates a subgraph layouter with an underlying core layout algorithm.
   * This layouter will only apply the core layout algorithm to selected elements.
   * The selection information is obtained from a data provider that is registered
   * with the graph using the <code>Layouter.SELECTED_NODES</code> key.
   */
  public SubgraphLayouter(Layouter coreLayouter) {
    this();
    setCoreLayouter(coreLayouter);
  }

  /**
   * Instantiates a subgraph layouter without an underlying core layout algorithm.
   * This layouter will only apply the core layout algorithm to selected elements.
   * The selection information is obtained from a data provider that is registered
   * with the graph using the <code>Layouter.SELECTED_NODES</code> key.
   */
  public SubgraphLayouter() {
    this.hiddenEdges = new EdgeList();
    this.hiddenNodes = new NodeList();
  }

  /**
   * This implementation will first hide all unselected graph elements before the
   * core layouter (if installed) is applied to the layout graph.
   */
  public void doLayout(LayoutGraph graph) {
    // Without a core layouter nothing is hidden or moved.
    if (this.getCoreLayouter() != null) {
      hideNonSelection(graph);
      doLayoutCore(graph);
      unhideNonSelection(graph);
    }
  }

  public boolean canLayout(LayoutGraph graph) {
    if (this.getCoreLayouter() != null) {
      hideNonSelection(graph);
      // The core layouter is asked directly about the reduced graph, the same one doLayout would
      // hand it.
      boolean result = this.getCoreLayouter().canLayout(graph);
      unhideNonSelection(graph);
      return result;
    } else {
      return true;
    }
  }

  /** 
   * This method hides all edges with an unselected end node and all
   * unselected nodes from the underlying layout graph. Nothing is hidden
   * if no selection data provider is registered.
   * @see y.layout.SubgraphLayouter#unhideNonSelection(y.base.Graph)
   */
  private void hideNonSelection(Graph graph) {
    DataProvider selection = graph.getDataProvider(Layouter.SELECTED_NODES);
    if (selection == null) {
      return;
    }
    // Edges with an unselected end are hidden and recorded before any node. Hiding a node also
    // takes its edges along, and recording them first puts each of those edges into hiddenEdges.
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      // An edge stays only when the provider returns true for both end nodes.
      if (!selection.getBool(edge.source()) || !selection.getBool(edge.target())) {
	// an end is not selected -> hide
	hiddenEdges.push(edge);
	graph.hide(edge);
      }
      ec.next();
    }
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      if (!selection.getBool(nc.node())) {  
	// node is not selected -> hide
	hiddenNodes.push(nc.node());  
	graph.hide(nc.node());
      }
      nc.next();
    }
  } 

  /** 
   * This method restores all edges and nodes that have been hidden in the
   * <code>hideNonSelection(graph)</code> method.
   * @see y.layout.SubgraphLayouter#hideNonSelection(y.base.Graph)
   */
  private void unhideNonSelection(Graph graph) {
    // Nodes come back before edges, since an edge can only be restored once both of its end nodes
    // are present.
    while(!hiddenNodes.isEmpty()) {
      graph.unhide(hiddenNodes.popNode());
    }
    while (!hiddenEdges.isEmpty()) {
      graph.unhide(hiddenEdges.popEdge());
    } 
  }
  
}
