/*
 * Checks where node and edge label models put a 10 x 4 label relative to a 40 x 20 node or between
 * two such nodes, which candidate lists they offer, and that propagating a candidate writes its
 * parameter into the owning label. NLabel and ELabel are minimal label layouts handed to the
 * models, here and in BufferedLayouterTest; node() builds the node boxes and find() picks a
 * candidate out of a model's list by its parameter. Each expected point is worked out from the box
 * sizes, the model's inset or distance and the node's position.
 */
package y.layout;

import static org.junit.Assert.*;

import y.base.Edge;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

import org.junit.Test;

/**
 * Node and edge label models, their candidates, and applying a candidate.
 */
public class LabelModelTest
{
  /** A node label of size 10 x 4, placed by its model at its node. */
  public static class NLabel implements NodeLabelLayout
  {
    /**
     * The model, param and node together fix the box: getBox asks the model afresh on each call,
     * so a new parameter or a moved node layout moves the box with it.
     */
    NodeLabelModel model;
    Object param;
    NodeLayout node;

    public NLabel(NodeLabelModel model, NodeLayout node)
    {
      this.model = model;
      this.node = node;
      // Starting at the model's default parameter gives a new label a valid box right away.
      param = model.getDefaultParameter();
    }

    /**
     * The model's placement is the box's upper left corner; the size 10 x 4 passed here matches
     * the YDimension the tests give the models directly.
     */
    public YRectangle getBox()
    {
      YPoint p = model.getLabelPlacement(new YDimension(10, 4), node, param);
      return new YRectangle(p.getX(), p.getY(), 10, 4);
    }

    public NodeLabelModel getLabelModel()
    {
      return model;
    }

    public Object getModelParameter()
    {
      return param;
    }

    public void setModelParameter(Object p)
    {
      param = p;
    }
  }

  /** An edge label of size 10 x 4 (its box is only read for its size). */
  public static class ELabel implements EdgeLabelLayout
  {
    /**
     * The no-argument constructor leaves model and param null; callers assign both fields directly
     * before the label reaches a model or a candidate is propagated.
     */
    EdgeLabelModel model;
    Object param;

    public ELabel()
    {
    }

    public ELabel(EdgeLabelModel model)
    {
      this.model = model;
    }

    public YRectangle getBox()
    {
      return new YRectangle(0, 0, 10, 4);
    }

    public EdgeLabelModel getLabelModel()
    {
      return model;
    }

    public Object getModelParameter()
    {
      return param;
    }

    public void setModelParameter(Object p)
    {
      param = p;
    }
  }

  /**
   * Every test node is 40 x 20 with its upper left corner at (x, y).
   */
  static DefaultNodeLayout node(double x, double y)
  {
    DefaultNodeLayout nl = new DefaultNodeLayout();
    nl.setSize(40, 20);
    nl.setLocation(x, y);
    return nl;
  }

  /**
   * Linear search that compares parameters with equals, so Integer parameters match by value;
   * returns null when no candidate carries param.
   */
  static LabelCandidate find(YList candidates, Object param)
  {
    for (YCursor c = candidates.cursor(); c.ok(); c.next())
      if (((LabelCandidate) c.current()).getParameter().equals(param))
        return (LabelCandidate) c.current();
    return null;
  }

  @Test
  public void discreteNodeLabelPositionsAndCandidates()
  {
    NodeLayout nl = node(0, 0);
    DiscreteNodeLabelModel m = new DiscreteNodeLabelModel(7936, 2);
    YDimension size = new YDimension(10, 4);
    assertEquals(Integer.valueOf(256), m.getDefaultParameter());
    // The default placement is the centre: ((40 - 10) / 2, (20 - 4) / 2) = (15, 8).
    assertEquals(new YPoint(15, 8), m.getLabelPlacement(size, nl, m.getDefaultParameter()));
    // RIGHT is 4096, as y.view.NodeLabel writes it; 4196 is no position
    assertTrue(m.isParameterValid(Integer.valueOf(4096)));
    assertFalse(m.isParameterValid(Integer.valueOf(4196)));
    assertFalse(m.isParameterValid(Integer.valueOf(1)));
    // Inside positions keep an inset of 2 from the border: x = 40 - 2 - 10 = 28 at the right, y =
    // 2 at the top.
    assertEquals(new YPoint(28, 8), m.getLabelPlacement(size, nl, Integer.valueOf(4096)));
    assertEquals(new YPoint(15, 2), m.getLabelPlacement(size, nl, Integer.valueOf(1024)));

    NLabel label = new NLabel(m, nl);
    YList candidates = m.getLabelCandidates(label, nl);
    assertEquals(5, candidates.size());
    for (YCursor c = candidates.cursor(); c.ok(); c.next()) {
      YRectangle box = ((LabelCandidate) c.current()).getBoundingBox();
      // Each of the five candidate boxes must fit inside the node shrunk by the inset 2, that is
      // within x 2..38 and y 2..18.
      assertTrue(box.getX() >= 2 && box.getX() + 10 <= 38 && box.getY() >= 2 && box.getY() + 4 <= 18);
    }

    // the eight outside positions, the distance changed
    m = new DiscreteNodeLabelModel(255, 2);
    m.setDistance(5);
    assertEquals(Integer.valueOf(1), m.getDefaultParameter());
    // With distance 5 the outside points clear the node by 5: above at y = -4 - 5 = -9, at the
    // lower right corner (40 + 5, 20 + 5), on the left at x = -10 - 5 = -15.
    assertEquals(new YPoint(15, -9), m.getLabelPlacement(size, nl, Integer.valueOf(1)));
    assertEquals(new YPoint(45, 25), m.getLabelPlacement(size, nl, Integer.valueOf(128)));
    assertEquals(new YPoint(-15, 8), m.getLabelPlacement(size, nl, Integer.valueOf(16)));
    label = new NLabel(m, nl);
    candidates = m.getLabelCandidates(label, nl);
    assertEquals(8, candidates.size());

    // a candidate applied to its label moves the label there
    LabelCandidate se = find(candidates, Integer.valueOf(128));
    assertSame(label, se.getOwner());
    assertFalse(se.isPropagated());
    // Propagating sets the owner's parameter, after which the box the model recomputes for the
    // label starts at the candidate's location.
    se.propagate();
    assertTrue(se.isPropagated());
    assertEquals(Integer.valueOf(128), label.getModelParameter());
    assertEquals(se.getLocation(), new YPoint(label.getBox().getX(), label.getBox().getY()));
  }

  @Test
  public void freeAndEdgeOppositeNodeLabels()
  {
    NodeLayout nl = node(100, 100);
    YDimension size = new YDimension(10, 4);
    FreeNodeLabelModel free = new FreeNodeLabelModel();
    free.setLocation(-3, 7);
    NLabel label = new NLabel(free, nl);
    // The free model's offset (-3, 7) is measured from the node's upper left corner (100, 100).
    assertEquals(97, label.getBox().getX(), 0);
    assertEquals(107, label.getBox().getY(), 0);
    FreeNodeLabelModel.ModelParameter p = (FreeNodeLabelModel.ModelParameter) free.getDefaultParameter();
    p.setPoint(50, 0);
    // A second call returns an object other than p, so changing p only affects placements that are
    // given p.
    assertNotSame(p, free.getDefaultParameter());
    assertEquals(new YPoint(150, 100), free.getLabelPlacement(size, nl, p));
    YList candidates = free.getLabelCandidates(label, nl);
    assertEquals(1, candidates.size());
    assertEquals(new YPoint(97, 107), ((LabelCandidate) candidates.first()).getLocation());

    // the label sits on the border opposite to the edges
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node v = g.createNode(), right = g.createNode(), below = g.createNode();
    g.setSize(v, 40, 20);
    g.setLocation(v, 0, 0);
    g.setLocation(right, 300, 10);
    g.setLocation(below, 20, 300);
    Edge e = g.createEdge(v, right);
    EdgeOppositeNodeLabelModel m = new EdgeOppositeNodeLabelModel(g, v);
    // a hidden edge does not count: the top border
    g.hide(e);
    // The label is centred on a border: y = 0 - 4 / 2 = -2 on the top one, or x = 0 - 10 / 2 = -5
    // on the left one with the vertical centre at 8.
    assertEquals(new YPoint(15, -2), m.getLabelPlacement(size, g.getLayout(v), null));
    g.unhide(e);
    assertEquals(new YPoint(-5, 8), m.getLabelPlacement(size, g.getLayout(v), null));
    // an incoming edge from below, arriving over a bend: away from both, up and left
    Edge f = g.createEdge(below, v);
    g.getLayout(f).addPoint(20, 200);
    YPoint q = m.getLabelPlacement(size, g.getLayout(v), null);
    // The label's centre (10, 0) lies on the top border, left of its middle.
    assertEquals(new YPoint(5, -2), q);
    // unbound: the top border
    m = new EdgeOppositeNodeLabelModel(null, null);
    // With no graph or node bound the model uses the top border and offers a single candidate.
    assertEquals(new YPoint(15, -2), m.getLabelPlacement(size, g.getLayout(v), null));
    assertEquals(1, m.getLabelCandidates(new NLabel(m, g.getLayout(v)), g.getLayout(v)).size());
  }

  @Test
  public void edgeLabelCandidates()
  {
    NodeLayout s = node(0, 0), t = node(200, 0);
    DefaultEdgeLayout el = new DefaultEdgeLayout();
    ELabel label = new ELabel();

    // nine positions along the edge between the boxes grown by 3: x 43 to 197
    DiscreteEdgeLabelModel dm = new DiscreteEdgeLabelModel(511, 3);
    // The grown node boxes end at 40 + 3 = 43 and start at 200 - 3 = 197, so the middle label's x
    // is (43 + 197) / 2 - 5 = 115; labels on the edge line y = 10 have y = 8, above it y = 10 - 3
    // - 4 = 3, below it y = 10 + 3 = 13, and the end labels sit at x = 43 or x = 197 - 10 = 187.
    label.model = dm;
    assertEquals(Integer.valueOf(16), dm.getDefaultParameter());
    YList candidates = dm.getLabelCandidates(label, el, s, t);
    assertEquals(9, candidates.size());
    // Each pos[i] is checked against the pair xy[2i], xy[2i + 1].
    int[] pos = {16, 2, 128, 8, 32, 1, 256};
    double[] xy = {115, 8, 115, 3, 115, 13, 43, 8, 187, 8, 43, 3, 187, 13};
    for (int i = 0; i < pos.length; i++) {
      EdgeLabelCandidate c = (EdgeLabelCandidate) find(candidates, Integer.valueOf(pos[i]));
      assertEquals(new YPoint(xy[2 * i], xy[2 * i + 1]), c.getLocation());
    }
    // a bend: by symmetry the middle of the path is the bend
    el.addPoint(120, 100);
    YPoint p = dm.getLabelPlacement(new YDimension(10, 4), el, s, t, Integer.valueOf(16));
    // The path (20, 10), (120, 100), (220, 10) is symmetric about its bend; moving the placement
    // by half the label size gives the label's centre.
    assertEquals(0, YPoint.distance(new YPoint(120, 100), p.moveBy(5, 2)), 1e-9);

    // the slider offers places on the edge that its placement reproduces
    el.clearPoints();
    SliderEdgeLabelModel sm = new SliderEdgeLabelModel(SliderEdgeLabelModel.CENTER_SLIDER);
    label.model = sm;
    candidates = sm.getLabelCandidates(label, el, s, t);
    assertTrue(candidates.size() > 2);
    for (YCursor c = candidates.cursor(); c.ok(); c.next()) {
      LabelCandidate lc = (LabelCandidate) c.current();
      // Every slider candidate is centred vertically on the edge line y = 10, and
      // getLabelPlacement with its own parameter reproduces its location.
      assertEquals(10, lc.getY() + lc.getHeight() / 2, 1e-9);
      assertEquals(lc.getLocation(), sm.getLabelPlacement(new YDimension(10, 4), el, s, t, lc.getParameter()));
    }
    LabelCandidate last = (LabelCandidate) candidates.last();
    last.propagate();
    // The label receives the candidate's parameter object itself, not an equal copy.
    assertSame(last.getModelParameter(), label.getModelParameter());
  }
}
