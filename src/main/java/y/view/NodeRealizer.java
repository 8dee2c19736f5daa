package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.NodeLayout;

/**
 * The visual representation of a node: its box in world coordinates,
 * fill colour, selection state, layer and one label. A realizer is the
 * layout of its node when its graph is laid out. Subclasses give the
 * node its shape by overriding {@link #contains(double, double)} and
 * {@link #paintNode(Graphics2D)}.
 */
public abstract class NodeRealizer implements NodeLayout
{
  /** Half the side of a hot spot square. */
  private static final double HS = 3;

  private double x;
  private double y;
  private double width = 30;
  private double height = 30;
  private Color fillColor = new Color(204, 204, 255);
  private boolean selected;
  private byte layer;
  private NodeLabel label;
  private Node node;

  /** A 30 x 30 realizer at the origin with an empty label. */
  public NodeRealizer()
  {
    label = new NodeLabel();
    // The label is bound to this realizer, so its location follows this box.
    label.bindRealizer(this);
  }

  /** A copy of the realizer, with a copy of its label, not bound to a node. */
  public NodeRealizer(NodeRealizer r)
  {
    x = r.x;
    y = r.y;
    width = r.width;
    height = r.height;
    fillColor = r.fillColor;
    // The selection state and the node are not copied, so a copy starts unselected and unbound.
    layer = r.layer;
    // The label is cloned so that the copy and the original never share one.
    label = (NodeLabel) r.label.clone();
    label.bindRealizer(this);
  }

  /** A copy of this realizer, as by the copy constructor. */
  public abstract NodeRealizer createCopy();

  /** Paints the shape of the node, without label and selection marks. */
  protected abstract void paintNode(Graphics2D g);

  /** Makes this realizer the one of the node. */
  public void bindNode(Node node)
  {
    this.node = node;
    // The edges at the new node have to recompute their paths against this box.
    geometryChanged();
  }

  public Node getNode()
  {
    return node;
  }

  /*
   * Geometry
   *************************************************************************/

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public double getWidth()
  {
    return width;
  }

  public double getHeight()
  {
    return height;
  }

  public double getCenterX()
  {
    return x + width / 2;
  }

  public double getCenterY()
  {
    return y + height / 2;
  }

  /** Moves the upper left corner to (x, y). */
  public void setLocation(double x, double y)
  {
    // The label offset is relative to the box, so a move leaves it valid. Only setSize marks it
    // dirty.
    this.x = x;
    this.y = y;
    geometryChanged();
  }

  /** Moves the centre to (x, y). */
  public void setCenter(double x, double y)
  {
    // This uses the current size, so set the size before the centre.
    setLocation(x - width / 2, y - height / 2);
  }

  /** Sets the size; the centre stays where it is. */
  public void setSize(double width, double height)
  {
    // This keeps the centre fixed. For example, x = 0 and width 30 resized to 50 gives x = 0 + (30
    // - 50) / 2 = -10, and the centre stays at 15.
    x += (this.width - width) / 2;
    y += (this.height - height) / 2;
    this.width = width;
    this.height = height;
    // Label placement depends on the box size, so the offset has to be recomputed.
    label.setOffsetDirty();
    geometryChanged();
  }

  public void moveBy(double dx, double dy)
  {
    setLocation(x + dx, y + dy);
  }

  /** The paths of the edges at the node have to follow it. */
  private void geometryChanged()
  {
    // An unbound realizer, or one in a graph that is not a Graph2D, has no edge realizers to
    // update.
    if (node == null || !(node.getGraph() instanceof Graph2D))
      return;
    Graph2D graph = (Graph2D) node.getGraph();
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next())
      graph.getRealizer(ec.edge()).setDirty();
  }

  /** Adds the box and the label box to r, which may be empty. */
  public void calcUnionRect(Rectangle2D r)
  {
    Util.addRect(r, x, y, width, height);
    if (label.isVisible()) {
      YPoint p = label.getLocation();
      Util.addRect(r, p.getX(), p.getY(), label.getWidth(), label.getHeight());
    }
  }

  /** Adds the box and the label box to r if this realizer is on the layer. */
  public void calcUnionRect(Rectangle2D r, byte layer)
  {
    // A realizer on another layer leaves r unchanged.
    if (this.layer == layer)
      calcUnionRect(r);
  }

  /** Whether (x, y) lies in the node; here, in its box. */
  public boolean contains(double px, double py)
  {
    // The bounds are inclusive, so points on the border count as inside.
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  /**
   * Finds where the segment from (x1, y1) to (x2, y2) leaves the node,
   * to a fraction of a unit, by bisection over {@link #contains}.
   * Fails if (x2, y2) lies in the node. If (x1, y1) lies outside, the
   * segment does not start in the node, and the result is (x1, y1).
   * @return whether the result was set
   */
  public boolean findIntersection(double x1, double y1, double x2, double y2, Point2D result)
  {
    if (contains(x2, y2))
      return false;
    if (contains(x1, y1)) {
      double in = 0;
      double out = 1;
      // Halving continues until the interval covers at most 1e-6 of the segment's x plus y length.
      // A segment of length 100 takes 27 halvings, since 100 / 2^27 is about 7.5e-7.
      while ((out - in) * (Math.abs(x2 - x1) + Math.abs(y2 - y1)) > 1e-6) {
        double t = (in + out) / 2;
        // The invariant is that the point at in lies in the node and the point at out does not.
        if (contains(x1 + t * (x2 - x1), y1 + t * (y2 - y1)))
          in = t;
        else
          out = t;
      }
      // The point at out is used, so the result lies just outside the node.
      x1 += out * (x2 - x1);
      y1 += out * (y2 - y1);
    }
    result.setLocation(x1, y1);
    return true;
  }

  /** Whether the box or the label box meets the given box. */
  public boolean intersects(double bx, double by, double bw, double bh)
  {
    // A negative width marks r as empty for Util.addRect.
    Rectangle2D r = new Rectangle2D.Double(0, 0, -1, -1);
    calcUnionRect(r);
    return r.intersects(bx, by, bw, bh);
  }

  /** Whether the box lies in the given box. */
  public boolean isInBox(double bx, double by, double bw, double bh)
  {
    return x >= bx && y >= by && x + width <= bx + bw && y + height <= by + bh;
  }

  /**
   * Points on the border where an edge may end, as absolute YPoints: the
   * centre, and where the node is left by the lines parallel to the axes
   * through the points of the axes spaced by the grid resolution from
   * the centre.
   */
  public YList getPortCandidates(double gridRes)
  {
    YList candidates = new YList();
    double cx = getCenterX();
    double cy = getCenterY();
    candidates.add(new YPoint(cx, cy));
    Point2D p = new Point2D.Double();
    // gridRes must be positive, or the loop never ends. For a 30 x 30 box with gridRes 10, d takes
    // 0 and 10, giving at most 12 rays plus the centre.
    for (double d = 0; d < Math.max(width, height) / 2; d += gridRes)
      for (int s = d == 0 ? 1 : -1; s <= 1; s += 2) {
        // Each ray ends one unit beyond the box, so its end lies outside and findIntersection can
        // succeed.
        double[][] rays = {{cx + s * d, cy, cx + s * d, y - 1}, {cx + s * d, cy, cx + s * d, y + height + 1},
                           {cx, cy + s * d, x - 1, cy + s * d}, {cx, cy + s * d, x + width + 1, cy + s * d}};
        for (int i = 0; i < 4; i++)
          if (contains(rays[i][0], rays[i][1]) && findIntersection(rays[i][0], rays[i][1], rays[i][2], rays[i][3], p))
            candidates.add(new YPoint(p.getX(), p.getY()));
      }
    return candidates;
  }

  /**
   * The hot spot at (x, y): 0..7 for the squares at the top left, top
   * middle, top right, bottom left, bottom middle, bottom right, middle
   * left and middle right of the box; 8 for none.
   */
  public byte hotSpotHit(double px, double py)
  {
    double[][] hs = hotSpots();
    // The first match wins. On a box narrower than 2 * HS the squares overlap, and the lower index
    // is returned.
    for (byte i = 0; i < 8; i++)
      if (Math.abs(px - hs[0][i]) <= HS && Math.abs(py - hs[1][i]) <= HS)
        return i;
    return 8;
  }

  /** The centres of the hot spots in the order of hotSpotHit, as {xs, ys}. */
  private double[][] hotSpots()
  {
    double r = x + width;
    double b = y + height;
    double mx = x + width / 2;
    double my = y + height / 2;
    return new double[][] {{x, mx, r, x, mx, r, x, r}, {y, y, y, b, b, b, my, my}};
  }

  /*
   * Appearance
   *************************************************************************/

  public boolean isSelected()
  {
    return selected;
  }

  /** Selects or unselects the node; a change is told to the selection listeners of its graph. */
  public void setSelected(boolean selected)
  {
    // An unchanged state fires no event.
    if (this.selected == selected)
      return;
    this.selected = selected;
    // The field is set before firing, so listeners see the new state.
    if (node != null && node.getGraph() instanceof Graph2D)
      ((Graph2D) node.getGraph()).fireGraph2DSelectionEvent(node);
  }

  public void setLayer(byte layer)
  {
    // Only the node's layer changes here; its edges keep theirs.
    this.layer = layer;
  }

  /** Sets the layer, and that of the edges at the node if alsoEdges. */
  public void setLayer(byte layer, boolean alsoEdges)
  {
    setLayer(layer);
    if (alsoEdges && node != null && node.getGraph() instanceof Graph2D)
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next())
        ((Graph2D) node.getGraph()).getRealizer(ec.edge()).setLayer(layer);
  }

  public Color getFillColor()
  {
    return fillColor;
  }

  public void setFillColor(Color fillColor)
  {
    this.fillColor = fillColor;
  }

  /** The one label of the node. */
  public NodeLabel getLabel()
  {
    return label;
  }

  public String getLabelText()
  {
    return label.getText();
  }

  public void setLabelText(String text)
  {
    label.setText(text);
  }

  /*
   * Painting
   *************************************************************************/

  /** Paints the node, its hot spots if it is selected, and its label. */
  public void paint(Graphics2D g)
  {
    paintNode(g);
    // The hot spots are drawn after the shape so they lie on top of it. The label is drawn last of
    // all.
    if (selected) {
      g.setColor(Color.black);
      double[][] hs = hotSpots();
      for (int i = 0; i < 8; i++)
        g.fill(new Rectangle2D.Double(hs[0][i] - HS, hs[1][i] - HS, 2 * HS, 2 * HS));
    }
    label.paint(g);
  }

  /** Paints the box in the fill colour only, for small zoom levels. */
  public void paintSloppy(Graphics2D g)
  {
    // The shape, the outline and the label are all skipped.
    g.setColor(fillColor);
    g.fill(new Rectangle2D.Double(x, y, width, height));
  }
}
