package y.layout.orthogonal.kandinsky;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.Compactor;
import y.layout.orthogonal.compaction.ExtendedQOS;
import y.layout.orthogonal.compaction.OneDimensionalCompaction;
import y.layout.orthogonal.compaction.RectangleDecomposition;
import y.layout.orthogonal.compaction.SegmentCompaction;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.GridComponentLayouter;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.util.Timer;

/**
 * Orthogonal layout in the Kandinsky model: every edge is a chain of horizontal
 * and vertical segments, and several edges may leave a node on the same side.
 * <p>
 * The connected components are laid out one by one and placed side by side by a
 * {@link GridComponentLayouter}. For each of them:
 * </p>
 * <ol>
 * <li>the embedder planarizes it in place: crossings become nodes of their own,
 * and self-loops and parallel edges are embedded as well;</li>
 * <li>a {@link FlowOrthogonalizer} gives the angles at the nodes and the bends of
 * the edges, with the fewest bends;</li>
 * <li>the node model tells how large the box of each node is, counted in units of
 * the finer grid it asks for ({@link NodeModel#getNewGridFactor}): a unit is
 * <code>grid / factor</code>;</li>
 * <li>the simplified shape ({@link ExtendedQOS}) is built: each node a box whose
 * sides carry the ports of its edges at the places the fingers of the shape give
 * ({@link QuasiOrthogonalShape#getPortOffset}), each crossing a point, each bend
 * a node, each edge piece at least one unit long;</li>
 * <li>the {@link Compactor} places it on the grid of units, with the compaction
 * algorithm and the visibility post-processing set; then the coordinates are
 * moved apart, in order, until the top left corner of every box lies on the grid
 * itself, so that the centres of the nodes do;</li>
 * <li>each node gets the centre of its box (of the part of it that the box would
 * have without the compaction stretching it, as far as the grid allows), and
 * each edge the bends of its chain; a port that does not lie beside the node,
 * because the box was stretched, is led round the node's corner to its border
 * through the margin between box and node;</li>
 * <li>the crossings, the darts the embedding added and every other helper go
 * again: the graph has the same nodes and edges as before.</li>
 * </ol>
 */
public class Kandinsky
{
  private CombinatorialEmbedder embedder = new CombinatorialEmbedder();
  /**
   * The default grid is 25.
   */
  private int grid = 25;
  private short nodeModel;
  private int visibilityPostprocessing = Compactor.POST_VIS_NONE;
  private short compactionAlgorithm;
  private KandinskyStatistics statistics = new KandinskyStatistics();

  /** The embedder that planarizes the graph. */
  public void setEmbedderInstance(CombinatorialEmbedder embedder)
  {
    this.embedder = embedder;
  }

  /** The distance of the grid the node centres lie on, at least 1. */
  public void setGrid(int grid)
  {
    this.grid = grid;
  }

  /**
   * 0 keeps the sizes of the nodes ({@link PrescribedSizeNodeModel}); 1 gives all
   * nodes the same size ({@link KandinskyNodeModel}).
   */
  public void setNodeModel(short nodeModel)
  {
    this.nodeModel = nodeModel;
  }

  /**
   * {@link Compactor#POST_VIS_PATH}, {@link Compactor#POST_VIS_FLOW} or
   * {@link Compactor#POST_VIS_NONE}.
   */
  public void setVisibilityPostprocessing(int visibilityPostprocessing)
  {
    this.visibilityPostprocessing = visibilityPostprocessing;
  }

  /** 0 places the segments by longest paths, 1 by the least total edge length. */
  public void setCompactionAlgorithm(short compactionAlgorithm)
  {
    this.compactionAlgorithm = compactionAlgorithm;
  }

  /** What the last run measured. */
  public KandinskyStatistics getStatistics()
  {
    return statistics;
  }

  /** Lays out the graph in place. */
  public void doLayout(LayoutGraph graph)
  {
    // Each call starts new statistics; getStatistics returns those of the last call.
    statistics = new KandinskyStatistics();
    Timer timer = new Timer();
    GridComponentLayouter components = new GridComponentLayouter();
    components.setGrid(grid);
    components.setCoreLayouter(new y.layout.Layouter() {
      public void doLayout(LayoutGraph component)
      {
        new Run(component).layout();
      }

      public boolean canLayout(LayoutGraph component)
      {
        return true;
      }
    });
    components.doLayout(graph);
    statistics.totalTime = timer.getElapsedTime();
  }

  /** The layout of one connected component. */
  private class Run
  {
    private LayoutGraph graph;
    private PlanarInformation planar;
    private QuasiOrthogonalShape qos;
    private NodeModel model;
    private ExtendedQOS shape = new ExtendedQOS();
    /** node of the shape -&gt; its YPoint in units */
    private NodeMap coords;
    private int factor;

    /** vertex -&gt; Node[4]: the corners of its box, clockwise from the top left one */
    private NodeMap box;
    /** vertex -&gt; int[2]: half the width and half the height of its box in units */
    private NodeMap half;
    /** dart -&gt; the node of the shape it starts at: its port, or its crossing */
    private EdgeMap port;
    /** dart, not a reverse -&gt; Node[]: the nodes of the shape along it, ports included */
    private EdgeMap path;

    Run(LayoutGraph graph)
    {
      this.graph = graph;
    }

    void layout()
    {
      statistics.components++;
      EdgeList edges = graph.getEdgeList();
      if (edges.isEmpty()) {
        // a single node: it takes the size the node model gives
        createModel().setQuasiOrthogonalShape(new QuasiOrthogonalShape(new PlanarInformation(graph)));
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
          graph.setCenter(nc.node(), 0, 0);
        return;
      }
      Timer timer = new Timer();
      planar = embedder.embed(graph);
      Face outer = null;
      for (FaceCursor fc = planar.faces(); fc.ok(); fc.next()) {
        // The face with the most darts becomes the outer face; ties keep the first.
        if (outer == null || fc.face().edges().size() > outer.edges().size())
          outer = fc.face();
      }
      planar.setOuterFace(outer);
      statistics.embedTime += timer.getElapsedTime();
      timer.reset();

      qos = new QuasiOrthogonalShape(planar);
      Layouter orthogonalizer = new FlowOrthogonalizer();
      orthogonalizer.setQuasiOrthogonalShape(qos);
      orthogonalizer.layout();
      statistics.shapeBends += orthogonalizer.getBendNumber();
      model = createModel();
      model.setQuasiOrthogonalShape(qos);
      // At least 1, so length() never divides by 0.
      factor = Math.max(1, (int) Math.round(model.getNewGridFactor()));
      statistics.shapeTime += timer.getElapsedTime();
      timer.reset();

      // Order matters: compaction places the shape simplify built, align moves it onto the grid,
      // and only then are centres and routes read from it.
      simplify();
      compact(timer.getElapsedTime());
      align(0);
      align(1);

      HashMap centres = new HashMap();
      HashMap routes = new HashMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        // Only vertices the node model splits have a box.
        if (box.get(nc.node()) != null)
          place(nc.node(), centres, routes);
      }
      HashMap paths = new HashMap();
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
        paths.put(ec.edge(), chainPoints(ec.edge(), routes));

      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (planar.isCrossing(nc.node()))
          statistics.crossings++;
      }
      // Everything that reads the embedding runs before restore removes the crossings and inserted
      // darts; writeBack runs after it, once the given edges are unhidden.
      qos.dispose();
      model.dispose();
      graph.disposeNodeMap(box);
      graph.disposeNodeMap(half);
      graph.disposeEdgeMap(port);
      graph.disposeEdgeMap(path);
      restore(edges);
      writeBack(edges, centres, paths);
    }

    /** Sets the centres of the nodes and the points of the edges. */
    private void writeBack(EdgeList edges, HashMap centres, HashMap paths)
    {
      for (Iterator it = centres.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        graph.setCenter((Node) entry.getKey(), (YPoint) entry.getValue());
      }
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Vector points = (Vector) paths.get(e);
        // The first and last points lie on the node borders and become the ports, relative to the
        // centres just set; the rest are bends.
        YPoint s = (YPoint) points.remove(0);
        YPoint t = (YPoint) points.remove(points.size() - 1);
        graph.setPoints(e, new YPointPath(points));
        graph.setSourcePointRel(e, new YPoint(s.getX() - graph.getCenterX(e.source()), s.getY() - graph.getCenterY(e.source())));
        graph.setTargetPointRel(e, new YPoint(t.getX() - graph.getCenterX(e.target()), t.getY() - graph.getCenterY(e.target())));
        statistics.bends += points.size();
      }
    }

    private NodeModel createModel()
    {
      // Any value other than 1 keeps the prescribed sizes.
      return nodeModel == 1 ? (NodeModel) new KandinskyNodeModel(grid) : new PrescribedSizeNodeModel(grid);
    }

    /**
     * Builds the simplified shape: a box for each vertex the node model splits,
     * with the ports of its darts on its sides, a point for each other node, and
     * a chain of pieces with a node at each bend for each edge of the embedding.
     */
    private void simplify()
    {
      Graph sg = shape.getGraph();
      box = graph.createNodeMap();
      half = graph.createNodeMap();
      port = graph.createEdgeMap();
      path = graph.createEdgeMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // A node that is not split is one point, the port of all its darts.
        if (!model.isSplit(v)) {
          Node p = sg.createNode();
          for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
            port.set(ec.edge(), p);
          continue;
        }
        // the ports of each side by their offsets, clockwise
        TreeMap[] sides = new TreeMap[4];
        int[] fingers = new int[2];
        for (int s = 0; s < 4; s++)
          sides[s] = new TreeMap();
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
          Edge d = ec.edge();
          int s = qos.getDirection(d).toInt();
          int o = qos.getPortOffset(d);
          Node p = sg.createNode();
          port.set(d, p);
          // The offset is the key: a second port of the side with the same offset would replace
          // the first.
          sides[s].put(Integer.valueOf(o), p);
          // Sides 0 and 2 run across the width, 1 and 3 across the height; the widest finger there
          // sets a lower bound for that half size.
          fingers[s % 2] = Math.max(fingers[s % 2], Math.abs(o));
        }
        int[] h = {halfSize(model.getMinWidth(v), fingers[0], graph.getWidth(v)),
                   halfSize(model.getMinHeight(v), fingers[1], graph.getHeight(v))};
        Node[] corner = new Node[4];
        for (int s = 0; s < 4; s++)
          corner[s] = sg.createNode();
        // side s runs clockwise from corner s to corner s + 1; a port lies at
        // h + offset from corner s
        for (int s = 0; s < 4; s++) {
          Direction along = Direction.createDirection(s + 1);
          Node last = corner[s];
          // Corner s lies at offset -h, so a port at offset o lies o - at from the node before it:
          // h = 3 and ports at -1 and 1 give pieces of 2, 2 and 2.
          int at = -h[s % 2];
          for (Iterator it = sides[s].entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            int o = ((Integer) entry.getKey()).intValue();
            shape.createEdge(last, (Node) entry.getValue(), along, o - at, o - at);
            last = (Node) entry.getValue();
            at = o;
          }
          // h exceeds every offset of the side, so neither end piece is 0 long.
          shape.createEdge(last, corner[(s + 1) % 4], along, h[s % 2] - at, h[s % 2] - at);
        }
        box.set(v, corner);
        half.set(v, h);
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge d = ec.edge();
        // Inserted darts get no chain.
        if (planar.isInsertedEdge(d))
          continue;
        String bends = qos.getBends(d);
        Node[] nodes = new Node[bends.length() + 2];
        nodes[0] = (Node) port.get(d);
        nodes[nodes.length - 1] = (Node) port.get(planar.getReverse(d));
        Direction dir = qos.getDirection(d);
        // There is one piece per straight run, turning after each bend: UP with "RL" gives UP,
        // RIGHT, UP.
        for (int i = 0; i <= bends.length(); i++) {
          if (i < bends.length())
            nodes[i + 1] = sg.createNode();
          shape.createEdge(nodes[i], nodes[i + 1], dir, 1, -1);
          if (i < bends.length())
            dir = bends.charAt(i) == 'R' ? dir.getTurnCW() : dir.getTurnCCW();
        }
        path.set(d, nodes);
      }
      shape.calcFaces();
    }

    /**
     * Half the size of a box in units: what the node model asks for, rounded up
     * to the grid, and more if the fingers or the node itself would reach the
     * box's corners.
     */
    private int halfSize(int min, int fingers, double size)
    {
      // (min + 1) / 2 is half of min rounded up: min 5 with factor 2 gives 6. The loop keeps h
      // above the fingers, so no port lands on a corner, and the box beyond the node, leaving a
      // margin for routes.
      int h = factor * ((min + 1) / 2);
      while (h <= fingers || length(h) <= size / 2)
        h += factor;
      return h;
    }

    /** Places the simplified shape on the grid of units. */
    private void compact(long buildTime)
    {
      coords = shape.getGraph().createNodeMap();
      Compactor compactor = new Compactor();
      compactor.setShape(shape);
      compactor.setSeparationHeuristic(new RectangleDecomposition());
      compactor.setCompactionAlgorithm(new SegmentCompaction(compactionAlgorithm == 1
          ? OneDimensionalCompaction.COMPACTOR_FLOW : OneDimensionalCompaction.COMPACTOR_PATH));
      compactor.setVisibilityPostprocessing(visibilityPostprocessing);
      compactor.compact(coords);
      statistics.compactionInitTime += buildTime + compactor.getInitTimer();
      statistics.separationTime += compactor.getHeurTimer();
      statistics.compactionTime += compactor.getMainTimer();
      statistics.postprocessingTime += compactor.getPostTimer();
    }

    /** The x (axis 0) or y (axis 1) of a node of the shape, in units. */
    private int at(Node n, int axis)
    {
      YPoint p = (YPoint) coords.get(n);
      // Rounded to whole units; every unit coordinate is an integer from here on.
      return (int) Math.round(axis == 0 ? p.getX() : p.getY());
    }

    /** The place of a node of the shape. */
    private YPoint point(Node n)
    {
      return new YPoint(length(at(n, 0)), length(at(n, 1)));
    }

    /** A length in units as a length on the graph: exact on the grid. */
    private double length(int units)
    {
      // E.g. grid 25 and factor 2 make 3 units 37.5.
      return (double) units * grid / factor;
    }

    /**
     * Moves the coordinates on one axis apart, keeping their order and never
     * shrinking a gap, until the top left corner of every box lies on a multiple
     * of the factor, that is on the grid.
     */
    private void align(int axis)
    {
      // With factor 1 every unit is on the grid.
      if (factor == 1)
        return;
      HashSet anchors = new HashSet();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node[] corner = (Node[]) box.get(nc.node());
        if (corner != null)
          anchors.add(Integer.valueOf(at(corner[0], axis)));
      }
      TreeMap moved = new TreeMap();
      Graph sg = shape.getGraph();
      // These are the distinct coordinates, sorted; nodes that share one move together and stay in
      // line.
      for (NodeCursor nc = sg.nodes(); nc.ok(); nc.next())
        moved.put(Integer.valueOf(at(nc.node(), axis)), null);
      Integer last = null;
      int to = 0;
      for (Iterator it = moved.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        Integer from = (Integer) entry.getKey();
        // Each coordinate keeps its gap to the one before, and an anchor rounds up to a multiple
        // of the factor, so no gap shrinks: factor 4 turns 0, 3 (anchor), 5 into 0, 4, 6.
        to = last == null ? from.intValue() : to + from.intValue() - last.intValue();
        if (anchors.contains(from))
          to = (int) Math.ceil((double) to / factor) * factor;
        entry.setValue(Integer.valueOf(to));
        last = from;
      }
      for (NodeCursor nc = sg.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        int m = ((Integer) moved.get(Integer.valueOf(at(n, axis)))).intValue();
        coords.set(n, axis == 0 ? new YPoint(m, at(n, 1)) : new YPoint(at(n, 0), m));
      }
    }

    /**
     * Gives the vertex its centre and each of its darts the route from the
     * node's border to its port, in centres and routes (YPoint[], border first).
     * The centre lies at half the unstretched box size from the top left corner,
     * moved to the middle of the stretched box as far as the grid allows. Its
     * box is larger than the node, so that the ports that do not lie beside the
     * node can be led round its corners; see {@link #routeSide}.
     */
    private void place(Node v, HashMap centres, HashMap routes)
    {
      Node[] corner = (Node[]) box.get(v);
      int[] h = (int[]) half.get(v);
      int x0 = at(corner[0], 0), x1 = at(corner[1], 0), y0 = at(corner[0], 1), y1 = at(corner[3], 1);
      // x0 and h are multiples of the factor, so the centre is too; the stretch is halved and
      // rounded down to whole factors. E.g. factor 2, x0 0, h 6: x1 20 gives 10, and x1 18 gives
      // 8.
      double cx = length(x0 + h[0] + factor * Math.floorDiv(x1 - x0 - 2 * h[0], 2 * factor));
      double cy = length(y0 + h[1] + factor * Math.floorDiv(y1 - y0 - 2 * h[1], 2 * factor));
      centres.put(v, new YPoint(cx, cy));
      // the distance from the centre to each side of the box
      double[] dist = {cy - length(y0), length(x1) - cx, length(y1) - cy, cx - length(x0)};
      // per side its darts and their ports, turned so that the side is on top
      Vector[] sides = new Vector[4];
      for (int s = 0; s < 4; s++)
        sides[s] = new Vector();
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge d = ec.edge();
        int s = qos.getDirection(d).toInt();
        YPoint p = point((Node) port.get(d));
        // Turned by -s so that side s is on top; the routes are turned back by s below.
        YPoint q = turn(p.getX() - cx, p.getY() - cy, -s);
        int i = 0;
        // Insertion keeps the ports sorted left to right, as routeSide expects.
        while (i < sides[s].size() && ((YPoint) ((Object[]) sides[s].get(i))[1]).getX() < q.getX())
          i++;
        sides[s].insertElementAt(new Object[] {d, q}, i);
      }
      for (int s = 0; s < 4; s++) {
        double halfAlong = (s % 2 == 0 ? graph.getWidth(v) : graph.getHeight(v)) / 2;
        double depth = (s % 2 == 0 ? graph.getHeight(v) : graph.getWidth(v)) / 2;
        // the ports of the side before that come round the shared corner
        double limit = -depth;
        for (int i = 0; i < sides[(s + 3) % 4].size(); i++) {
          Object[] dq = (Object[]) sides[(s + 3) % 4].get(i);
          YPoint q = (YPoint) dq[1];
          // These are the ports of the side before that lie past the node's end at the shared
          // corner; limit ends as the least y of them in this side's frame, or as the node's top.
          if (q.getX() >= depth)
            limit = Math.min(limit, turn(q.getX(), q.getY(), -1).getY());
        }
        // -dist[s] is the box side in this frame.
        Vector side = routeSide(sides[s], halfAlong, depth, -dist[s], limit);
        for (int i = 0; i < side.size(); i++) {
          YPoint[] route = (YPoint[]) side.get(i);
          for (int j = 0; j < route.length; j++)
            route[j] = YPoint.add(turn(route[j].getX(), route[j].getY(), s), new YPoint(cx, cy));
          routes.put(((Object[]) sides[s].get(i))[0], route);
        }
      }
    }

    /**
     * The points of the edge from the border of its source to the border of its
     * target: the route out of the source's box, the bends and crossings of the
     * darts of its chain, and the route into the target's box; without repeated
     * points and without points inside a straight run.
     */
    private Vector chainPoints(Edge e, HashMap routes)
    {
      Vector points = new Vector();
      EdgeList chain = planar.getChain(e);
      YPoint[] out = (YPoint[]) routes.get(chain.firstEdge());
      for (int i = 0; i < out.length; i++)
        points.add(out[i]);
      Edge d = null;
      for (EdgeCursor ec = chain.edges(); ec.ok(); ec.next()) {
        d = ec.edge();
        Node[] nodes = (Node[]) path.get(d);
        // nodes[0] is the port already added, as the last route point or as the end of the dart
        // before.
        for (int i = 1; i < nodes.length; i++)
          points.add(point(nodes[i]));
      }
      YPoint[] in = (YPoint[]) routes.get(planar.getReverse(d));
      // in ends at the port, already added as the chain's last node, so it starts one back.
      for (int i = in.length - 2; i >= 0; i--)
        points.add(in[i]);
      // i stays after a removal so that the new triple is checked.
      for (int i = 1; i < points.size() - 1;) {
        YPoint a = (YPoint) points.get(i - 1), b = (YPoint) points.get(i), c = (YPoint) points.get(i + 1);
        if (a.equals(b) || a.getX() == b.getX() && b.getX() == c.getX() || a.getY() == b.getY() && b.getY() == c.getY())
          points.remove(i);
        else
          i++;
      }
      return points;
    }

    /**
     * Takes the crossings and every edge the embedding made out of the graph and
     * puts the given edges back.
     */
    private void restore(EdgeList edges)
    {
      // Marked first, since removing the crossings also removes their edges.
      EdgeMap keep = graph.createEdgeMap();
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
        keep.setBool(ec.edge(), true);
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (planar.isCrossing(nc.node()))
          graph.removeNode(nc.node());
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        if (!keep.getBool(ec.edge()))
          graph.removeEdge(ec.edge());
      }
      // The given edges are unhidden, so writeBack can set their points.
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
        graph.unhide(ec.edge());
      graph.disposeEdgeMap(keep);
    }
  }

  /**
   * The routes of the ports of one side of a box, turned so that the side is on
   * top and the node's centre at (0, 0): the node spans <code>-halfAlong..halfAlong</code>
   * along the side and reaches up to <code>-depth</code>, the box side lies at
   * <code>top</code>. A port beside the node goes straight down to it. The ports
   * left of it (the first group) and right of it (the last group) go down to a
   * lane of their own between box and node, along it and down to the node's top,
   * between its left corner and the first straight port, or between the last one
   * and its right corner; the middle of the side parts the groups if no port
   * goes straight. The port nearest a corner takes the lane nearest the node and
   * the place nearest the corner, so that no two routes cross. The lanes of the
   * first group lie above the given limit, above the ports of the side before
   * that come round the same corner and take lanes in the margin on the left.
   * @param ports Object[] {dart, YPoint port}, ordered from left to right
   * @return for each port its route, YPoint[] from the node's border to the port
   */
  private static Vector routeSide(Vector ports, double halfAlong, double depth, double top, double limit)
  {
    int n = ports.size();
    int first = 0, last = n;
    // Ports at or beyond the node's ends go round a corner; those between go straight down.
    while (first < n && x(ports, first) <= -halfAlong)
      first++;
    while (last > first && x(ports, last - 1) >= halfAlong)
      last--;
    // With no straight port, both groups meet at the middle, 0.
    double from = first < last ? x(ports, first) : 0;
    double to = first < last ? x(ports, last - 1) : 0;
    Vector routes = new Vector();
    for (int i = 0; i < n; i++) {
      double x = x(ports, i);
      if (i >= first && i < last) {
        routes.add(new YPoint[] {new YPoint(x, -depth), new YPoint(x, top)});
        continue;
      }
      double end, lane;
      if (i < first) {
        // Ends spread evenly from the left corner to from, and lanes from limit to top: halfAlong
        // 30, from 10, top -60, limit -40 and three ports give ends -20, -10, 0 and lanes -45,
        // -50, -55.
        end = -halfAlong + (i + 1) * (from + halfAlong) / (first + 1);
        lane = top + (first - i) * (limit - top) / (first + 1);
      } else {
        end = to + (i - last + 1) * (halfAlong - to) / (n - last + 1);
        lane = top + (i - last + 1) * (-depth - top) / (n - last + 1);
      }
      routes.add(new YPoint[] {new YPoint(end, -depth), new YPoint(end, lane), new YPoint(x, lane),
          new YPoint(x, top)});
    }
    return routes;
  }

  /** The x of the port at index i of the ports of a side. */
  private static double x(Vector ports, int i)
  {
    return ((YPoint) ((Object[]) ports.get(i))[1]).getX();
  }

  /** The point (x, y) turned clockwise by the given quarter turns (negative: counterclockwise). */
  private static YPoint turn(double x, double y, int quarters)
  {
    // (quarters % 4 + 4) % 4 makes -1 into 3; each step maps (x, y) to (-y, x), which with y
    // downwards turns right (1, 0) into down (0, 1).
    for (int i = 0; i < (quarters % 4 + 4) % 4; i++) {
      double t = x;
      x = -y;
      y = t;
    }
    return new YPoint(x, y);
  }
}
