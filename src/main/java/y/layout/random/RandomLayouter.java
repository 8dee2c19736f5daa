package y.layout.random;

import java.awt.Rectangle;
import java.util.Random;

import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * CanonicMultiStage
 * implementation that computes a random node layout.
 * The "aesthetic quality" of the resulting layout
 * is very low. This is not intended for real (production) use,
 * it might be used for studies and since it uses almost no time,
 * it can be used to initialize the node locations if a "randomized"
 * layout is required.
 */
public class RandomLayouter extends CanonicMultiStageLayouter {
  private Rectangle bounds;

  /**
   * Sets the rectangular bounds that are used to compute
   * the layout.
   */
  public void setLayoutBounds(Rectangle r) {
    // The rectangle is stored as given, not copied, so later changes to it affect the next layout
    // run.
    bounds = r;
  }
  
  /**
   * Gets the rectangular bounds that are used to compute
   * the layout.
   */
  public Rectangle getLayoutBounds() {
    return bounds;
  }

  /**
   * Creates new instance of <code>RandomLayouter</code>.  By default the layout is
   * computed within a <code>Rectangle</code> with upper left corner at (0,0) and
   * width and height of (500, 500).
   */
  public RandomLayouter() {
    // default layout area
    bounds = new Rectangle(0, 0, 500, 500);

    // connected components are not laid out separately
    setComponentLayouterEnabled(false);
  }

  /**
   * This implementation can layout all kinds of graphs.
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    // Any graph is accepted, including an empty one; no structural precondition applies.
    return true;
  }
  /**
   * Compute random layout. This implementation does <b>not</b> reroute
   * edges (it sets the edge control points to the two end points of the edge).
   *
   */
  public void doLayoutCore(LayoutGraph graph) {
    // get the maximum node extend
    double maxWidth = 0.0;
    // Both maxima start at 0, so an empty graph leaves the bounds unshrunk and the node loop does
    // nothing.
    double maxHeight = 0.0;
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      maxWidth = Math.max(maxWidth, graph.getWidth(nc.node()));
      maxHeight = Math.max(maxHeight, graph.getHeight(nc.node()));
      nc.next();
    }

    // the layout area is the specified rectangle reduced
    // by the larges node extent in each dimension
    Rectangle r = new Rectangle();
    // Centers are inset by half the largest node extent so every node box stays inside bounds. For
    // example, bounds 0,0,500,500 with a largest node of 40x20 give center x in 20..480 and y in
    // 10..490.
    r.setFrame(bounds.getX() + 0.5 * maxWidth,
               bounds.getY() + 0.5 * maxHeight,
               bounds.getWidth() - maxWidth,
               bounds.getHeight() - maxHeight);

    // iterate over nodes
    Random rnd = new Random();
    NodeCursor nc2 = graph.nodes();
    while (nc2.ok()) {
      YPoint p = new YPoint(rnd.nextDouble() * r.getWidth() + r.getX(),
                            rnd.nextDouble() * r.getHeight() + r.getY());
      graph.setCenter(nc2.node(), p);
      nc2.next();
    }

    // remove existing path information
    LayoutTool.resetPaths(graph);
  }
}
