package y.layout.transformer;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Implementation of a graph transformer. This class is normally
 * used within chains of other layout algorithms.
 * This layouter provides different transformations to match certain
 * layout needs. 
 * 
 * <ul>
 * <li> Reflect the layout at the x-axis (MIRROR_XAXIS)    </li>
 * <li> Reflect the layout at the y-axis (MIRROR_YAXIS)    </li>
 * <li> Rotate the layout by a given angle (ROTATE)        </li>
 * <li> Multiply every point by the scaling factor (SCALE) </li>
 * <li> Automatically calculate the best fit rotation
 * (applyBestFitRotationAngle)                             </li>
 * </ul>   
 */
public class GraphTransformer extends CanonicMultiStageLayouter {

  /**
   * Reflect the layout at the the x-axis.
   */
  public static final int MIRROR_XAXIS = 0;
  /**
   * Reflect the layout at the the y-axis.
   */
  public static final int MIRROR_YAXIS = 1;
  /**
   * Rotate the layout (angle in degrees).
   */
  public static final int ROTATE = 2;
  /**
   * Multiply every point by the scaling factor.
   */
  public static final int SCALE = 3;

  // the selected operation
  private int operation = SCALE;

  // the rotation angle
  private double rotationAngle = 0.0;

  // flag for scaling the node size
  private boolean scaleNodeSize = false;
  
  // scale factors for the transformation
  private double scaleFactorX = 1.0;
  private double scaleFactorY = 1.0;
  
  // flag for applying the automatically calculated rotation
  private boolean applyBestFitRotation = false;
    
  private double width;
  private double height;
  
  /**
   * Creates a new instance of <code>GraphTransformer</code>.
   * Since many layouters already orient the layout according to their
   * needs, and thus do not need a graph transformation step
   * the sub components layouter and all edge layouters are disabled.
   * The operation is set to SCALE by default, so scaling is in effect
   * by default.
   */
  public GraphTransformer() {
    /// make sure that a plain layouter is used by default
    setComponentLayouterEnabled(false);
    setSelfLoopLayouterEnabled(false);
    setParallelEdgeLayouterEnabled(false);
  }
  
  /**
   * Set operation. See class description for
   * details.
   * @param operation one of MIRROR_XAXIS,
   * MIRROR_YAXIS, ROTATE or SCALE.
   */
  public void setOperation(int operation) {
      this.operation = operation;
      // The best-fit rotation flag only applies to ROTATE, so any other operation clears it.
      if (operation != ROTATE) {
        this.applyBestFitRotation = false;
      }
  }
  
  /**
   * Gets the operation that is currently in effect.
   * @return one of MIRROR_XAXIS,
   * MIRROR_YAXIS, ROTATE or SCALE.
   */
  public int getOperation() {
    return operation;
  }
  
  /**
   * Sets the rotation angle in degrees.
   */    
  public void setRotationAngle(double rotationAngle) {
    this.rotationAngle = rotationAngle;
  }
  
  /**
   * Returns the rotation angle in degrees.
   */
  public double getRotationAngle() {
    return this.rotationAngle;
  }
  
  /**
   * Sets scaling of node size.
   * @param scaleNodeSize <code>true</code> if the node size should
   * be multiplied by the scaling factor, <code>false</code> otherwise.
   */
  public void setScaleNodeSize(boolean scaleNodeSize) {
    this.scaleNodeSize = scaleNodeSize;
  }
  
  /**
   * Gets the setting for node scaling.
   * @return <code>true</code> if the node size should
   * be multiplied by the scaling factor, <code>false</code> otherwise.
   */
  public boolean getScaleNodeSize() {
    return scaleNodeSize;
  }

  /**
   * A convenient method to set both the scale factor in the x-direction and
   * the scale factor in the y-direction to the same number value.
   */
  public void setScaleFactor(double scaleFactor) {
    this.scaleFactorX = this.scaleFactorY = scaleFactor;
  }


  /**
   * Sets the scale factors.
   * @param scaleFactorX the scaling factor in x direction.
   * @param scaleFactorY the scaling factor in y direction.
   */
  public void setScaleFactors(double scaleFactorX, double scaleFactorY) {
    this.scaleFactorX = scaleFactorX;
    this.scaleFactorY = scaleFactorY;
  }
  
  /**
   * @return the scaleFactor in y direction. 
   */
  public double getScaleFactorY() {
    return this.scaleFactorY;
  }
  
  /**
   * @return the scaleFactor in x direction.
   */
  public double getScaleFactorX() {
    return this.scaleFactorX;
  }
  
  /* (non-Javadoc)
   * @see y.layout.CanonicMultiStageLayouter#canLayoutCore(y.layout.LayoutGraph)
   */
  public boolean canLayoutCore(LayoutGraph layoutGraph) {
    return true;
  }

  /* (non-Javadoc)
   * @see y.layout.CanonicMultiStageLayouter#doLayoutCore(y.layout.LayoutGraph)
   */
  public void doLayoutCore(LayoutGraph graph) {
    // the bounding box of the graph to transform
    Rectangle bbox = graph.getBoundingBox();

    // A box with no width or height, including that of an empty graph, leaves the layout unchanged
    // for every operation.
    if (bbox.getWidth() <= 0 || bbox.getHeight() <= 0) {
      // there is no effective layout or the graph is empty
      return;
    }
    
    switch (operation) {
      case MIRROR_XAXIS:
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
          Node node = nc.node();
          YPoint center = graph.getCenter(node);
          // Mirroring at the box's horizontal center line keeps the bounding box in place.
          graph.setCenter(node, mirrorX(center, bbox));
          nc.next();
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          YPoint start = graph.getSourcePointRel(edge);
          // Port points are offsets from the node center, so only their y is negated; the box
          // offset must not be applied to them.
          graph.setSourcePointRel(edge, new YPoint(start.getX(), -start.getY()));
          YPoint end = graph.getTargetPointRel(edge);
          graph.setTargetPointRel(edge, new YPoint(end.getX(), -end.getY()));
          Vector path = new Vector();
          // Bend points are absolute and are mirrored at the box like node centers.
          for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
            path.add(mirrorX(p.point(), bbox));
          }
          graph.setPoints(edge, new YPointPath(path));
        }
        break;
      // Same as MIRROR_XAXIS, with x and y exchanged.
      case MIRROR_YAXIS:
        for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
          Node node = nodeCursor.node();
          YPoint center = graph.getCenter(node);
          graph.setCenter(node, mirrorY(center, bbox));
        }
        Vector path = new Vector();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          YPoint start = graph.getSourcePointRel(edge);
          graph.setSourcePointRel(edge, new YPoint(-start.getX(), start.getY()));
          YPoint end = graph.getTargetPointRel(edge);
          graph.setTargetPointRel(edge, new YPoint(-end.getX(), end.getY()));
          path.clear();
          for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
            path.add(mirrorY(p.point(), bbox));
          }
          graph.setPoints(edge, new YPointPath(path));
        }
        break;
      case ROTATE:
        rotate(graph, rotationAngle, bbox);
        break;
      case SCALE:
        // position dependent actions
        AffineTransform affineTransform = new AffineTransform();
        
        // center of the graph bounding box (position independent)
        double cx = bbox.getX() + bbox.getWidth() / 2.0;
        double cy = bbox.getY() + bbox.getHeight() / 2.0;
        
        // objects to avoid too many object instantiations
        Point2D point = new Point2D.Double();

        // Translate, scale and translate back scales about the box center. With center (100,50)
        // and factor 2, the point (110,50) becomes (120,50).
        affineTransform.translate(cx, cy);
        affineTransform.scale(scaleFactorX, scaleFactorY);
        affineTransform.translate(-cx, -cy);

        for (nc = graph.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          point.setLocation(graph.getCenterX(node), graph.getCenterY(node));
          // AffineTransform allows the same object as source and destination.
          affineTransform.transform(point, point);
          graph.setCenter(node, point.getX(), point.getY());
          // Node sizes change only when the flag is set. Port offsets are never scaled in this
          // branch.
          if(scaleNodeSize) {
            double w = graph.getWidth(node);
            double h = graph.getHeight(node);
            w *= scaleFactorX;
            h *= scaleFactorY;
            graph.setSize(node, w, h);
          }
        }
        
        Vector path2 = new Vector();
        
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {                
          Edge edge = ec.edge();
          
          path2.clear();

          for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
            YPoint q = p.point();
            point.setLocation(q.getX(), q.getY());
            affineTransform.transform(point, point);
            path2.add(new YPoint(point.getX(), point.getY()));
          }
          graph.setPoints(edge, new YPointPath(path2));
        }
        break;
      default:
        break;
    }
  }

  /**
   * Rotates the layout around the center of its bounding box.
   * @param graph the graph of the layout to orient.
   * @param angle the angle in degrees.
   * @param bbox the bounding box of the graph layout.
   */
  private static void rotate(LayoutGraph graph, double angle, Rectangle bbox) {
    // position dependent actions
    AffineTransform affineTransform = new AffineTransform();
    
    // center of the graph bounding box (position independent)
    double cx = bbox.getX() + bbox.getWidth() / 2.0;
    double cy = bbox.getY() + bbox.getHeight() / 2.0;
    
    // objects to avoid too many object instantiations
    Point2D point = new Point2D.Double();
    
    affineTransform.translate(cx, cy);
    // AffineTransform takes radians. A positive angle turns the positive x axis toward positive y.
    affineTransform.rotate(Math.toRadians(angle));
    affineTransform.translate(-cx, -cy);
      
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      point.setLocation(graph.getCenterX(node), graph.getCenterY(node));
      affineTransform.transform(point, point);
      graph.setCenter(node, point.getX(), point.getY());
    }
    
    Vector path = new Vector();
    
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {                
      Edge edge = ec.edge();
      
      path.clear();

      YPoint start = graph.getSourcePointRel(edge);
      point.setLocation(start.getX(), start.getY());
      // deltaTransform ignores translation, which fits ports because they are offsets from the
      // node center.
      affineTransform.deltaTransform(point, point);
      graph.setSourcePointRel(edge, new YPoint(point.getX(), point.getY()));
      YPoint end = graph.getTargetPointRel(edge);
      point.setLocation(end.getX(), end.getY());
      affineTransform.deltaTransform(point, point);
      graph.setTargetPointRel(edge, new YPoint(point.getX(), point.getY()));
      for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
        YPoint q = p.point();
        point.setLocation(q.getX(), q.getY());
        affineTransform.transform(point, point);
        path.add(new YPoint(point.getX(), point.getY()));
      }
      graph.setPoints(edge, new YPointPath(path));
    }
  }

  /**
   * Rotates about the center of the current bounding box and returns the applied angle in degrees.
   */
  public static double applyBestFitRotationAngle (LayoutGraph graph, double w, double h) {
    double rot = findBestFitRotationAngle(graph, w, h);
    rotate(graph, rot, graph.getBoundingBox());
    return rot;
  }

  /**
   * This is a simple approach that iterates over a range of angles in an interval
   * of 10 degrees and determines the angle for which the ratio difference to the
   * specified values is minimal.
   */
  public static double findBestFitRotationAngle (LayoutGraph graph, double w, double h) {
    // With fewer than two nodes no hull is computed and the angle is 0.
    if (graph.nodeCount() > 1) {
      YList convexHull = getConvexHull(graph);
      
      double delta = Double.MAX_VALUE;
      double bestAngle = 0;
      // Tests 36 angles, 0 to 350. Strict < keeps the smallest angle on ties.
      for (double angle = 0; angle < 360; angle += 10) {
        YDimension dim = getDimension(convexHull, angle);
        // Aspect ratios are compared by cross-multiplying, so no division by zero occurs. A
        // 200x100 hull with w=2, h=1 gives |200*1 - 2*100| = 0.
        double f = Math.abs(dim.getWidth() * h - w * dim.getHeight());
        if (f < delta) {
          delta = f;
          bestAngle = angle;
        }
      }
      return bestAngle;
    }
    return 0;
  }
  
  /**
   * Scales the layout so that the new bounding box is <em>rectangle</em>.
   * 
   * @return the scaling factors are stored in the elements of the resulting
   * array, e.g. the scaling factor for the x direction is stored in
   * the first element (array[0]), whereas the scaling factor
   * for the y direction is stored in the second element 
   * (array[1]).
   */
  public static double[] scaleToRect(y.layout.LayoutGraph graph, Rectangle rectangle) {
    double[] scalingFactors = new double[2];

    // An empty graph returns factors {0, 0}, not {1, 1}.
    if (graph.nodeCount() == 0) {
      return scalingFactors;
    } 
    
    // find the leftmost, rightmost, topmost and bottom node
    Node leftMostNode = null;
    Node rightMostNode = null;
    Node topMostNode = null;
    Node bottomMostNode = null;
    
    double minLeft = Double.MAX_VALUE;
    double minTop = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      NodeLayout nl = graph.getLayout(node);
      
      // Strict comparisons keep the first node found when extremes tie.
      if (nl.getX() < minLeft) {
        minLeft = nl.getX();
        leftMostNode = node;
      }
      
      if (nl.getX() + nl.getWidth() > maxX) {
        maxX = nl.getX() + nl.getWidth();
        rightMostNode = node;
      }
      
      if (nl.getY() < minTop) {
        minTop = nl.getY();
        topMostNode = node;
      }
      
      if (nl.getY() + nl.getHeight() > maxY) {
        maxY = nl.getY() + nl.getHeight();
        bottomMostNode = node;
      }
    }
      
    //new Rectangle(leftmost, topmost, rightmost-leftmost, bottommost-topmost) is the Rectangle describing the bounding box of nodecenters.
    Rectangle boundingBoxOfNodeCenters = new Rectangle(
      (int)graph.getCenterX(leftMostNode),
      (int)graph.getCenterY(topMostNode),
      (int)(graph.getCenterX(rightMostNode)-graph.getCenterX(leftMostNode)),
      (int)(graph.getCenterY(bottomMostNode)-graph.getCenterY(topMostNode)));
    
    // Half sizes of the extreme nodes shrink the frame so whole node boxes fit inside the
    // rectangle.
    double leftMostNodeWidthHalf = graph.getWidth(leftMostNode) / 2;
    double rightMostNodeWidthHalf = graph.getWidth(rightMostNode) / 2;
    double topMostNodeHeightHalf = graph.getHeight(topMostNode) / 2;
    double bottomMostNodeHeightHalf = graph.getHeight(bottomMostNode) / 2;
    
    Rectangle frameRectangle = new Rectangle(
      (int)(rectangle.getX() + leftMostNodeWidthHalf),
      (int)(rectangle.getY() + rightMostNodeWidthHalf),
      (int)(rectangle.getWidth() - leftMostNodeWidthHalf - rightMostNodeWidthHalf),
      (int)(rectangle.getHeight() - topMostNodeHeightHalf - bottomMostNodeHeightHalf));
    
    
    // The center box was truncated to int. A span of 1 or less in either direction returns factors
    // 1 and moves nothing.
    if (boundingBoxOfNodeCenters.getWidth() <= 1 || boundingBoxOfNodeCenters.getHeight() <= 1) {
      // the node centers span no effective area
      scalingFactors[0] = 1;
      scalingFactors[1] = 1;
      return scalingFactors;
    }
    
    // For example, a frame width of 400 and a center span of 200 give factorX 2.
    double factorX = (frameRectangle.getWidth() / boundingBoxOfNodeCenters.getWidth());
    double factorY = (frameRectangle.getHeight() / boundingBoxOfNodeCenters.getHeight());     
    
    scalingFactors[0] = factorX;
    scalingFactors[1] = factorY;
    
//    Scaling the layout so that the bounding box of the node centers meets exactly the frame rectangle.
    for (NodeCursor nc2 = graph.nodes(); nc2.ok(); nc2.next()) {
      Node node = nc2.node();
      double x = graph.getCenterX(node);
      double y = graph.getCenterY(node);      
      // Scaling is about the origin (0,0), not the box center; the translation below moves the
      // result back into place.
      graph.setCenter(node, x * factorX, y * factorY);
    }
      
    Vector path = new Vector();
    
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {                
      Edge edge = ec.edge();
      
      path.clear();

      // Only bend points are scaled; port offsets keep their size.
      for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
        YPoint q = p.point();
        path.add(new YPoint(q.getX() * factorX, q.getY() * factorY));
      }
      graph.setPoints(edge, new YPointPath(path));
    }

    Rectangle currentBoundingBox = graph.getBoundingBox();
    // The bounding box is taken after scaling, so its top-left corner lands exactly on the
    // rectangle's top-left corner.
    translate(graph, rectangle.getX()-currentBoundingBox.getX(), rectangle.getY()-currentBoundingBox.getY());

    return scalingFactors;
  }

  /**
   * Moves node centers and bend points by the same delta. Ports are relative, so they need no
   * change.
   */
  public static void translate(y.layout.LayoutGraph graph, double deltaX, double deltaY) {
    for (NodeCursor nc2 = graph.nodes(); nc2.ok(); nc2.next()) {
      Node node = nc2.node();
      double x = graph.getCenterX(node);
      double y = graph.getCenterY(node);
      graph.setCenter(node, x + deltaX, y + deltaY);
    }
    
    Vector path = new Vector();
    
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {                
      Edge edge = ec.edge();
      path.clear();
      for (YPointCursor p = graph.getPoints(edge).points(); p.ok(); p.next()) {
        YPoint q = p.point();
        path.add(new YPoint(q.getX() + deltaX, q.getY() + deltaY));
      }
      graph.setPoints(edge, new YPointPath(path));
    }
  }

  /**
   * Mirrors a point at the horizontal center line of the bounding box.
   */
  private static YPoint mirrorX(YPoint p, Rectangle bbox) {
    double x = p.getX();
    double y = 2*bbox.getY() + bbox.getHeight() - p.getY();
    return new YPoint(x, y);
  }

  /**
   * Maps x to 2*left + width - x, the mirror image of mirrorX in the other axis.
   */
  private static YPoint mirrorY(YPoint p, Rectangle bbox) {
    double x = 2*bbox.getX() + bbox.getWidth() - p.getX();
    double y = p.getY();
    return new YPoint(x, y);
  }
  
  /**
   * Hull input is node centers plus bend points; node sizes are ignored.
   */
  private static YList getConvexHull(LayoutGraph graph) {
    YList yList = new YList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = graph.getLayout(nc.node());
      yList.add(new YPoint(nl.getX() + nl.getWidth() / 2, nl.getY() + nl.getHeight() / 2));
    }    
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        yList.add(el.getPoint(i));
      }
    }
    return Geom.calcConvexHull(yList);
  }
  
  /**
   * Rotates each point about the origin and measures its extent. Only width and height are
   * returned, so the rotation center does not matter.
   */
  private static YDimension getDimension(YList yList, double angle) {
    angle = Math.toRadians(angle);
        
    double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    double x,y;
    double ca = Math.cos(angle);
    double sa = Math.sin(angle);

    for (YCursor yc = yList.cursor(); yc.ok(); yc.next()) {
      x = ( (YPoint) yc.current()).getX()*ca - ( (YPoint) yc.current()).getY()*sa;
      y = ( (YPoint) yc.current()).getX()*sa + ( (YPoint) yc.current()).getY()*ca;
      if (x<minX) minX=x;
      if (y<minY) minY=y;
      if (x>maxX) maxX=x;
      if (y>maxY) maxY=y;
    }
    
    return new YDimension(maxX - minX, maxY - minY);    
  }
  /* --- end of private ----- */
}
