package y.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import y.anim.AnimationCommand;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.GraphLayout;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.util.D;

/**
 * Provides the animation for a layout morphing of a graph.
 * The graph will morph to the new layout which will be passed to
 * the object as a GraphLayout object.
 * The LayoutMorpher will <b>not</b> morph
 * any ports, edge arrows or edge style details. Only the layout
 * of the nodes and edges will morph to the new coordinates; ports are
 * set to their new offsets directly.
 * If node label layouts are given for a node, the model parameter
 * of the first one is applied to the label of the node.
 *
 * @see y.layout.GraphLayout
 * @see y.view.Graph2DView
 * @see y.layout.NodeLabelLayout
 */
public class LayoutMorpher extends AnimationCommand {
  /**
   * deltaVX/deltaVY hold one entry per node and deltaEX/deltaEY one row per edge, in graph.nodes()
   * and graph.edges() order. calcNextFrame walks the same cursors, so nodes, edges and bend counts
   * must not change between initAnimation and disposeAnimation.
   */
  Graph2D graph;
  GraphLayout gli;
  YList bendsRemoved;
  YList bendsInserted;
  
  double[]    deltaVX;
  double[]    deltaVY;
  double[][] deltaEX;
  double[][] deltaEY;
  Node focusNode;
  Point2D deltaView;
  double deltaZoom;
  Graph2DView view;

  boolean smoothViewTransform = false;

  /** Creates a new LayoutMorpher instance.
    * @param view The view for which morphing will be done.
    * @param gli The new node and edge layout as a GraphLayout instance.
    */
  public LayoutMorpher(Graph2DView view, GraphLayout gli) {
    super(view);
    this.graph = view.getGraph2D();
    this.view = view;
    this.gli = gli;
    // The animation length of 25 is the divisor for every per-frame step and for deltaZoom.
    setAnimationLength(25);
    setPreferredDuration(1000);
  }
  
  /** Sets a node that will be focused while morphing the layout.
   *  @param focusNode The node to focus or null.
   */ 
  public void setFocusNode(Node focusNode){ 
    this.focusNode = focusNode;
  }

  /**
   * Sets a parameter indicating whether the transition shall be accompanied
   * by a view change that results in
   * fitting the <b>new</b> graph content into the current view. The default
   * is <code>false</code>.
   */
  public void setSmoothViewTransform(boolean smoothViewTransform) {
    this.smoothViewTransform = smoothViewTransform;
  }

  /**
   * All offsets to gli are computed up front. Node sizes, label model parameters and port offsets
   * are applied here at once and are not morphed.
   */
  public void initAnimation() {

    deltaVX = new double[graph.nodeCount()];
    deltaVY = new double[graph.nodeCount()];

    int i = 0;
    for(NodeCursor nc=graph.nodes();nc.ok(); nc.next(),i++) {
      Node v = nc.node();
      NodeLayout nl = gli.getNodeLayout(nc.node());
      double w =   graph.getWidth(v);
      double h =   graph.getHeight(v);
      if (nl.getWidth() != w || nl.getHeight() != h) {
        graph.setSize(v, nl.getWidth(), nl.getHeight());
      }
      
      // The size is already final, so only the upper-left corner moves; x going from 10 to 40
      // gives a delta of 30.
      deltaVX[i] = nl.getX() - graph.getX(v);
      deltaVY[i] = nl.getY() - graph.getY(v);
      
      NodeLabelLayout[] nls = gli.getNodeLabelLayout(v);
      if (nls != null && nls.length > 0) {
        graph.getRealizer(v).getLabel().setModelParameter(nls[0].getModelParameter());
      }

    }

    deltaEX= new double[graph.edgeCount()][];
    deltaEY= new double[graph.edgeCount()][];
    bendsRemoved = new YList();

    i = 0;
    for(EdgeCursor ec=graph.edges() ; ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      EdgeRealizer er = graph.getRealizer(e);
      EdgeLayout el = gli.getEdgeLayout(e);
      if (el == null) {
        D.bug("edgelayout is null! " + e);
      }
      // update of ports required
      YPoint srcPort = el.getSourcePoint();      
      er.getSourcePort().setOffsets(srcPort.getX(), srcPort.getY());      
      YPoint tgtPort = el.getTargetPoint();      
      er.getTargetPort().setOffsets(tgtPort.getX(), tgtPort.getY());      


      // The edge needs more bends than it has. All new bends start at one point, so they seem to
      // unfold from it.
      if (el.pointCount() > er.bendCount()) {
        // create missing bends in current graph...

        Point2D startP = new Point2D.Double(graph.getCenterX(e.source()),
          graph.getCenterY(e.source()));
        Point2D endP;

        if (er.bendCount() > 0) {
          Bend b = er.getBend(0);
          endP = new Point2D.Double(b.getX(),b.getY());
        } else {
          endP = new Point2D.Double(graph.getCenterX(e.target()),
                                    graph.getCenterY(e.target()));
        }

        // Midpoint example: a source center at (0,0) and a first bend at (100,40) give (50,20).
        double x0 = (endP.getX()+startP.getX())/2.0d;
        double y0 = (endP.getY()+startP.getY())/2.0d;

        // This runs until the counts match, so afterwards layout point j pairs with bend j.
        while (el.pointCount() > er.bendCount()) {
          er.createBend(x0,y0,er.getBend(0), 1);
        }
        deltaEX[i]= new double[er.bendCount()];
        deltaEY[i]= new double[er.bendCount()];
        double[] dEX = deltaEX[i];
        double[] dEY = deltaEY[i];
        BendCursor bc = er.bends();

        // add the missing point

        for (int j = 0; j < el.pointCount(); j++) {
          YPoint p = el.getPoint(j);
          dEX[j]= p.getX() - bc.bend().getX();
          dEY[j]= p.getY() - bc.bend().getY();

          bc.next();
        }

      } else if (el.pointCount() <= er.bendCount()) {
        double x0,y0;

        if (el.pointCount() == 0) {
            NodeLayout nl = gli.getNodeLayout(e.source());
            x0 = nl.getX() + nl.getWidth()/2.0d;
            y0 = nl.getY() + nl.getHeight()/2.0d;

        } else {
            YPoint p0 = el.getPoint(el.pointCount()-1);
            x0 = p0.getX();
            y0 = p0.getY();
        }

        int j = 0;
        {
          NodeLayout nl = gli.getNodeLayout(e.target());
          double x1 = nl.getX() + nl.getWidth()/2.0d;
          double y1 = nl.getY() + nl.getHeight()/2.0d;
          // A last point at (20,20) and a target center at (60,100) give (40,60).
          x0 = (x1+x0)/2.0d;
          y0 = (y1+y0)/2.0d;
        }
        deltaEX[i]= new double[er.bendCount()];
        deltaEY[i]= new double[er.bendCount()];
        double[] dEX = deltaEX[i];
        double[] dEY = deltaEY[i];

        BendCursor bc = er.bends();

        // remove the excessive bends
        for (j = 0; j < el.pointCount(); j++) {
          YPoint p = el.getPoint(j);
          dEX[j] = p.getX() - bc.bend().getX();
          dEY[j] = p.getY() - bc.bend().getY();
          bc.next();
        }

        while (bc.ok()) {
          dEX[j] = x0 - bc.bend().getX();
          dEY[j] = y0 - bc.bend().getY();
          bendsRemoved.addFirst(bc.bend());
          bc.next();
          j++;
        }

      }
    }

    if (smoothViewTransform) {
      // deltaView is the shift from the current view center to the center of the new bounding box;
      // a center at (100,100) and a box (0,0,400,200) give (100,0).
      deltaView = view.getCenter();
      Rectangle b = gli.getBoundingBox();
      deltaView.setLocation(b.getX() + b.getWidth() / 2.0 - deltaView.getX(),
                             b.getY() + b.getHeight() / 2.0 - deltaView.getY());

      // calculate a smooth zoom transition
      Rectangle vr = view.getVisibleRect();
      double startZoom = view.getZoom();
      // calculate zoom of new layout
      view.fitRectangle(b);
      double endZoom = view.getZoom();
      // reset view
      view.fitRectangle(vr);
      // start zooming
      deltaZoom = (endZoom - startZoom) / getAnimationLength();
    } else if(focusNode != null){
      deltaView = view.getCenter();
      NodeLayout nl = gli.getNodeLayout(focusNode);
      deltaView.setLocation(nl.getX() + nl.getWidth() / 2.0 - deltaView.getX(),
                             nl.getY() + nl.getHeight() / 2.0 - deltaView.getY());
    } else if(gli.getBoundingBox() != null){
        view.fitRectangle(gli.getBoundingBox());
    }
  }

  /**
   * Each call moves everything by delta*i/len, so gli is reached exactly only if the i values over
   * the run add up to the animation length. With smoothViewTransform the focus node is ignored.
   */
  public void calcNextFrame(int l,int i){
    int j = 0;

    int len = getAnimationLength();

    for(NodeCursor nc=graph.nodes();nc.ok(); nc.next(),j++){
      Node v = nc.node();
      NodeRealizer nr = graph.getRealizer(v);
      nr.moveBy(( deltaVX[j]*i/len) , ( deltaVY[j]*i/len) );
    }

    j = 0;
    for(EdgeCursor ec=graph.edges() ; ec.ok(); ec.next(),j++){
      Edge e = ec.edge();
      EdgeRealizer er = graph.getRealizer(e);
      int k = 0;
      for(BendCursor bc = er.bends(); bc.ok(); bc.next(), k++){
        Bend b = bc.bend();
        b.moveBy(( deltaEX[j][k]*i/len) , ( deltaEY[j][k]*i/len));
      }
    }

    if(focusNode != null && !smoothViewTransform){
      Point2D c = view.getCenter();
      view.setCenter(c.getX() + (( deltaView.getX() * i) / len) ,
                     c.getY() + (( deltaView.getY() * i) / len) );
    } else if (smoothViewTransform) {
      Point2D c = view.getCenter();
      view.setCenter(c.getX() + (( deltaView.getX() * i) / len) ,
                     c.getY() + (( deltaView.getY() * i) / len) );
      view.setZoom(view.getZoom()+ deltaZoom * i);
    }
  }

  /**
   * Surplus bends are removed only here, after they have collapsed onto their target point, so
   * none vanish in mid-animation.
   */
  public void disposeAnimation() {
    for (YCursor c = bendsRemoved.cursor(); c.ok(); c.next()) {
      Bend b = (Bend) c.current();
      graph.getRealizer(b.getEdge()).removeBend(b);
    }
  }

  public void redo(){ }
  public void undo(){ }
}
