package y.layout.labeling;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.DataProviderAdapter;
import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.DiscreteEdgeLabelModel;
import y.layout.DiscreteNodeLabelModel;
import y.layout.EdgeLabelLayout;
import y.layout.LabelModelTest;
import y.layout.NodeLabelLayout;
import y.layout.transformer.GraphTransformer;

/**
 * Placing labels: greedy, by simulated annealing, and after a layout.
 * The drawing: nodes a, b, c of size 10 x 10 at (0,0), (-11,0) and
 * (0,-50), the edge a-c straight up, and a label of size 10 x 4 at each
 * node, at one of the eight places around it, 2 away.
 */
public class LabelingTest
{
  /**
   * Model parameters for the label places used below.
   */
  static final Integer N = Integer.valueOf(1), E = Integer.valueOf(8), W = Integer.valueOf(16);

  DefaultLayoutGraph g = new DefaultLayoutGraph();
  /**
   * b's box ends at x -1 and a's starts at 0; the gap of 1 leaves no room for a label between
   * them.
   */
  Node a = node(0, 0), b = node(-11, 0), c = node(0, -50);

  {
    // Runs after the field initializers above, so g, a and c already exist.
    g.createEdge(a, c);
  }

  Node node(double x, double y)
  {
    Node v = g.createNode();
    g.setSize(v, 10, 10);
    g.setLocation(v, x, y);
    g.setLabelLayout(v, new NodeLabelLayout[] {
      new LabelModelTest.NLabel(new DiscreteNodeLabelModel(255, 2), g.getLayout(v))});
    return v;
  }

  NodeLabelLayout label(Node v)
  {
    return g.getLabelLayout(v)[0];
  }

  /** No label overlaps another label or a node, nor lies on the edge a-c. */
  void assertNoOverlaps()
  {
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      YRectangle box = label(nc.node()).getBox();
      for (NodeCursor nd = g.nodes(); nd.ok(); nd.next()) {
        Node v = nd.node();
        // The fixed 10 x 10 box holds only while no node has been resized before this is called.
        assertFalse(YRectangle.intersects(box, new YRectangle(g.getX(v), g.getY(v), 10, 10)));
        if (v != nc.node())
          assertFalse(YRectangle.intersects(box, label(v).getBox()));
      }
      double x = g.getCenterX(a);
      // The edge a-c is the vertical line at a's centre x; a box fails when it straddles that line
      // between the centres of c and a.
      assertFalse(box.getX() < x && box.getX() + 10 > x
                  && box.getY() < g.getCenterY(a) && box.getY() + 4 > g.getCenterY(c));
    }
  }

  @Test
  public void greedyLabelingAvoidsOverlapsAndKeepsUnselectedLabels()
  {
    // a's first free place is north-west, where b's north place is too;
    // c's label is not selected and stays west
    label(c).setModelParameter(W);
    GreedyMISLabeling greedy = new GreedyMISLabeling();
    greedy.setStoreRects(true);
    // Selects which labels to place: all but c's.
    g.addDataProvider("INPUT", new DataProviderAdapter() {
      public boolean getBool(Object label)
      {
        return label != label(c);
      }
    });
    greedy.label(g, "INPUT");
    assertEquals(W, label(c).getModelParameter());
    assertNoOverlaps();
    // eight candidates each for a and b, the current place for c
    assertEquals(17, greedy.getRects().size());

    // where overlaps with nodes are removed, a label left without a place
    // goes to its default place
    label(a).setModelParameter(E);
    g.setSize(b, 100, 60);
    // b now covers -50 to 50 and -30 to 30, a's box and every place of its label, so a keeps none.
    g.setLocation(b, -50, -30);
    greedy.setRemoveNodeOverlapps(true);
    greedy.label(g, "INPUT");
    assertEquals(N, label(a).getModelParameter());
  }

  @Test
  public void edgeLabelsArePlacedToo()
  {
    Edge e = g.edges().edge();
    DiscreteEdgeLabelModel m = new DiscreteEdgeLabelModel(511, 2);
    LabelModelTest.ELabel el = new LabelModelTest.ELabel(m);
    g.setLabelLayout(e, new EdgeLabelLayout[] {el});
    new GreedyMISLabeling().doLayout(g);
    assertNoOverlaps();
    // Where the placed edge label lies, from its model parameter; it must be clear of every node
    // label.
    YPoint p = m.getLabelPlacement(el.getBox(), g.getLayout(e), g.getLayout(a), g.getLayout(c),
                                   el.getModelParameter());
    YRectangle box = new YRectangle(p.getX(), p.getY(), 10, 4);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      assertFalse(YRectangle.intersects(box, label(nc.node()).getBox()));
  }

  @Test
  public void simulatedAnnealingAvoidsOverlaps()
  {
    new SALabeling().doLayout(g);
    assertNoOverlaps();
  }

  @Test
  public void labelsArePlacedAfterALayout()
  {
    label(a).setModelParameter(E);
    // With both labels east, b's label lies over a, an overlap the labeling must remove.
    label(b).setModelParameter(E);
    GraphTransformer t = new GraphTransformer();
    t.setScaleFactor(2);
    t.setLabelLayouterEnabled(true);
    t.doLayout(g);
    // Scale 2 doubles the 11 between a and b to exactly 22.
    assertEquals(22, g.getX(a) - g.getX(b), 0);
    assertNoOverlaps();
  }
}
