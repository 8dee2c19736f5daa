package y.layout;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Laying out a copy: the graph stays, the result is keyed by the
 * originals, data providers reach the copy, and doLayout writes back.
 */
public class BufferedLayouterTest
{
  /**
   * Moves the selected nodes right by 100, adds a bend to every edge and
   * puts every label at its model's last candidate.
   */
  static class ShiftSelected implements Layouter
  {
    /**
     * Starts true, so the assertFalse after calcLayout only passes if doLayout really read the
     * selection of a fresh node.
     */
    boolean dummySelected = true;

    public boolean canLayout(LayoutGraph g)
    {
      return true;
    }

    public void doLayout(LayoutGraph g)
    {
      // A node made in the copy has no entry in the original map, so the provider must answer
      // false for it. The node is removed again so the copy keeps one node per original.
      DataProvider selected = g.getDataProvider(SELECTED_NODES);
      Node dummy = g.createNode();
      dummySelected = selected.getBool(dummy);
      g.removeNode(dummy);
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (selected.getBool(v))
          g.moveBy(v, 100, 0);
        NodeLabelLayout[] labels = g.getLabelLayout(v);
        for (int i = 0; i < labels.length; i++) {
          // Each label of the copy reports its own node of the copy as its feature.
          assertSame(v, g.getFeature(labels[i]));
          ((LabelCandidate) labels[i].getLabelModel().getLabelCandidates(labels[i], g.getLayout(v)).last()).propagate();
        }
      }
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        g.getLayout(e).addPoint(60, 70);
        EdgeLabelLayout label = g.getLabelLayout(e)[0];
        assertSame(e, g.getFeature(label));
        ((LabelCandidate) label.getLabelModel().getLabelCandidates(label, g.getLayout(e),
          g.getLayout(e.source()), g.getLayout(e.target())).last()).propagate();
      }
    }
  }

  @Test
  public void layoutOfACopyComesBackKeyedByTheOriginals()
  {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    Edge e = g.createEdge(a, b);
    g.setSize(a, 40, 20);
    g.setLocation(a, 0, 0);
    g.setLocation(b, 0, 100);
    // Mask 255 with distance 2 gives the eight outside positions. The label starts at parameter 1
    // and its last candidate is 128.
    LabelModelTest.NLabel nlabel = new LabelModelTest.NLabel(new DiscreteNodeLabelModel(255, 2), g.getLayout(a));
    g.setLabelLayout(a, new NodeLabelLayout[] {nlabel});
    LabelModelTest.ELabel elabel = new LabelModelTest.ELabel();
    // Starts at the default 16; the last of its nine candidates is 256.
    elabel.model = new DiscreteEdgeLabelModel(511, 2);
    elabel.param = elabel.model.getDefaultParameter();
    g.setLabelLayout(e, new EdgeLabelLayout[] {elabel});
    NodeMap selection = g.createNodeMap();
    selection.setBool(a, true);
    g.addDataProvider(Layouter.SELECTED_NODES, selection);

    ShiftSelected layouter = new ShiftSelected();
    GraphLayout result = new BufferedLayouter(layouter).calcLayout(g);
    assertFalse(layouter.dummySelected);
    // the graph is unchanged
    assertEquals(0, g.getX(a), 0);
    assertEquals(0, g.getLayout(e).pointCount());
    assertEquals(Integer.valueOf(1), nlabel.getModelParameter());
    assertEquals(Integer.valueOf(16), elabel.getModelParameter());
    // the result, by original node and edge: only the selected node moved
    assertEquals(100, result.getNodeLayout(a).getX(), 0);
    assertEquals(0, result.getNodeLayout(b).getX(), 0);
    assertEquals(100, result.getNodeLayout(b).getY(), 0);
    assertEquals(1, result.getEdgeLayout(e).pointCount());
    NodeLabelLayout moved = result.getNodeLabelLayout(a)[0];
    assertEquals(Integer.valueOf(128), moved.getModelParameter());
    // a moved to x 100 and is 40 wide, so the lower right position puts the label at 100 + 40 + 2
    // = 142.
    assertEquals(142, moved.getBox().getX(), 0);
    // The width 140 is 100 + 40 from the moved node. The label ends at 152, outside it, so label
    // boxes do not widen the box.
    assertEquals(new Rectangle(0, 0, 140, 100), result.getBoundingBox());

    // doLayout into another layout leaves the graph as it is
    new BufferedLayouter(layouter).doLayout(g, result);
    // a stood at 100 in result and is shifted once more, to 200, while g keeps 0.
    assertEquals(200, result.getNodeLayout(a).getX(), 0);
    assertEquals(Integer.valueOf(16), elabel.getModelParameter());

    // doLayout writes the result back into the graph
    new BufferedLayouter(layouter).doLayout(g, g);
    // g still had a at 0, so one shift brings it to 100; the size comes back unchanged.
    assertEquals(100, g.getX(a), 0);
    assertEquals(40, g.getWidth(a), 0);
    assertEquals(0, g.getX(b), 0);
    assertEquals(1, g.getLayout(e).pointCount());
    assertEquals(Integer.valueOf(128), nlabel.getModelParameter());
    assertEquals(Integer.valueOf(256), elabel.getModelParameter());
  }
}
