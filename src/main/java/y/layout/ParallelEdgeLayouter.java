package y.layout;

import y.algo.GraphHider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;

/**
 * A layout stage that draws parallel edges, the edges that join the same
 * two nodes, side by side.
 * <p>
 * While the core layouter runs, only the first edge of each group of
 * parallel edges is in the graph. Afterwards every edge of the group gets
 * the path of that edge, moved sideways, so that the paths of the group
 * lie 10 apart and are centred on the path the core layouter drew.
 * Without a core layouter the current path of the first edge is spread.
 * Self loops are left to the {@link SelfLoopLayouter}.
 * </p>
 */
public class ParallelEdgeLayouter extends AbstractLayoutStage
{
  /** The distance between neighbouring paths of a group. */
  private static final double LINE_DISTANCE = 10;

  public ParallelEdgeLayouter()
  {
  }

  /**
   * Lays out the graph without its parallel edges with the core layouter,
   * then spreads each group of parallel edges.
   */
  public void doLayout(LayoutGraph graph)
  {
    YList groups = findGroups(graph);
    // The core sees one edge per group. The hidden edges must be unhidden before spread, which
    // writes a path for every edge of a group.
    GraphHider hider = hideAllButFirst(graph, groups);
    doLayoutCore(graph);
    hider.unhideEdges();
    for (YCursor c = groups.cursor(); c.ok(); c.next())
      spread(graph, (EdgeList) c.current());
  }

  /** Whether the core layouter can lay out the graph without its parallel edges. */
  public boolean canLayout(LayoutGraph graph)
  {
    // The edges are unhidden again, so the graph is left as it was.
    GraphHider hider = hideAllButFirst(graph, findGroups(graph));
    boolean result = canLayoutCore(graph);
    hider.unhideEdges();
    return result;
  }

  /**
   * The groups of parallel edges, each an EdgeList of two or more edges,
   * whatever their directions.
   */
  private static YList findGroups(LayoutGraph graph)
  {
    YList groups = new YList();
    NodeMap done = graph.createNodeMap();
    // the group of the edges between the current node and a neighbour
    NodeMap groupTo = graph.createNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        // Self loops are skipped. Edges to nodes already done were grouped when that node was
        // visited, so each group is found only once.
        if (w == v || done.getBool(w))
          continue;
        EdgeList group = (EdgeList) groupTo.get(w);
        if (group == null) {
          group = new EdgeList();
          groupTo.set(w, group);
        }
        group.add(ec.edge());
      }
      // A group is added only once, because groupTo is cleared after its first visit. The clearing
      // also leaves the map empty for the next node.
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        EdgeList group = (EdgeList) groupTo.get(w);
        if (group != null && group.size() > 1)
          groups.add(group);
        groupTo.set(w, null);
      }
      done.setBool(v, true);
    }
    graph.disposeNodeMap(groupTo);
    graph.disposeNodeMap(done);
    return groups;
  }

  /** Hides all edges of the groups but the first of each. */
  private static GraphHider hideAllButFirst(LayoutGraph graph, YList groups)
  {
    GraphHider hider = new GraphHider(graph);
    for (YCursor c = groups.cursor(); c.ok(); c.next()) {
      EdgeCursor ec = ((EdgeList) c.current()).edges();
      // The first next() skips the first edge of each group, which stays visible.
      for (ec.next(); ec.ok(); ec.next())
        hider.hide(ec.edge());
    }
    return hider;
  }

  /**
   * Gives the edges of the group the path of the first one, each moved
   * sideways by its own multiple of the line distance.
   */
  private static void spread(LayoutGraph graph, EdgeList group)
  {
    Edge first = group.firstEdge();
    YPoint[] path = (YPoint[]) graph.getPath(first).toVector().toArray(new YPoint[0]);
    int last = path.length - 1;
    int i = 0;
    for (EdgeCursor ec = group.edges(); ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      // The offsets are centred on the core's path. Four edges get -15, -5, 5 and 15; three get
      // -10, 0 and 10.
      YPoint[] p = shift(path, (i - (group.size() - 1) / 2.0) * LINE_DISTANCE);
      // An edge running the other way takes the shifted path backwards, so its bends and ports
      // follow its own direction.
      boolean reversed = e.source() != first.source();
      EdgeLayout el = graph.getLayout(e);
      el.clearPoints();
      // The inner points become bends; the two end points become the ports and are made relative
      // by setSourcePointAbs and setTargetPointAbs.
      for (int k = 1; k < last; k++) {
        YPoint q = p[reversed ? last - k : k];
        el.addPoint(q.getX(), q.getY());
      }
      graph.setSourcePointAbs(e, p[reversed ? last : 0]);
      graph.setTargetPointAbs(e, p[reversed ? 0 : last]);
    }
  }

  /**
   * The path moved sideways by d: each segment lies d away from where it
   * was, and each bend where its two moved segments meet.
   */
  private static YPoint[] shift(YPoint[] path, double d)
  {
    YPoint[] result = new YPoint[path.length];
    for (int k = 0; k < path.length; k++) {
      YPoint n1 = k > 0 ? normal(path[k - 1], path[k]) : null;
      YPoint n2 = k < path.length - 1 ? normal(path[k], path[k + 1]) : null;
      if (n1 == null)
        n1 = n2;
      if (n2 == null)
        n2 = n1;
      if (n1 == null)
        // all points coincide: move the paths apart vertically
        n1 = n2 = new YPoint(0, 1);
      // s is 1 plus the cosine between the normals. For a straight run s is 2 and the point moves
      // d. At a right angle s is 1, and the point moves d along each normal, where the moved
      // segments meet.
      double s = 1 + n1.getX() * n2.getX() + n1.getY() * n2.getY();
      // When the normals are about opposite, s is near zero, so the point just moves d along n1.
      if (s < 1e-9) {
        // the path turns back on itself
        n2 = n1;
        s = 2;
      }
      result[k] = new YPoint(path[k].getX() + d * (n1.getX() + n2.getX()) / s,
                             path[k].getY() + d * (n1.getY() + n2.getY()) / s);
    }
    return result;
  }

  /** The unit normal of the segment from a to b; null if a equals b. */
  private static YPoint normal(YPoint a, YPoint b)
  {
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    double len = Math.sqrt(dx * dx + dy * dy);
    // This is the direction turned by a quarter: from (0, 0) to (10, 0) gives (0, 1).
    return len == 0 ? null : new YPoint(-dy / len, dx / len);
  }
}
