package y.layout;

import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;

/**
 * A layout graph that keeps plain layouts, for use without a view.
 * Every node gets a {@link DefaultNodeLayout} and every edge a
 * {@link DefaultEdgeLayout} when it is created. Nodes and edges have no
 * labels until some are set.
 */
public class DefaultLayoutGraph extends LayoutGraph
{
  /**
   * Nodes and edges without labels share these empty arrays, so getLabelLayout never returns null,
   * and being empty they cannot be changed.
   */
  private static final NodeLabelLayout[] NO_NODE_LABELS = new NodeLabelLayout[0];
  private static final EdgeLabelLayout[] NO_EDGE_LABELS = new EdgeLabelLayout[0];

  private NodeMap nodeLayouts = createNodeMap();
  private EdgeMap edgeLayouts = createEdgeMap();
  private NodeMap nodeLabels = createNodeMap();
  private EdgeMap edgeLabels = createEdgeMap();
  /** The node or edge of each label. */
  private HashMap features = new HashMap();

  /** Creates an empty graph. */
  public DefaultLayoutGraph()
  {
  }

  /** Creates a node with a layout at (0,0) of size 0. */
  public Node createNode()
  {
    Node v = super.createNode();
    // Each node gets its own layout on creation, so getLayout gives non-null for every node made
    // by this graph.
    nodeLayouts.set(v, new DefaultNodeLayout());
    return v;
  }

  /** Creates an edge with a layout without bends, its ports at the node centres. */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2)
  {
    Edge e = super.createEdge(v, e1, w, e2, d1, d2);
    edgeLayouts.set(e, new DefaultEdgeLayout());
    return e;
  }

  public NodeLayout getLayout(Node v)
  {
    return (NodeLayout) nodeLayouts.get(v);
  }

  public EdgeLayout getLayout(Edge e)
  {
    return (EdgeLayout) edgeLayouts.get(e);
  }

  public NodeLabelLayout[] getLabelLayout(Node v)
  {
    NodeLabelLayout[] labels = (NodeLabelLayout[]) nodeLabels.get(v);
    return labels != null ? labels : NO_NODE_LABELS;
  }

  public EdgeLabelLayout[] getLabelLayout(Edge e)
  {
    EdgeLabelLayout[] labels = (EdgeLabelLayout[]) edgeLabels.get(e);
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  /** Sets the labels of the node. */
  public void setLabelLayout(Node v, NodeLabelLayout[] labels)
  {
    // labels must be non-null. Each label is recorded as belonging to v, for getFeature.
    nodeLabels.set(v, labels);
    for (int i = 0; i < labels.length; i++)
      features.put(labels[i], v);
  }

  /** Sets the labels of the edge. */
  public void setLabelLayout(Edge e, EdgeLabelLayout[] labels)
  {
    edgeLabels.set(e, labels);
    for (int i = 0; i < labels.length; i++)
      features.put(labels[i], e);
  }

  public Node getFeature(NodeLabelLayout label)
  {
    // Null for a label never set on this graph.
    return (Node) features.get(label);
  }

  public Edge getFeature(EdgeLabelLayout label)
  {
    return (Edge) features.get(label);
  }
}
