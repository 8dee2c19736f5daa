package y.layout.tree;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * This class represents an algorithm to draw a tree with different
 * styles of edges.
 * <br>
 * The algorithm works as follows:<br>
 * First it is checked that the graph is a tree, and the tree is directed away from the root.<br>
 * Then it computes the offsets of the children such that two subtrees whose roots are siblings
 * are as close together as possible while keeping two adjacent nodes at least a minimal
 * distance apart. This minimal distance can be altered with 
 * <code>setMinimalNodeDistance()</code>.
 * The x-coordinates of the centers are obtained by summing up these offsets from the root;
 * the y-coordinates follow from the layer heights and the minimal layer distance.
 * @see #setLayoutStyle(int)
 */
public class TreeLayouter extends CanonicMultiStageLayouter {

  private static final boolean DEBUG = false;

  private y.layout.LayoutGraph graph;
  private y.layout.tree.Tree2D tree;

  private double minimumNodeDistance = 20.0;
  private double minimumLayerDistance = 40.0;
  private Comparator comp;

  private NodeMap infoMap;

  private int layoutStyle = PLAIN_STYLE;

  /**
   * Represents the value for the default drawing style
   */
  public static final int PLAIN_STYLE = 0;
  /**
   * Represents the value for the orthogonal drawing style
   */
  public static final int ORTHOGONAL_STYLE = 1;

  /** Sets the comparator for sorting the edges. It is replaced by a
   * coordinate based comparator when the layout runs.
   * @param comp the comparator
   */
  public void setComparator (Comparator comp) {
    this.comp = comp;
  }

  /** Sets the current style of the drawing 
   * @param layoutStyle possible values  {@link #PLAIN_STYLE},
   * {@link #ORTHOGONAL_STYLE}
   * @see #PLAIN_STYLE
   * @see #ORTHOGONAL_STYLE
   */
  public void setLayoutStyle(int layoutStyle) {
    this.layoutStyle = layoutStyle;
  }

  /** Returns the current drawing style
   * @return Gives back one of the two possible values
   * @see #PLAIN_STYLE
   * @see #ORTHOGONAL_STYLE
   */
  public int getLayoutStyle() {
    return layoutStyle;
  }

  /** Sets the minimal distance between each node
   * @param minimumNodeDistance the minimal distance
   * @see #getMinimalNodeDistance()
   * @see #setMinimalLayerDistance(double)
   */
  public void setMinimalNodeDistance(double minimumNodeDistance) {
    this.minimumNodeDistance = minimumNodeDistance;
  }

  /** Returns the minimal distance between each node
   * @return the minimal distance
   * @see #setMinimalNodeDistance(double) 
   */
  public double getMinimalNodeDistance() {
    return minimumNodeDistance;
  }

  /** Sets the minimal distance between each layer
   * @param minimumLayerDistance the minimal distance
   * @see #getMinimalLayerDistance()
   * @see #setMinimalNodeDistance(double) 
   */
  public void setMinimalLayerDistance(double minimumLayerDistance) {
    this.minimumLayerDistance = minimumLayerDistance;
  }

  /** Returns the minimal distance between each layer
   * @return the minimal distance
   * @see #setMinimalLayerDistance(double) 
   */
  public double getMinimalLayerDistance() {
    return minimumLayerDistance;
  }

  /** Implementation of CanonicMultiStageLayouter method
   * @param graph the given graph
   * @return Gives back if the graph is a tree.
   * @see y.layout.CanonicMultiStageLayouter#canLayoutCore(y.layout.LayoutGraph)
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    return y.algo.TreeTool.isTree(graph);
  }

  /** Implementation of CanonicMultiStageLayouter method.
   * @param graph the given graph
   * @throws y.base.WrongGraphStructure if the graph is no tree.
   * @see y.layout.CanonicMultiStageLayouter#doLayoutCore(y.layout.LayoutGraph)
   */
  public void doLayoutCore(LayoutGraph graph) {
    if(!canLayoutCore(graph)) {
      throw new y.base.WrongGraphStructure("Graph is not a tree");
    }
    // The reversed edges are returned so they can be restored at the end. Successor traversal in
    // every phase needs edges that point away from the root.
    EdgeList list = y.algo.TreeTool.directTree(graph);

    this.graph = graph;
    this.tree = new Tree2D(graph);

    //clear bends
    LayoutTool.resetPaths(graph);

    infoMap = graph.createNodeMap();
    // An empty graph has no root, so all phases are skipped.
    if(!graph.isEmpty()) {
      // Must run before any coordinate changes: the sort reads the current positions, and the
      // later phases rely on this out-edge order.
      sortEdges();
      phase1(tree.getRoot());
      assignXCoordinates(tree);
      assignYCoordinatesAndBends(tree);
    }

    //Bring all edges to original direction
    while(!list.isEmpty()) {
      Edge e = list.popEdge();
      // The layout is reversed together with the edge so the path still runs from source to
      // target.
      LayoutTool.reverseEdgeLayout(graph.getLayout(e));
      graph.reverseEdge(e);
    }
  }

  private Comparator getPreferredComparator(Tree2D tree) {
    Rectangle r = graph.getBoundingBox();
    // Chooses the axis by whether the root lies closer to the left side or the top side of the
    // bounding box.
    if(graph.getX(tree.getRoot()) - r.getX() < graph.getY(tree.getRoot()) - r.getY())
      return new YCoordComparator();
    return new XCoordComparator();
  }

  private void sortEdges () {
    comp = getPreferredComparator(tree);
    NodeCursor c = graph.nodes();
    while(c.ok()) {
      c.node().sortOutEdges(comp);
      c.next();
    }
  }

  private void calcHeights(double[] heights, int level, Node node) {
    heights[level] = Math.max(heights[level], graph.getHeight(node));
    NodeCursor nc = node.successors();
    while(nc.ok()) {
      calcHeights(heights, level + 1, nc.node());
      nc.next();
    }
  }

  private void assignYCoordinatesAndBends(Tree2D tree) {

    YList layers[] = getLayers(tree);
    YCursor c;

    double[] layerHeight = new double[layers.length];
    for(int i = 0; i < layers.length; i++) {
      YList layer = layers[i];
      double maxHeight = 0;
      c = layer.cursor();
      while(c.ok()) {
        Node node = (Node)c.current();
        maxHeight = Math.max(maxHeight, graph.getHeight(node));
        c.next();
      }
      layerHeight[i] = maxHeight;
    }

    // The first layer's top edge lies at 0. Each centre sits half its layer height above the
    // layer's bottom, e.g. heights 30 and 20 with distance 40 give centres 15 and 80.
    double y = -minimumLayerDistance;
    for(int i = 0; i < layers.length; i++) {
      y += minimumLayerDistance + layerHeight[i];
      c = layers[i].cursor();
      while(c.ok()) {
        Node node = (Node)c.current();
        graph.setCenter(node, graph.getCenterX(node), y - layerHeight[i]/2.0);
        c.next();
      }
    }

    if (layoutStyle == ORTHOGONAL_STYLE) {
      double currentY = 0;
      currentY += layerHeight[0];
      for(int i = 0; i < layers.length-1; i++) {
        YList layer = layers[i];
        // This is the top edge of layer i+1. The bends sit minimumLayerDistance/2.5 above it, e.g.
        // 16 above for a distance of 40.
        double bendPointY = currentY + minimumLayerDistance;
        YCursor yc = layer.cursor();
        while(yc.ok()) {
          Node node = (Node)yc.current();
          // A single child gets offset 0 and lies straight below its parent, so only fan-outs get
          // bends.
          if (node.outDegree() > 1) {
            EdgeCursor ec = node.outEdges();
            while (ec.ok()) {
              // The paths were cleared at the start, so each edge ends up with exactly these two
              // bends.
              Vector vc = graph.getPoints(ec.edge()).toVector();
              vc.add(new YPoint(graph.getCenterX(node),
                                bendPointY - (minimumLayerDistance/ 2.5)));
              vc.add(new YPoint(graph.getCenterX(ec.edge().target()),
                                bendPointY - (minimumLayerDistance/ 2.5)));
              graph.setPoints(ec.edge(), new YPointPath(vc));
              ec.next();
            }
          }
          yc.next();
        }
        currentY = bendPointY + layerHeight[i+1];
      }
    }
  }

  private YList[] getLayers(Tree2D tree) {
    YList layers[] = new YList[tree.getDepth()];
    for(int i = 0; i < layers.length; i++)
      layers[i] = new YList();
    addToLayers(tree.getRoot(), 0, layers);
    return layers;
  }

  private void addToLayers(Node current, int level, YList layers[]) {
    // The layer index is the distance from the root. Pre-order visiting keeps each layer in
    // left-to-right child order.
    layers[level].addLast(current);
    NodeCursor c = current.successors();
    while(c.ok()) {
      addToLayers(c.node(), level+1, layers);
      c.next();
    }
  }

  private void assignXCoordinates(Tree2D tree) {
    Node root = tree.getRoot();
    // The root is placed at x 0; every child is placed at its parent's x plus its own offset.
    graph.setCenter(root, 0, graph.getCenterY(root));
    assignXCoordinates(root);
  }

  private void assignXCoordinates(Node current) {
    NodeCursor c = current.successors();
    while(c.ok()) {
      Node next = c.node();
      TreeInfo info = (TreeInfo)infoMap.get(next);
      graph.setCenter(next, graph.getCenterX(current) + info.offset,
                            graph.getCenterY(next));
      assignXCoordinates(next);
      c.next();
    }
  }

  // Computes bottom-up the x-offset of each child relative to its parent
  // and the left and right contour of each subtree.
  private void phase1(Node current) {
    if(tree.isLeaf(current)) {
      infoMap.set(current, new TreeInfo(current));
      return;
    }
    NodeCursor c = current.successors();
    Node last = null;
    Node next = c.node();
    c.next();
    phase1(next);
    TreeInfo geo = (TreeInfo)infoMap.get(next);
    // The first child's border lists are reused, not copied, so they are extended in place as
    // siblings merge.
    TreeInfo newInfo = new TreeInfo(geo.leftBorder, geo.rightBorder, 0);
    if(c.ok()) {
      while(c.ok()) {
        last = next;
        next = c.node();
        c.next();
        phase1(next);
        geo = (TreeInfo)infoMap.get(next);
        YCursor lc = newInfo.rightBorder.cursor();
        YCursor nc = geo.leftBorder.cursor();
        BorderInfo info;
        BorderInfo n;
        // The loop below always runs at least once, because every border holds its subtree root,
        // so this start value never survives.
        double dist = Integer.MAX_VALUE;
        double lastOffset = 0;
        double nextOffset = 0;
        // Walks both contours level by level. Border offsets are relative to the entry one level
        // up, so the running sums give positions relative to the first child.
        while(lc.ok() && nc.ok()) {
          info = (BorderInfo)lc.current();
          lc.next();
          n = (BorderInfo)nc.current();
          nc.next();
          lastOffset += info.offset;
          nextOffset += n.offset;
          dist = Math.min(dist, nextOffset - lastOffset - info.halfWidth - n.halfWidth);
        }
        // Shift that brings the closest pair of contour nodes exactly minimumNodeDistance apart,
        // relative to the first child. For example, a 40-wide leaf and then a 60-wide leaf give
        // dist = 0-0-20-30 = -50, so the offset is 20+50 = 70.
        geo.offset = minimumNodeDistance - dist;
        // Makes nextOffset the true position of the next subtree's deepest matched node, which the
        // left-border extension below relies on.
        nextOffset += geo.offset;
        ((BorderInfo)geo.rightBorder.first()).offset = geo.offset;
        if(lc.ok() && !nc.ok()) {
          // The accumulated subtree is deeper. Its remaining right contour is appended, and only
          // the first appended entry is rebased from the old contour node to the next subtree's
          // deepest node. calcLastOffset already includes the shift set above.
          double off = lastOffset - calcLastOffset(geo.rightBorder);
          while(lc.ok()) {
            info = (BorderInfo)lc.current();
            lc.next();
            geo.rightBorder.addLast(new BorderInfo(info.halfWidth, info.offset + off));
            off = 0;
          }
        } else if(!lc.ok() && nc.ok()) {
          // The next subtree is deeper. Its remaining left contour is appended to the accumulated
          // left contour, rebased the same way.
          double off = nextOffset - calcLastOffset(newInfo.leftBorder);
          while(nc.ok()) {
            info = (BorderInfo)nc.current();
            nc.next();
            newInfo.leftBorder.addLast(new BorderInfo(info.halfWidth, info.offset + off));
            off = 0;
          }
        }
        newInfo.rightBorder = geo.rightBorder;
      }
    }
    infoMap.set(current, newInfo);

    // Centres the parent between its first and last child. With children at 0 and 70, the
    // correction is -35, so they end up at -35 and +35.
    double correction = -geo.offset/2;
    c = current.successors();
    while(c.ok()) {
      Node succ = c.node();
      c.next();
      geo = (TreeInfo)infoMap.get(succ);
      geo.offset += correction;
      ((BorderInfo)geo.rightBorder.first()).offset += correction;
      ((BorderInfo)geo.leftBorder.first()).offset += correction;
    }
    // The parent becomes the top contour entry. Its children's top entries were corrected above,
    // so they are now relative to the parent.
    newInfo.leftBorder.addFirst(new BorderInfo(graph.getWidth(current)/2.0, 0));
    newInfo.rightBorder.addFirst(new BorderInfo(graph.getWidth(current)/2.0, 0));
  }

  private double calcLastOffset(YList secBorder) {
    double result = 0;
    YCursor c = secBorder.cursor();
    while(c.ok()) {
      result += ((BorderInfo)c.current()).offset;
      c.next();
    }
    return result;
  }

  class BorderInfo {

    double halfWidth;
    double offset;

    BorderInfo(double halfWidth, double offset) {
      this.halfWidth = halfWidth;
      this.offset = offset;
    }

    public String toString() {
      return "{offset:" + offset + " hw:" + halfWidth + "}";
    }
  }

  class TreeInfo {

    double offset;
    YList rightBorder;
    YList leftBorder;

    TreeInfo() {
      this(new YList(), new YList(), 0);
    }

    TreeInfo(Node n) {
      this();
      BorderInfo info = new BorderInfo(graph.getWidth(n)/2.0, 0);
      leftBorder.addFirst(info);
      info = new BorderInfo(graph.getWidth(n)/2.0, 0);
      rightBorder.addFirst(info);
    }

    TreeInfo(YList leftBorder, YList rightBorder, double offset) {
      this.leftBorder = leftBorder;
      this.rightBorder = rightBorder;
      this.offset = offset;
    }

    public String toString() {
      return "offset=" + offset;
    }
  }
}
