package y.layout.hierarchic;

import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Hierarchic layout module that delegates its task to the
 * {@link y.layout.hierarchic.HierarchicLayouter} implementation.
 *
 * @see     HierarchicLayouter
 */
public class HierarchicModule implements Layouter {

  private HierarchicLayouter layouter = new HierarchicLayouter();

  /**
   * Identifies a polyline style layout.
   */
  public static final byte POLYLINE = 0;
  /**
   * Identifies a linear segments style layout.
   */
  public static final byte LINEAR_SEGMENTS = 1;
  /**
   * Identifies a layout which most like a hierarchical tree.
   */
  public static final byte TREE = 2;

  /**
   * These values differ from HierarchicLayouter's style constants. There, 0 means PENDULUM, so the
   * values are not interchangeable.
   */
  private byte layoutStyle;

  /**
   * Creates a new instance of HierarchicModule.
   */
  public HierarchicModule() {
    // This replaces the PendularDrawer that the layouter installs by default.
    setLayoutStyle(POLYLINE);
  }

  /**
   * Enables or disables port assignments.
   * @param usePorts true if port assignment should be enabled, false otherwise.
   * @see #getUsePorts
   */
  public void setUsePorts(boolean usePorts) {
    layouter.setUsePorts(usePorts);
  }

  /**
   * Returns whether or not port assignment is enabled.
   * @return true if port assignment is enabled.
   * @see #setUsePorts
   */
  public boolean getUsePorts() {
    return layouter.getUsePorts();
  }

  /**
   * Sets the layout style.
   * @param style Either <tt>POLYLINE</tt>, <tt>LINEAR_SEGMENTS</tt>,
   * or <tt>TREE</tt>.
   */
  public void setLayoutStyle(byte style) {
    // The given value is stored even when it is unknown, and getLayoutStyle returns it unchanged.
    // The drawer then falls back to PolylineDrawer.
    layoutStyle = style;
    AbstractDrawer drawer;
    switch (layoutStyle) {
      case POLYLINE : drawer = new PolylineDrawer();
      break;
      case LINEAR_SEGMENTS : drawer = new LinearSegmentsDrawer();
      break;
      case TREE : drawer = new TreeDrawer();
      break;
      default : drawer = new PolylineDrawer();
    }
    // setDrawer copies the layouter's current node and layer distances, so changing the style
    // keeps earlier distance settings.
    layouter.setDrawer(drawer);
  }

  /**
   * Returns the layout style.
   * @return Either <tt>POLYLINE</tt>, <tt>LINEAR_SEGMENTS</tt>, or <tt>TREE</tt>.
   */
  public byte getLayoutStyle() {
    return layoutStyle;
  }

  /**
   * Sets the minimal horizontal distance of the nodes to each other.
   * @param minDist the minimal distance of nodes on the same layer
   * @see AbstractDrawer#setMinimalNodeDistance
   */
  public void setMinimalNodeDistance(double minDist) {
    layouter.setMinimalNodeDistance(minDist);
  }


  /**
   * Sets the minimal vertical distance of the layers to each other.
   * @param minDist the vertical distance of nodes on different layers;
   *        must be greater zero
   * @see AbstractDrawer#setMinimalLayerDistance
   */
  public void setMinimalLayerDistance(double minDist) {
    layouter.setMinimalLayerDistance(minDist);
  }


  /**
   * Enables or disables a post processing procedure to remove crossings of neighbored edges.
   */
  public void setRemoveFalseCrossings(boolean removeFalseCrossings) {
    layouter.setRemoveFalseCrossings(removeFalseCrossings);
  }

  /**
   * Sets the maximum number of milliseconds this algorithm should run.
   */
  public void setMaximalDuration(long maximalDuration) {
    layouter.setMaximalDuration(maximalDuration);
  }


  /**
   * Sets the threshold below which a bend point that lies (almost) on the
   * line through its neighbors is removed.
   * @param bendReductionThreshold a value above 0.0.
   * @see #getBendReductionThreshold
   */
  public void setBendReductionThreshold(int bendReductionThreshold) {
    layouter.setBendReductionThreshold(bendReductionThreshold);
  }

  /**
   * Returns the threshold below which a bend point that lies (almost) on the
   * line through its neighbors is removed.
   * @see #setBendReductionThreshold    
   */
  public int getBendReductionThreshold() {
    return layouter.getBendReductionThreshold();
  }

  public boolean canLayout(LayoutGraph graph) {
    return layouter.canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    layouter.doLayout(graph);
  }

}
