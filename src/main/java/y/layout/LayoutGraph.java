package y.layout;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;

/**
 * A graph whose nodes and edges have a layout, the graph type the
 * layouters work on. Subclasses say where the layouts are kept; the
 * convenience methods here read and write them through
 * {@link #getLayout(Node)} and {@link #getLayout(Edge)}.
 * <p>
 * Node coordinates are those of the upper left corner of the node's
 * box. Edge bends are absolute; edge ports are relative to the centre of
 * their node, unless a method says "Abs".
 * </p>
 */
public abstract class LayoutGraph extends Graph implements GraphLayout
{
  /** Creates an empty layout graph. */
  public LayoutGraph()
  {
  }

  /**
   * Creates a copy of the subgraph of g induced by the given nodes.
   * The elements are copied by their createCopy methods.
   */
  public LayoutGraph(LayoutGraph g, YCursor nodes)
  {
    super(g, nodes);
  }

  /** The layout of the node. */
  public abstract NodeLayout getLayout(Node node);

  /** The layout of the edge. */
  public abstract EdgeLayout getLayout(Edge edge);

  /** The layouts of the labels of the node. */
  public abstract NodeLabelLayout[] getLabelLayout(Node node);

  /** The layouts of the labels of the edge. */
  public abstract EdgeLabelLayout[] getLabelLayout(Edge edge);

  /** The node the label belongs to. */
  public abstract Node getFeature(NodeLabelLayout label);

  /** The edge the label belongs to. */
  public abstract Edge getFeature(EdgeLabelLayout label);

  /*
   * GraphLayout
   *************************************************************************/

  public NodeLayout getNodeLayout(Object node)
  {
    // The cast throws if the object is not a Node of this graph type.
    return getLayout((Node) node);
  }

  public EdgeLayout getEdgeLayout(Object edge)
  {
    return getLayout((Edge) edge);
  }

  public NodeLabelLayout[] getNodeLabelLayout(Object node)
  {
    return getLabelLayout((Node) node);
  }

  /** The box enclosing all node boxes and bends. */
  public Rectangle getBoundingBox()
  {
    ArrayList nodeLayouts = new ArrayList();
    for (NodeCursor nc = nodes(); nc.ok(); nc.next())
      nodeLayouts.add(getLayout(nc.node()));
    ArrayList edgeLayouts = new ArrayList();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next())
      edgeLayouts.add(getLayout(ec.edge()));
    // Only node boxes and edge layouts go into the box; labels are left out.
    return DefaultGraphLayout.calcBoundingBox(nodeLayouts, edgeLayouts);
  }

  /*
   * Nodes
   *************************************************************************/

  /** The x-coordinate of the upper left corner of the node. */
  public double getX(Node v)
  {
    return getLayout(v).getX();
  }

  /** The y-coordinate of the upper left corner of the node. */
  public double getY(Node v)
  {
    return getLayout(v).getY();
  }

  public double getWidth(Node v)
  {
    return getLayout(v).getWidth();
  }

  public double getHeight(Node v)
  {
    return getLayout(v).getHeight();
  }

  public double getCenterX(Node v)
  {
    NodeLayout nl = getLayout(v);
    // For example, x 10 and width 30 give a centre x of 25.
    return nl.getX() + nl.getWidth() / 2;
  }

  public double getCenterY(Node v)
  {
    NodeLayout nl = getLayout(v);
    return nl.getY() + nl.getHeight() / 2;
  }

  public YPoint getCenter(Node v)
  {
    return new YPoint(getCenterX(v), getCenterY(v));
  }

  /** The upper left corner of the node. */
  public YPoint getLocation(Node v)
  {
    return new YPoint(getX(v), getY(v));
  }

  public YDimension getSize(Node v)
  {
    return new YDimension(getWidth(v), getHeight(v));
  }

  /** Moves the node so that its centre is at (x, y). */
  public void setCenter(Node v, double x, double y)
  {
    NodeLayout nl = getLayout(v);
    // The size stays and only the corner moves. For example, centre (50, 40) on a 20 by 10 node
    // puts the corner at (40, 35).
    nl.setLocation(x - nl.getWidth() / 2, y - nl.getHeight() / 2);
  }

  public void setCenter(Node v, YPoint p)
  {
    setCenter(v, p.getX(), p.getY());
  }

  /** Moves the node so that its upper left corner is at (x, y). */
  public void setLocation(Node v, double x, double y)
  {
    getLayout(v).setLocation(x, y);
  }

  public void setLocation(Node v, YPoint p)
  {
    setLocation(v, p.getX(), p.getY());
  }

  /** Sets the size of the node, keeping its centre. */
  public void setSize(Node v, double width, double height)
  {
    // Keeping the centre is left to NodeLayout.setSize; the location is not adjusted here.
    getLayout(v).setSize(width, height);
  }

  public void setSize(Node v, YDimension size)
  {
    setSize(v, size.getWidth(), size.getHeight());
  }

  /** Moves the node by (dx, dy). */
  public void moveBy(Node v, double dx, double dy)
  {
    // This goes through the corner, so the size is unchanged.
    setLocation(v, getX(v) + dx, getY(v) + dy);
  }

  /*
   * Edges
   *************************************************************************/

  /** The bends of the edge. */
  public YPointPath getPoints(Edge e)
  {
    EdgeLayout el = getLayout(e);
    Vector v = new Vector();
    for (int i = 0; i < el.pointCount(); i++)
      v.add(el.getPoint(i));
    return new YPointPath(v);
  }

  /** Replaces the bends of the edge. */
  public void setPoints(Edge e, YPointPath points)
  {
    EdgeLayout el = getLayout(e);
    // The old bends are removed first, and the ports are left as they are. New bends are added by
    // their coordinates.
    el.clearPoints();
    for (YPointCursor pc = points.points(); pc.ok(); pc.next())
      el.addPoint(pc.point().getX(), pc.point().getY());
  }

  /**
   * The whole path of the edge: the absolute source port, the bends and
   * the absolute target port.
   */
  public YPointPath getPath(Edge e)
  {
    // Bends are absolute but ports are relative to node centres, so the ports are turned absolute
    // before joining. The path has at least two points, even with no bends.
    Vector v = getPoints(e).toVector();
    v.add(0, getSourcePointAbs(e));
    v.add(getTargetPointAbs(e));
    return new YPointPath(v);
  }

  /** The source port in absolute coordinates. */
  public YPoint getSourcePointAbs(Edge e)
  {
    // For example, a source centre at (50, 40) and a port at (10, -5) give (60, 35).
    return YPoint.add(getCenter(e.source()), getLayout(e).getSourcePoint());
  }

  /** The target port in absolute coordinates. */
  public YPoint getTargetPointAbs(Edge e)
  {
    return YPoint.add(getCenter(e.target()), getLayout(e).getTargetPoint());
  }

  /** The source port relative to the centre of the source node. */
  public YPoint getSourcePointRel(Edge e)
  {
    return getLayout(e).getSourcePoint();
  }

  /** The target port relative to the centre of the target node. */
  public YPoint getTargetPointRel(Edge e)
  {
    return getLayout(e).getTargetPoint();
  }

  /** Sets the source port, given in absolute coordinates. */
  public void setSourcePointAbs(Edge e, YPoint p)
  {
    Node v = e.source();
    // The node's current centre is subtracted, so the node must already have its final place and
    // size. Moving the node later carries the port along.
    getLayout(e).setSourcePoint(new YPoint(p.getX() - getCenterX(v), p.getY() - getCenterY(v)));
  }

  /** Sets the target port, given in absolute coordinates. */
  public void setTargetPointAbs(Edge e, YPoint p)
  {
    Node v = e.target();
    getLayout(e).setTargetPoint(new YPoint(p.getX() - getCenterX(v), p.getY() - getCenterY(v)));
  }

  /** Sets the source port relative to the centre of the source node. */
  public void setSourcePointRel(Edge e, YPoint p)
  {
    getLayout(e).setSourcePoint(p);
  }

  /** Sets the target port relative to the centre of the target node. */
  public void setTargetPointRel(Edge e, YPoint p)
  {
    getLayout(e).setTargetPoint(p);
  }
}
