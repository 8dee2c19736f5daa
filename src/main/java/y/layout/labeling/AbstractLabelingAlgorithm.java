package y.layout.labeling;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLabelLayout;
import y.layout.LabelCandidate;
import y.layout.LayoutGraph;
import y.layout.NodeLabelLayout;
import y.layout.ProfitModel;

/**
 * The base of the labeling algorithms: it gathers the labels of a graph
 * and their candidate places, and hands them to {@link #label(LayoutGraph, Label[])},
 * which chooses a candidate for each label.
 * <p>
 * A candidate that overlaps nodes or edges other than its own gets an
 * overlap penalty, one for each node or edge it overlaps; if overlaps of
 * that kind are to be removed, it is dropped instead.
 * </p>
 * As a layout stage it places all labels after its core layouter ran.
 */
public abstract class AbstractLabelingAlgorithm extends AbstractLayoutStage
{
  private boolean removeNodeOverlaps;
  private boolean removeEdgeOverlaps;
  private boolean storeRects;
  private YList rects = new YList();
  private ProfitModel profitModel;

  /**
   * Chooses a place for each label that is not placed yet among its
   * candidates, and applies it.
   */
  protected abstract void label(LayoutGraph graph, Label[] labels);

  /** Lays out the graph with the core layouter, then places all labels. */
  public void doLayout(LayoutGraph graph)
  {
    doLayoutCore(graph);
    // A null provider selects every label.
    labelSelected(graph, null);
  }

  /** Whether the core layouter can lay out the graph. */
  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  /**
   * Places the labels of the graph for which the data provider registered
   * under the given key answers true; the other labels stay where they
   * are, and the labels placed avoid them.
   */
  public void label(LayoutGraph graph, Object key)
  {
    labelSelected(graph, graph.getDataProvider(key));
  }

  /** Places the labels selected by dp, or all labels if dp is null. */
  private void labelSelected(LayoutGraph graph, DataProvider dp)
  {
    YList labels = new YList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeLabelLayout[] nll = graph.getLabelLayout(nc.node());
      for (int i = 0; i < nll.length; i++) {
        // The index is the label's position in the array handed to label(Graph, Label[]).
        NodeLabel label = new NodeLabel(labels.size(), nll[i]);
        // A label the provider answers false for counts as placed, keeps its place and is not
        // rated.
        label.setPlaced(dp != null && !dp.getBool(nll[i]));
        labels.add(label);
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLabelLayout[] ell = graph.getLabelLayout(ec.edge());
      for (int i = 0; i < ell.length; i++) {
        EdgeLabel label = new EdgeLabel(labels.size(), ell[i]);
        label.setPlaced(dp != null && !dp.getBool(ell[i]));
        labels.add(label);
      }
    }
    // A new list each run, so getRects only holds the last run's candidates.
    rects = new YList();
    Label[] array = new Label[labels.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = (Label) labels.elementAt(i);
      Label label = array[i];
      // Placed labels get candidates too, their current place, so the labels being placed can
      // avoid them.
      label.createCandidates(graph);
      if (!label.isPlaced())
        rateCandidates(graph, label instanceof NodeLabel ? (Object) graph.getFeature(((NodeLabel) label).nll)
                       : graph.getFeature(((EdgeLabel) label).ell), label.getCandidates());
      if (storeRects)
        rects.addAll(label.getCandidates().cursor());
    }
    label(graph, array);
  }

  /**
   * Sets the overlap penalty of each candidate of a label of the given
   * node or edge, or drops it from the list where such overlaps are to be removed.
   */
  private void rateCandidates(LayoutGraph graph, Object owner, YList candidates)
  {
    for (YCursor c = candidates.cursor(); c.ok(); c.next()) {
      LabelCandidate lc = (LabelCandidate) c.current();
      YRectangle box = lc.getBoundingBox();
      int nodes = 0;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (v != owner && YRectangle.intersects(box, new YRectangle(graph.getX(v), graph.getY(v),
                                                                  graph.getWidth(v), graph.getHeight(v))))
          nodes++;
      }
      int edges = 0;
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        if (ec.edge() != owner && crosses(graph.getPath(ec.edge()), box))
          edges++;
      // Any single overlap of a removed kind drops the candidate; otherwise the penalty is the
      // number of nodes plus edges it overlaps.
      if ((removeNodeOverlaps && nodes > 0) || (removeEdgeOverlaps && edges > 0))
        candidates.remove(lc);
      else
        lc.setOverlappPenalty(nodes + edges);
    }
  }

  /** Whether a segment of the path runs through the inside of the box. */
  private static boolean crosses(YPointPath path, YRectangle box)
  {
    YCursor c = path.cursor();
    // A path of one point has no segment and gives false.
    YPoint p = (YPoint) c.current();
    for (c.next(); c.ok(); c.next()) {
      YPoint q = (YPoint) c.current();
      // clip the segment from p to q to the box
      double t0 = 0;
      double t1 = 1;
      double dx = q.getX() - p.getX();
      double dy = q.getY() - p.getY();
      // The four pairs bound the segment against the left, right, top and bottom side of the box,
      // with t running from p (0) to q (1).
      double[] dir = {-dx, dx, -dy, dy};
      double[] room = {p.getX() - box.getX(), box.getX() + box.getWidth() - p.getX(),
                       p.getY() - box.getY(), box.getY() + box.getHeight() - p.getY()};
      for (int i = 0; i < 4 && t0 < t1; i++) {
        if (dir[i] == 0) {
          // A segment parallel to a side and not strictly inside it misses the box.
          if (room[i] <= 0)
            t1 = t0;
        }
        else if (dir[i] < 0)
          t0 = Math.max(t0, room[i] / dir[i]);
        else
          t1 = Math.min(t1, room[i] / dir[i]);
      }
      // t0 equal to t1 means the segment only touches the border or a corner, which does not
      // count. Example: (0,5) to (10,5) against the box x 2 to 4, y 0 to 10 gives t0 = 0.2 and t1
      // = 0.4, so it crosses.
      if (t0 < t1)
        return true;
      p = q;
    }
    return false;
  }

  /**
   * The profit of the candidate by the profit model; 1 for every
   * candidate if no model is set.
   */
  protected double getProfit(LabelCandidate lc)
  {
    // Without a model all candidates are worth the same.
    return profitModel == null ? 1 : profitModel.getProfit(lc);
  }

  /** Sets the model that rates the candidates. */
  public void setProfitModel(ProfitModel profitModel)
  {
    this.profitModel = profitModel;
  }

  /** Whether candidates that overlap nodes are dropped. */
  public boolean getRemoveNodeOverlapps()
  {
    return removeNodeOverlaps;
  }

  /**
   * Sets whether candidates that overlap nodes are dropped, rather than
   * kept with a penalty.
   */
  public void setRemoveNodeOverlapps(boolean removeNodeOverlaps)
  {
    this.removeNodeOverlaps = removeNodeOverlaps;
  }

  /** Whether candidates that overlap edges are dropped. */
  public boolean getRemoveEdgeOverlapps()
  {
    return removeEdgeOverlaps;
  }

  /**
   * Sets whether candidates that overlap edges are dropped, rather than
   * kept with a penalty.
   */
  public void setRemoveEdgeOverlapps(boolean removeEdgeOverlaps)
  {
    this.removeEdgeOverlaps = removeEdgeOverlaps;
  }

  /** Whether the candidates of the last run are kept for {@link #getRects()}. */
  public boolean isStoreRects()
  {
    return storeRects;
  }

  public void setStoreRects(boolean storeRects)
  {
    this.storeRects = storeRects;
  }

  /**
   * The {@link LabelCandidate}s of the last run, if they are kept (see
   * {@link #setStoreRects(boolean)}).
   */
  public YList getRects()
  {
    return rects;
  }
}
