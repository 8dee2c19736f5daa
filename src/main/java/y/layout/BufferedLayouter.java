package y.layout;

import java.util.HashMap;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.GraphInterface;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * Runs a layouter on a copy of a graph, so that the graph itself stays
 * as it is until the result is written back, if at all.
 * <p>
 * The copy is a {@link DefaultLayoutGraph} with the structure, geometry
 * and labels of the graph. Every data provider registered on the graph
 * can be read on the copy too, under the same key: asked about a copied
 * node or edge, it answers for the original. Asked about a node or edge
 * the layouter added to the copy, it answers null, 0 or false.
 * </p>
 */
public class BufferedLayouter
{
  private Layouter core;

  /** @param core the layouter to run on the copy */
  public BufferedLayouter(Layouter core)
  {
    this.core = core;
  }

  /**
   * Lays out a copy of the graph and returns its layout, keyed by the
   * nodes and edges of the graph, which is left unchanged.
   */
  public GraphLayout calcLayout(LayoutGraph graph)
  {
    return calcLayout(graph, graph);
  }

  /**
   * Lays out a copy of the graph, with its geometry taken from layout,
   * and returns the new layout keyed by the nodes and edges of the graph.
   * Neither graph nor layout is changed.
   * @param graph a {@link LayoutGraph}
   */
  public GraphLayout calcLayout(GraphInterface graph, GraphLayout layout)
  {
    // graph must be a LayoutGraph; any other GraphInterface ends in a ClassCastException here.
    LayoutGraph g = (LayoutGraph) graph;
    // layoutCopy fills this with the copy of every node and edge of g, keyed by the original.
    HashMap copyOf = new HashMap();
    DefaultLayoutGraph copy = layoutCopy(g, layout, copyOf);
    DefaultGraphLayout result = new DefaultGraphLayout();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = (Node) copyOf.get(nc.node());
      // The result shares the node layouts and label arrays of the copy rather than holding
      // duplicates of them.
      result.setNodeLayout(nc.node(), copy.getLayout(v));
      result.setNodeLabelLayout(nc.node(), copy.getLabelLayout(v));
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next())
      result.setEdgeLayout(ec.edge(), copy.getLayout((Edge) copyOf.get(ec.edge())));
    return result;
  }

  /**
   * Lays out a copy of the graph, with its geometry taken from layout,
   * and writes the result into layout: node boxes, edge paths, and the
   * model parameters of the labels it holds.
   * @param graph a {@link LayoutGraph}
   */
  public void doLayout(GraphInterface graph, GraphLayout layout)
  {
    LayoutGraph g = (LayoutGraph) graph;
    HashMap copyOf = new HashMap();
    DefaultLayoutGraph copy = layoutCopy(g, layout, copyOf);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = (Node) copyOf.get(nc.node());
      NodeLayout from = copy.getLayout(v);
      NodeLayout to = layout.getNodeLayout(nc.node());
      // The size goes first because DefaultNodeLayout.setSize moves the corner to keep the centre;
      // setLocation then puts the corner exactly where the copy has it.
      to.setSize(from.getWidth(), from.getHeight());
      to.setLocation(from.getX(), from.getY());
      // Labels are paired by index, and the copy has one label per original label in the same
      // order. A node without labels has an empty array of copies, so nothing is read from the
      // target array.
      writeParameters(copy.getLabelLayout(v), layout.getNodeLabelLayout(nc.node()));
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = (Edge) copyOf.get(ec.edge());
      copyPath(copy.getLayout(e), layout.getEdgeLayout(ec.edge()));
      // Edge label parameters go back only when layout is a LayoutGraph, the one shown type that
      // hands out edge labels.
      if (layout instanceof LayoutGraph)
        writeParameters(copy.getLabelLayout(e), ((LayoutGraph) layout).getLabelLayout(ec.edge()));
    }
  }

  /**
   * Copies the graph with the geometry of layout, lays out the copy and
   * returns it. copyOf receives the copy of every node and edge.
   */
  private DefaultLayoutGraph layoutCopy(LayoutGraph graph, GraphLayout layout, HashMap copyOf)
  {
    CopyGraph copy = new CopyGraph(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Node w = copy.createNode();
      copyOf.put(v, w);
      // This lets the data providers of graph answer for the copied node.
      copy.originalOf.put(w, v);
      NodeLayout from = layout.getNodeLayout(v);
      NodeLayout to = copy.getLayout(w);
      // The size is set before the location, for the reason given in doLayout.
      to.setSize(from.getWidth(), from.getHeight());
      to.setLocation(from.getX(), from.getY());
      NodeLabelLayout[] labels = layout.getNodeLabelLayout(v);
      // A node whose layout has no label array gets an empty one.
      NodeLabelLayout[] copies = new NodeLabelLayout[labels == null ? 0 : labels.length];
      for (int i = 0; i < copies.length; i++)
        copies[i] = new NodeLabelCopy(labels[i], to);
      copy.setLabelLayout(w, copies);
    }
    // Every node is copied before any edge, so both ends of each edge are found in copyOf.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge f = copy.createEdge((Node) copyOf.get(e.source()), (Node) copyOf.get(e.target()));
      copyOf.put(e, f);
      copy.originalOf.put(f, e);
      copyPath(layout.getEdgeLayout(e), copy.getLayout(f));
      EdgeLabelLayout[] labels = graph.getLabelLayout(e);
      EdgeLabelLayout[] copies = new EdgeLabelLayout[labels.length];
      for (int i = 0; i < copies.length; i++)
        copies[i] = new EdgeLabelCopy(labels[i], copy, f);
      copy.setLabelLayout(f, copies);
    }
    // This runs only once the copy has its geometry, labels and originalOf entries, since the
    // layouter may read all of them.
    core.doLayout(copy);
    return copy;
  }

  /** Makes the path of to that of from. */
  private static void copyPath(EdgeLayout from, EdgeLayout to)
  {
    // Bends already on the target are dropped first, so the path ends up exactly that of from. The
    // ports are passed on as the same YPoint objects.
    to.clearPoints();
    for (int i = 0; i < from.pointCount(); i++)
      to.addPoint(from.getPoint(i).getX(), from.getPoint(i).getY());
    to.setSourcePoint(from.getSourcePoint());
    to.setTargetPoint(from.getTargetPoint());
  }

  /** Gives each label in to the model parameter of its copy in from. */
  private static void writeParameters(LabelLayout[] from, LabelLayout[] to)
  {
    // Labels are paired by index, so from must be no longer than to.
    for (int i = 0; i < from.length; i++)
      to[i].setModelParameter(from[i].getModelParameter());
  }

  /**
   * The copy: its data providers are those registered on it, else those
   * of the original graph, read through the original elements.
   */
  static class CopyGraph extends DefaultLayoutGraph
  {
    private LayoutGraph original;
    /** The original of each copied node and edge. */
    HashMap originalOf = new HashMap();

    CopyGraph(LayoutGraph original)
    {
      this.original = original;
    }

    public DataProvider getDataProvider(Object key)
    {
      // A provider registered on the copy under this key wins over one of the original.
      DataProvider dp = super.getDataProvider(key);
      if (dp != null)
        return dp;
      final DataProvider dpo = original.getDataProvider(key);
      if (dpo == null)
        return null;
      return new DataProvider()
      {
        /** The original of a copied element; null for an element of the copy alone. */
        private Object original(Object o)
        {
          // Other keys pass through unchanged. A node or edge with no entry, such as one the
          // layouter added, maps to null.
          return o instanceof Node || o instanceof Edge ? originalOf.get(o) : o;
        }

        public Object get(Object o)
        {
          Object k = original(o);
          return k == null ? null : dpo.get(k);
        }

        public int getInt(Object o)
        {
          Object k = original(o);
          return k == null ? 0 : dpo.getInt(k);
        }

        public double getDouble(Object o)
        {
          Object k = original(o);
          return k == null ? 0 : dpo.getDouble(k);
        }

        public boolean getBool(Object o)
        {
          Object k = original(o);
          return k != null && dpo.getBool(k);
        }
      };
    }
  }

  /**
   * A label of the copy: the size and parameter of the original label,
   * placed by the model of the original at the copied element.
   */
  abstract static class LabelCopy implements LabelLayout
  {
    private Object param;
    YDimension size;

    LabelCopy(LabelLayout label)
    {
      param = label.getModelParameter();
      // The size is fixed here; only the place follows the model, the element and the parameter.
      size = new YDimension(label.getBox().getWidth(), label.getBox().getHeight());
    }

    /** The box of the label at the given upper left corner. */
    YRectangle box(YPoint p)
    {
      return new YRectangle(p.getX(), p.getY(), size.getWidth(), size.getHeight());
    }

    public Object getModelParameter()
    {
      return param;
    }

    public void setModelParameter(Object param)
    {
      this.param = param;
    }
  }

  static class NodeLabelCopy extends LabelCopy implements NodeLabelLayout
  {
    private NodeLabelModel model;
    private NodeLayout node;

    NodeLabelCopy(NodeLabelLayout label, NodeLayout node)
    {
      super(label);
      model = label.getLabelModel();
      this.node = node;
    }

    public YRectangle getBox()
    {
      // This is worked out on every call from the current node layout and parameter, so
      // setModelParameter and moves of the node take effect at once.
      return box(model.getLabelPlacement(size, node, getModelParameter()));
    }

    public NodeLabelModel getLabelModel()
    {
      return model;
    }
  }

  static class EdgeLabelCopy extends LabelCopy implements EdgeLabelLayout
  {
    private EdgeLabelModel model;
    private LayoutGraph graph;
    private Edge edge;

    EdgeLabelCopy(EdgeLabelLayout label, LayoutGraph graph, Edge edge)
    {
      super(label);
      model = label.getLabelModel();
      this.graph = graph;
      this.edge = edge;
    }

    public YRectangle getBox()
    {
      // Reads the current layouts of the edge and its end nodes from the copy.
      return box(model.getLabelPlacement(size, graph.getLayout(edge), graph.getLayout(edge.source()),
                                         graph.getLayout(edge.target()), getModelParameter()));
    }

    public EdgeLabelModel getLabelModel()
    {
      return model;
    }
  }
}
