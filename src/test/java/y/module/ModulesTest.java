/*
 * Runs layout modules the way a user would, by setting option handler values and then calling
 * start, and checks the result on the Graph2D that each test builds. The helpers build a ring of
 * nodes and measure centre distances. View stands in for a view shown on screen, and its frame
 * count shows whether a result was animated. ShiftModule and TreeModule are minimal LayoutModule
 * subclasses: they show which graph a layouter receives, how the result reaches g with and without
 * a view, and what happens when a layouter refuses the graph.
 */
package y.module;

import static org.junit.Assert.*;

import java.awt.HeadlessException;
import java.awt.Rectangle;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.WrongGraphStructure;
import y.base.YCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.tree.TreeLayouter;
import y.option.OptionHandler;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.NodeLabel;

/**
 * The modules run as the option dialog would leave them: options set on
 * the module's handler, then start(graph). Nodes are 30 x 30, placed by
 * their centres.
 */
public class ModulesTest
{
  Graph2D g = new Graph2D();

  /** A ring of n nodes, the i-th at (40 i, 53 i mod 91). */
  Node[] ring(int n)
  {
    // The y values are 53 i mod 91, so for n 8 they run 0, 53, 15, 68, 30, 83, 45 and 7, and the
    // ring does not lie on one line; the edge from the last node back to v[0] closes it.
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++)
      v[i] = g.createNode(40 * i, 53 * i % 91);
    for (int i = 0; i < n; i++)
      g.createEdge(v[i], v[(i + 1) % n]);
    return v;
  }

  double dist(Node a, Node b)
  {
    return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
  }

  /** A view of the graph, sized as if shown, that counts the frames painted. */
  static class View extends Graph2DView
  {
    int frames;

    View(Graph2D g, int w, int h)
    {
      super(g);
      // The size gives the view a non-empty visible rectangle, which the random test and the morph
      // test compare the graph against.
      setSize(w, h);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
      // The method counts instead of painting, so no screen is needed; each call counts as one
      // frame.
      frames++;
    }
  }

  @Test
  public void organicFollowsEdgeLengthSphereOfActionAndPlacement()
  {
    Node[] v = ring(8);
    OrganicLayoutModule m = new OrganicLayoutModule();
    OptionHandler oh = m.getOptionHandler();
    oh.set("Activate Deterministic Mode", Boolean.TRUE);
    oh.set("Edge Length", Integer.valueOf(200));
    m.start(g);
    // With an edge length of 200, each pair of ring neighbours must end up more than 150 apart.
    for (int i = 0; i < 8; i++)
      assertTrue(dist(v[i], v[(i + 1) % 8]) > 150);

    // only the selected nodes move: the others keep their distances
    g.setSelected(v[0], true);
    g.setSelected(v[1], true);
    // v2 and v7 are both unselected, so their distance must come out exactly the same, while the
    // selected v0 and v1 are pulled closer by the shorter edge length of 50.
    double d27 = dist(v[2], v[7]), d01 = dist(v[0], v[1]), d02 = dist(v[0], v[2]);
    oh.set("Edge Length", Integer.valueOf(50));
    oh.set("Sphere of Action", "only selection");
    m.start(g);
    assertEquals(d27, dist(v[2], v[7]), 1e-9);
    assertTrue(dist(v[0], v[1]) < d01 && dist(v[0], v[2]) < d02);

    // no iteration: the initial placement is all there is
    oh.set("Sphere of Action", "all");
    oh.set("Iteration Factor", Double.valueOf(0));
    oh.set("Initial Placement", "at (0,0)");
    m.start(g);
    // With an iteration factor of 0, placing at (0,0) leaves all eight centres on one point, at
    // distance 0 from v[0].
    for (int i = 1; i < 8; i++)
      assertEquals(0, dist(v[0], v[i]), 0);
    oh.set("Initial Placement", "Random");
    m.start(g);
    assertTrue(dist(v[0], v[1]) + dist(v[0], v[2]) > 0);
  }

  @Test
  public void randomPlacesTheNodesInsideTheViewAndMorphsThere()
  {
    Node[] v = ring(10);
    View view = new View(g, 400, 300);
    view.setCenter(1000, -500);
    // Centring the view on (1000,-500) puts its 400 x 300 visible rectangle far from the ring, so
    // the nodes can only end up inside it if they are placed relative to the view.
    Rectangle r = view.getVisibleRect();
    assertFalse(r.intersects(g.getBoundingBox()));
    // without options the action runs the module at once
    new LaunchModuleAction(view, new RandomLayoutModule()).actionPerformed(null);
    assertTrue(view.frames > 0);
    // getX and getY give the upper-left corner, so each full 30 x 30 node box must fit inside the
    // rectangle.
    for (int i = 0; i < v.length; i++)
      assertTrue(r.contains(g.getX(v[i]), g.getY(v[i]), 30, 30));
  }

  @Test
  public void randomAndBestFitRotationRunWithAViewThatIsNoGraph2DView()
  {
    Node[] v = ring(4);
    // The anonymous View returns null for its frame and its component; the test only asks that
    // both modules then run without an exception.
    g.setCurrentView(new y.view.View()
    {
      public void updateView() {}
      public java.awt.Frame getFrame() { return null; }
      public Graph2D getGraph2D() { return g; }
      public javax.swing.JComponent getComponent() { return null; }
    });
    new RandomLayoutModule().start(g);
    // v[3] started at x 40 * 3 = 120, so any other x shows that the random module moved it.
    assertTrue(g.getCenterX(v[3]) != 120);
    GraphTransformerModule m = new GraphTransformerModule();
    m.getOptionHandler().set("Operation", "Rotate");
    m.getOptionHandler().set("Apply best fit Rotation", Boolean.TRUE);
    m.start(g);
  }

  @Test
  public void parallelEdgesAreSpreadApart()
  {
    Node p = g.createNode(0, 0), q = g.createNode(200, 50), r = g.createNode(100, 150);
    // The middle edge runs from q to p, so the group of p-q edges includes one of the opposite
    // direction.
    Edge[] e = {g.createEdge(p, q), g.createEdge(q, p), g.createEdge(p, q)};
    Edge qr = g.createEdge(q, r);
    new LaunchModuleAction(new View(g, 300, 300), new ParallelEdgeLayoutModule()).actionPerformed(null);
    // the p-q edges run apart as parallel lines, the single edge stays put
    double[] off = new double[3];
    for (int i = 0; i < 3; i++) {
      EdgeRealizer er = g.getRealizer(e[i]);
      assertEquals(0, er.bendCount());
      // Equal source and target offsets shift both ends by the same vector, which keeps each edge
      // parallel to p-q.
      assertEquals(er.getSourcePort().getOffsetX(), er.getTargetPort().getOffsetX(), 1e-9);
      assertEquals(er.getSourcePort().getOffsetY(), er.getTargetPort().getOffsetY(), 1e-9);
      // how far the ports move the edge off the centre line p-q
      off[i] = (er.getSourcePort().getOffsetX() * 50 - er.getSourcePort().getOffsetY() * 200)
               / Math.hypot(200, 50);
    }
    // After sorting, the check does not depend on which edge got which offset; the two gaps must
    // be equal and greater than 5, so the three lines are evenly spaced.
    java.util.Arrays.sort(off);
    assertTrue(off[1] - off[0] > 5);
    assertEquals(off[1] - off[0], off[2] - off[1], 1e-9);
    assertEquals(0, g.getRealizer(qr).getSourcePort().getOffsetX(), 0);
  }

  @Test
  public void graphTransformerScalesMirrorsAndRotatesToFit()
  {
    Node a = g.createNode(0, 0), b = g.createNode(200, 20), c = g.createNode(100, 40);
    GraphTransformerModule m = new GraphTransformerModule();
    OptionHandler oh = m.getOptionHandler();
    oh.set("Operation", "Scale");
    oh.set("Scale factor", Double.valueOf(2));
    oh.set("Scale node size", Boolean.TRUE);
    m.start(g);
    // A scale factor of 2 doubles the 200 between a and b to 400, and with node sizes scaled, c
    // grows from 30 to 60.
    assertEquals(400, g.getCenterX(b) - g.getCenterX(a), 1e-9);
    assertEquals(60, g.getWidth(c), 1e-9);

    // the selected a and c swap heights, b stays
    g.setSelected(a, true);
    g.setSelected(c, true);
    double ya = g.getCenterY(a), yb = g.getCenterY(b), yc = g.getCenterY(c);
    oh.set("Operation", "Mirror on X-axis");
    oh.set("Act only on selection", Boolean.TRUE);
    // Only a and c are selected, so the mirror swaps their heights while b keeps its exact y.
    m.start(g);
    assertEquals(yc, g.getCenterY(a), 1e-9);
    assertEquals(ya, g.getCenterY(c), 1e-9);
    assertEquals(yb, g.getCenterY(b), 0);

    // a wide drawing turned upright for a tall view
    oh.set("Operation", "Rotate");
    oh.set("Act only on selection", Boolean.FALSE);
    oh.set("Apply best fit Rotation", Boolean.TRUE);
    // The centres are 400 apart in x and 80 in y, and with the 60-wide nodes the box is about 460
    // by 140.
    assertTrue(g.getBoundingBox().width > 2 * g.getBoundingBox().height);
    // getGraph2D returns g itself, so start works on the same graph; the 100 x 400 view is what
    // the best-fit rotation must fit, and the drawing must then be more than twice as tall as it
    // is wide.
    m.start(new View(g, 100, 400).getGraph2D());
    assertTrue(g.getBoundingBox().height > 2 * g.getBoundingBox().width);
  }

  @Test
  public void orthogonalDrawsOnTheGridWithTheNodeSizesAsked()
  {
    Node[] v = ring(5);
    g.createEdge(v[0], v[2]);
    for (int i = 0; i < v.length; i++)
      g.setSize(v[i], 20 + 10 * (i % 3), 20 + 5 * (i % 4));
    OrthogonalLayoutModule m = new OrthogonalLayoutModule();
    OptionHandler oh = m.getOptionHandler();
    oh.set("Grid", Integer.valueOf(40));
    oh.set("Use Randomization", Boolean.FALSE);
    // The first run keeps the asked sizes; Node Size is set to Uniform at the end of the loop, so
    // the second run must give every node v[0]'s height.
    for (int run = 0; run < 2; run++) {
      m.start(g);
      for (int i = 0; i < v.length; i++) {
        assertEquals(0, Math.IEEEremainder(g.getCenterX(v[i]), 40), 1e-9);
        assertEquals(0, Math.IEEEremainder(g.getCenterY(v[i]), 40), 1e-9);
        // unchanged sizes first, then one size for all
        assertEquals(run == 0 ? 20 + 5 * (i % 4) : g.getHeight(v[0]), g.getHeight(v[i]), 0);
      }
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        // Consecutive points of each path share x or y, so every segment is horizontal or
        // vertical.
        YPoint[] p = (YPoint[]) g.getPath(ec.edge()).toVector().toArray(new YPoint[0]);
        for (int k = 1; k < p.length; k++)
          assertTrue(p[k].getX() == p[k - 1].getX() || p[k].getY() == p[k - 1].getY());
      }
      oh.set("Node Size", "Uniform");
    }
    // The tallest height asked was 20 + 5 * 3 = 35, for v[3], and the uniform height must not fall
    // below it.
    assertTrue(g.getHeight(v[0]) >= 35);
  }

  /** Labels placed by the module touch no other node nor each other. */
  void assertLabelsPlaced(LabelingModule m)
  {
    // The 30 x 30 nodes leave gaps of 30 across and 15 down, so many of the eight positions around
    // a node would touch a neighbour.
    Node[] v = {g.createNode(0, 0, "alpha"), g.createNode(60, 0, "beta"),
                g.createNode(0, 45, "gamma"), g.createNode(60, 45, "delta")};
    Edge e = g.createEdge(v[0], v[2]);
    g.setLabelText(e, "edge");
    // The edge label box is recorded before labeling, because with edge labels not placed it must
    // come out unchanged.
    YRectangle edgeLabel = g.getRealizer(e).getLabel(0).getBox();
    for (int i = 0; i < v.length; i++)
      g.getRealizer(v[i]).getLabel().setModel(NodeLabel.EIGHT_POS);
    OptionHandler oh = m.getOptionHandler();
    oh.set("Allow node overlapp", Boolean.FALSE);
    oh.set("Place edge labels", Boolean.FALSE);
    oh.set("Show candidate rectangles", Boolean.TRUE);
    for (int run = 0; run < 2; run++) {
      m.start(g);
      for (int i = 0; i < v.length; i++) {
        YRectangle box = g.getRealizer(v[i]).getLabel().getBox();
        for (int j = 0; j < v.length; j++) {
          // The "&& i != j" lets a label overlap its own node and itself; every other node and
          // label must stay clear of it.
          assertFalse(YRectangle.intersects(box, g.getRealizer(v[j]).getLabel().getBox()) && i != j);
          assertFalse(YRectangle.intersects(box, new YRectangle(g.getX(v[j]), g.getY(v[j]), 30, 30)) && i != j);
        }
      }
      assertEquals(edgeLabel.toString(), g.getRealizer(e).getLabel(0).getBox().toString());
      // the candidates of the last run are shown, those clear of other nodes
      int boxes = 0;
      for (YCursor c = g.drawables(); c.ok(); c.next())
        if (c.current() instanceof LabelingModule.CandidateBox) {
          boxes++;
          assertFalse(((LabelingModule.CandidateBox) c.current()).getBounds().isEmpty());
        }
      // The drawables match the algorithm's rectangles one for one after each run, so the second
      // run replaces the first run's boxes instead of adding to them; four labels with eight
      // positions each give at most 32 candidates, and fewer than 32 shows that some were left
      // out.
      assertEquals(m.getLabelingAlgorithm().getRects().size(), boxes);
      assertTrue(boxes > 4 && boxes < 32);
    }
  }

  @Test
  public void greedyLabelingPlacesTheNodeLabelsAsAsked()
  {
    assertLabelsPlaced(new GreedyLabelingModule());
  }

  @Test
  public void simulatedAnnealingLabelingPlacesTheNodeLabelsAsAsked()
  {
    assertLabelsPlaced(new SimulatedAnnealingLabelingModule());
  }

  /** A module that moves every node 100 to the right, remembering the graph it was given. */
  static class ShiftModule extends LayoutModule
  {
    /**
     * doLayoutCore sets this to the graph it received, so the test can tell whether the layouter
     * worked on g or on another graph.
     */
    LayoutGraph laidOut;

    ShiftModule()
    {
      super("Shift", "", "");
    }

    protected void mainrun()
    {
      CanonicMultiStageLayouter shift = new CanonicMultiStageLayouter()
      {
        protected boolean canLayoutCore(LayoutGraph graph)
        {
          return true;
        }

        protected void doLayoutCore(LayoutGraph graph)
        {
          laidOut = graph;
          for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
            graph.setLocation(nc.node(), graph.getX(nc.node()) + 100, graph.getY(nc.node()));
        }
      };
      shift.enableOnlyCore();
      launchLayouter(shift);
    }
  }

  @Test
  public void aLayoutIsMorphedInAViewAndAppliedDirectlyWithout()
  {
    Node a = g.createNode(0, 0), b = g.createNode(50, 80);
    g.createEdge(a, b);
    ShiftModule m = new ShiftModule();
    m.start(g);
    // Without a view, the layouter works on g itself, and a moves from x 0 to 100.
    assertSame(g, m.laidOut);
    assertEquals(100, g.getCenterX(a), 0);

    View view = new View(g, 300, 300);
    m.start(g);
    // Once a view exists, the same start lays out another graph, and the result reaches g over
    // more than one frame: a ends at 200 and b at 50 + 200 = 250.
    assertNotSame(g, m.laidOut);
    assertTrue(view.frames > 1);
    assertEquals(200, g.getCenterX(a), 1e-9);
    assertEquals(250, g.getCenterX(b), 1e-9);
    assertTrue(view.getVisibleRect().contains(g.getBoundingBox()));
  }

  /** A module running the tree layouter, which refuses a graph that is no tree. */
  static class TreeModule extends LayoutModule
  {
    TreeModule()
    {
      super("Tree", "", "");
    }

    protected void mainrun()
    {
      launchLayouter(new TreeLayouter());
    }
  }

  @Test
  public void aRefusedGraphStaysAsItWas()
  {
    // Three nodes joined in a cycle do not form a tree, so the TreeLayouter refuses them.
    Node[] v = ring(3);
    double x = g.getCenterX(v[1]);
    // with no view the refusal reaches the caller
    try {
      new TreeModule().start(g);
      fail();
    } catch (WrongGraphStructure expected) {
    }
    assertEquals(x, g.getCenterX(v[1]), 0);
    // with a view it is shown in a message dialog, which a headless run cannot open
    try {
      new TreeModule().start(new View(g, 300, 300).getGraph2D());
      fail();
    } catch (HeadlessException expected) {
    }
    assertEquals(x, g.getCenterX(v[1]), 0);
  }
}
