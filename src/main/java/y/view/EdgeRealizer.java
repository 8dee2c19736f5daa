package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.ListCell;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLayout;

/**
 * The visual representation of an edge: its bends, ports, arrows, line
 * and labels. A realizer is the layout of its edge when its graph is
 * laid out: the bends are absolute, the ports are offsets from the
 * centres of the end nodes. The path, clipped at the end nodes, is
 * computed by the subclass and kept until {@link #setDirty()}.
 */
public abstract class EdgeRealizer implements EdgeLayout
{
  /** How far from the path a point still hits the edge. */
  private static final double TOLERANCE = 3;

  /** The bends from source to target; PathSupport reads them. */
  BendList bends = new BendList();
  private Edge edge;
  private Port sourcePort;
  private Port targetPort;
  private Arrow arrow = Arrow.NONE;
  private Arrow sourceArrow = Arrow.NONE;
  private Color lineColor = Color.black;
  private LineType lineType = LineType.LINE_1;
  private byte layer;
  private boolean selected;
  private YList labels = new YList();

  /**
   * Starts dirty, so the first getPath computes the path.
   */
  private boolean dirty = true;
  private GeneralPath path;
  /** The path flattened to a polyline: x0, y0, x1, y1, ... */
  private double[] points;

  /** A realizer without bends and labels, its ports at the node centres. */
  public EdgeRealizer()
  {
    setSourcePort(new Port());
    setTargetPort(new Port());
  }

  /** A copy of r with copies of its bends, ports and labels, not bound to an edge. */
  public EdgeRealizer(EdgeRealizer r)
  {
    // Each bend is created anew and owned by this realizer, not shared with r.
    for (BendCursor bc = r.bends(); bc.ok(); bc.next())
      appendBend(bc.bend().getX(), bc.bend().getY());
    setSourcePort(r.sourcePort.createCopy());
    setTargetPort(r.targetPort.createCopy());
    // Arrows, colour and line type are shared by reference.
    arrow = r.arrow;
    sourceArrow = r.sourceArrow;
    lineColor = r.lineColor;
    lineType = r.lineType;
    layer = r.layer;
    for (int i = 0; i < r.labelCount(); i++)
      addLabel(r.getLabel(i).createCopy());
  }

  /** A copy of this realizer, as by the copy constructor. */
  public abstract EdgeRealizer createCopy();

  /** The path from the source node to the target node, clipped at both. */
  protected abstract GeneralPath calcPath();

  /** Makes this realizer the one of the edge. */
  public void bindEdge(Edge edge)
  {
    this.edge = edge;
    // A new edge means new end nodes, so the path must be computed anew.
    setDirty();
  }

  /** The edge of this realizer; null while it is not bound. */
  public Edge getEdge()
  {
    return edge;
  }

  /** Makes the path and the label places be computed anew when next needed. */
  public void setDirty()
  {
    dirty = true;
    // Label places follow from the path, so they become stale along with it.
    for (int i = 0; i < labelCount(); i++)
      getLabel(i).setOffsetDirty();
  }

  /** The path, computed anew if dirty. */
  GeneralPath getPath()
  {
    if (dirty) {
      dirty = false;
      path = calcPath();
      double[] p = new double[16];
      int n = 0;
      double[] c = new double[6];
      // Flatness 0.5 turns curves into lines straying at most half a unit. A close segment carries
      // no point and is skipped, so only the first pair of c is read.
      for (PathIterator pi = path.getPathIterator(null, 0.5); !pi.isDone(); pi.next())
        if (pi.currentSegment(c) != PathIterator.SEG_CLOSE) {
          // Doubling from 16 doubles, which is 8 points, copies each point only a few times.
          if (n == p.length) {
            double[] q = new double[2 * n];
            System.arraycopy(p, 0, q, 0, n);
            p = q;
          }
          p[n++] = c[0];
          p[n++] = c[1];
        }
      // Trimmed to exact length, so points.length / 2 is the point count that the hit tests and
      // arrows rely on.
      points = new double[n];
      System.arraycopy(p, 0, points, 0, n);
    }
    return path;
  }

  /** The flattened path. */
  private double[] points()
  {
    // Called for its side effect of filling points.
    getPath();
    return points;
  }

  /*
   * Bends
   *************************************************************************/

  /** Adds a bend at the target end of the path. */
  public Bend appendBend(double x, double y)
  {
    return createBend(x, y, null, 0);
  }

  /**
   * Adds a bend after ref if dir is 0, before it otherwise. A null ref
   * stands for the target end if dir is 0, for the source end otherwise.
   */
  public Bend createBend(double x, double y, Bend ref, int dir)
  {
    Bend b = new Bend(this, x, y);
    // A ref not in this list counts as null, so the bend goes to an end.
    ListCell c = ref == null ? null : bends.findCell(ref);
    if (c == null && dir == 0)
      bends.addLast(b);
    else if (c == null)
      bends.addFirst(b);
    else if (dir == 0)
      bends.insertAfter(b, c);
    else
      bends.insertBefore(b, c);
    setDirty();
    return b;
  }

  public void removeBend(Bend b)
  {
    bends.remove(b);
    setDirty();
  }

  public int bendCount()
  {
    return bends.size();
  }

  /** A cursor over the bends from source to target. */
  public BendCursor bends()
  {
    return bends.bends();
  }

  /** The bend at index i, or null if there is none. */
  public Bend getBend(int i)
  {
    // An index out of range gives null, not an exception.
    return i >= 0 && i < bends.size() ? (Bend) bends.elementAt(i) : null;
  }

  /*
   * Ends
   *************************************************************************/

  public Port getSourcePort()
  {
    return sourcePort;
  }

  public Port getTargetPort()
  {
    return targetPort;
  }

  public void setSourcePort(Port p)
  {
    // The port is bound to this realizer before it is stored.
    p.bindRealizer(this);
    sourcePort = p;
    setDirty();
  }

  public void setTargetPort(Port p)
  {
    p.bindRealizer(this);
    targetPort = p;
    setDirty();
  }

  public NodeRealizer getSourceRealizer()
  {
    // Valid only while bound: with no edge this throws a NullPointerException.
    return ((Node2D) edge.source()).realizer;
  }

  public NodeRealizer getTargetRealizer()
  {
    return ((Node2D) edge.target()).realizer;
  }

  /** Where the path leaves the source node. */
  public Point2D getSourceIntersection()
  {
    double[] p = points();
    // An empty path falls back to the port position.
    if (p.length == 0)
      return new Point2D.Double(sourcePort.getX(getSourceRealizer()), sourcePort.getY(getSourceRealizer()));
    return new Point2D.Double(p[0], p[1]);
  }

  /** Where the path enters the target node. */
  public Point2D getTargetIntersection()
  {
    double[] p = points();
    if (p.length == 0)
      return new Point2D.Double(targetPort.getX(getTargetRealizer()), targetPort.getY(getTargetRealizer()));
    return new Point2D.Double(p[p.length - 2], p[p.length - 1]);
  }

  /*
   * Appearance
   *************************************************************************/

  /** The arrow at the target end. */
  public Arrow getArrow()
  {
    return arrow;
  }

  public void setArrow(Arrow arrow)
  {
    this.arrow = arrow;
  }

  /** The arrow at the source end. */
  public Arrow getSourceArrow()
  {
    return sourceArrow;
  }

  public void setSourceArrow(Arrow arrow)
  {
    sourceArrow = arrow;
  }

  public int labelCount()
  {
    return labels.size();
  }

  public EdgeLabel getLabel(int i)
  {
    return (EdgeLabel) labels.elementAt(i);
  }

  public void addLabel(EdgeLabel label)
  {
    label.bindRealizer(this);
    labels.addLast(label);
  }

  /** The text of the first label; empty if there is none. */
  public String getLabelText()
  {
    return labelCount() == 0 ? "" : getLabel(0).getText();
  }

  /** Sets the text of the first label, adding one if there is none. */
  public void setLabelText(String text)
  {
    if (labelCount() == 0)
      addLabel(new EdgeLabel(text));
    else
      getLabel(0).setText(text);
  }

  public Color getLineColor()
  {
    return lineColor;
  }

  public void setLineColor(Color color)
  {
    lineColor = color;
  }

  public LineType getLineType()
  {
    return lineType;
  }

  public void setLineType(LineType type)
  {
    lineType = type;
  }

  public byte getLayer()
  {
    return layer;
  }

  public void setLayer(byte layer)
  {
    this.layer = layer;
  }

  public boolean isSelected()
  {
    return selected;
  }

  /** Selects or unselects the edge; a change is told to the selection listeners of its graph. */
  public void setSelected(boolean selected)
  {
    if (this.selected == selected)
      return;
    this.selected = selected;
    // Only a real change of a bound edge in a Graph2D fires an event.
    if (edge != null && edge.getGraph() instanceof Graph2D)
      ((Graph2D) edge.getGraph()).fireGraph2DSelectionEvent(edge);
  }

  /*
   * Geometry
   *************************************************************************/

  /** Adds the path, the ports and the visible labels to r, which may be empty. */
  public void calcUnionRect(Rectangle2D r)
  {
    NodeRealizer sr = getSourceRealizer();
    Util.addRect(r, sourcePort.getX(sr), sourcePort.getY(sr), 0, 0);
    sourcePort.calcUnionRect(r, sr);
    targetPort.calcUnionRect(r, getTargetRealizer());
    double[] p = points();
    for (int i = 0; i < p.length; i += 2)
      r.add(p[i], p[i + 1]);
    for (int i = 0; i < labelCount(); i++) {
      YRectangle b = getLabel(i).getBox();
      // Every label's box is computed, but only visible labels widen r.
      if (getLabel(i).isVisible())
        Util.addRect(r, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }
  }

  /** Whether (x, y) lies on the path, give or take a few units. */
  public boolean contains(double x, double y)
  {
    double[] p = points();
    // The hit distance grows with the line: a line of width 2 hits within 4 units.
    double d = TOLERANCE + lineType.getLineWidth() / 2;
    // Each step tests the segment from the previous point to point i. Fewer than two points never
    // hit.
    for (int i = 2; i < p.length; i += 2)
      if (Line2D.ptSegDist(p[i - 2], p[i - 1], p[i], p[i + 1], x, y) <= d)
        return true;
    return false;
  }

  /** Whether the path or a visible label meets the box. */
  public boolean intersects(Rectangle2D r)
  {
    double[] p = points();
    for (int i = 2; i < p.length; i += 2)
      if (PathSupport.boxIntersectsSegment(r, p[i - 2], p[i - 1], p[i], p[i + 1]))
        return true;
    for (int i = 0; i < labelCount(); i++) {
      YRectangle b = getLabel(i).getBox();
      if (getLabel(i).isVisible() && r.intersects(b.getX(), b.getY(), b.getWidth(), b.getHeight()))
        return true;
    }
    return false;
  }

  /*
   * Painting
   *************************************************************************/

  /**
   * Paints the line with its arrows, the ports, the bends if the edge is
   * selected, and the labels.
   */
  public void paint(Graphics2D g)
  {
    double[] p = points();
    // A path of fewer than two points draws no line or arrows, but ports, bends and labels are
    // still painted.
    if (p.length >= 4) {
      g.setColor(lineColor);
      g.setStroke(lineType);
      g.draw(getPath());
      // The target arrow sits on the last point looking back; the source arrow sits on the first
      // point looking forward.
      paintArrow(g, arrow, p, p.length - 2, -2);
      paintArrow(g, sourceArrow, p, 0, 2);
    }
    sourcePort.paint(g, getSourceRealizer());
    targetPort.paint(g, getTargetRealizer());
    if (selected)
      for (BendCursor bc = bends(); bc.ok(); bc.next())
        bc.bend().paint(g);
    for (int i = 0; i < labelCount(); i++)
      getLabel(i).paint(g);
  }

  /**
   * Paints the arrow with its tip at point tip of p, pointing away from
   * the nearest distinct point found stepping by step.
   */
  private static void paintArrow(Graphics2D g, Arrow a, double[] p, int tip, int step)
  {
    // Points that coincide with the tip give no direction and are skipped. For (0,0),(10,0),(10,0)
    // the target arrow skips index 2 and points along (1, 0). If all points coincide, no arrow is
    // painted.
    for (int i = tip + step; i >= 0 && i < p.length; i += step) {
      double dx = p[tip] - p[i];
      double dy = p[tip + 1] - p[i + 1];
      double len = Math.sqrt(dx * dx + dy * dy);
      if (len > 0) {
        a.paint(g, p[tip], p[tip + 1], dx / len, dy / len);
        return;
      }
    }
  }

  /** Paints the line only, thin, for small zoom levels. */
  public void paintSloppy(Graphics2D g)
  {
    g.setColor(lineColor);
    // Sloppy painting ignores the line type, arrows, ports, bends and labels.
    g.setStroke(LineType.LINE_1);
    g.draw(getPath());
  }

  /*
   * EdgeLayout
   *************************************************************************/

  public int pointCount()
  {
    // The layout points are the bends only; the ports are read through getSourcePoint and
    // getTargetPoint.
    return bendCount();
  }

  public YPoint getPoint(int i)
  {
    // i must be in range: getBend gives null otherwise, and reading it throws.
    Bend b = getBend(i);
    return new YPoint(b.getX(), b.getY());
  }

  public void addPoint(double x, double y)
  {
    appendBend(x, y);
  }

  public void clearPoints()
  {
    bends.clear();
    setDirty();
  }

  public YPoint getSourcePoint()
  {
    // An offset from the source node centre, not an absolute point.
    return new YPoint(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public YPoint getTargetPoint()
  {
    return new YPoint(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setSourcePoint(YPoint p)
  {
    sourcePort.setOffsets(p.getX(), p.getY());
  }

  public void setTargetPoint(YPoint p)
  {
    targetPort.setOffsets(p.getX(), p.getY());
  }
}
