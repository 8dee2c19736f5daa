package y.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import y.base.Edge;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLabelModel;
import y.layout.LabelCandidate;
import y.layout.NodeLabelModel;
import y.util.D;

/** 
 * Tool for changing the position of NodeLabels and EdgeLabels via a mouse drag gesture.
 * While a label is dragged, its model is temporarily switched to free placement and the
 * label candidates provided by its label model are drawn to the view.
 * Upon release of the mouse button, the label is set to the nearest candidate and its
 * original model is restored.
 */
public class MoveLabelMode extends ViewMode {
  /**
   * xpress/ypress keep the press point for the total move reported to selectionMovedAction.
   * oldX/oldY track the previous event, so each drag applies only its own increment.
   */
  double xpress;
  double ypress;
  double oldX;
  double oldY;

  YLabel label;
  boolean active;
  
  private YList candidates;
  private YList candidateRects;
  /**
   * This is the model active before the press. It is restored on release only when a nearest
   * candidate is found.
   */
  private byte oldModel;
  private boolean showRects = true;
  private NodeLabelModel nModel;
  private EdgeLabelModel eModel;


  /**
   *  Instantiates a new MoveLabelMode and initializes it.
   * @param container The view container this mode will be added to.
   */
  public MoveLabelMode(ViewContainer container) 
  {
    super(container);
  }
  
  public MoveLabelMode() {
  }

  public void init() {
    active = false;
  }
  /**
   * Switches the hit label to free placement so offset changes can move it anywhere. A press that
   * hits no label leaves the mode inactive.
   */
  public void mousePressedLeft(double x, double y) {
    oldX = x;
    xpress = x;
    oldY = y;
    ypress = y;

    Graph2D graph = getGraph2D();
    candidates = null;
    candidateRects = null;

    HitInfo hitInfo = getHitInfo(x,y);

    if (hitInfo.getHitNodeLabel() != null) {
      NodeLabel label = hitInfo.getHitNodeLabel();
      Node n = label.getNode();
      oldModel = label.getModel();
      nModel = label.getLabelModel();
      candidates = nModel.getLabelCandidates(label, graph.getRealizer(n));
      graph.setSelected(n,true);
      label.setModel(NodeLabel.FREE);
      this.active = true;
      this.label = label;
    } else if (hitInfo.getHitEdgeLabel() != null) {
      EdgeLabel label = hitInfo.getHitEdgeLabel();
      if (label.getOwner() != null) {
        oldModel = label.getModel();
        Edge e = label.getEdge();
        eModel = label.getLabelModel();
        candidates = eModel.getLabelCandidates(label, graph.getRealizer(e),
                                               graph.getRealizer(e.source()),
                                               graph.getRealizer(e.target()));
        label.getOwner().setSelected(true);
      } else {
        D.bug("elabel.getOwner == null");
      }
      label.setModel(EdgeLabel.FREE);
      this.label = label;
      this.active = true;
    } else {
      active = false;
      return;
    }

    // labels that were placed freely get no candidates
    if (oldModel == NodeLabel.FREE || oldModel == EdgeLabel.FREE) {
      candidates = null;
    }

    // Each candidate box is added as a drawable and must be removed again on release.
    if (candidates != null &&  showRects) {
      candidateRects = new YList();

      for(YCursor c = candidates.cursor(); c.ok(); c.next()) {
        CandidateBox b = new CandidateBox((LabelCandidate) c.current());
        candidateRects.add(b);
        getGraph2D().addDrawable(b);
      }

    }

    view.updateView();
    view.setDrawingMode(1);

    view.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }

  public void mouseReleasedLeft(double x, double y) {
    if (active) {
      if (candidateRects != null) {
        // remove the candidate rects from the graph...
        for(YCursor yc = candidateRects.cursor() ; yc.ok(); yc.next()) {
          Drawable d = (Drawable) yc.current();
          getGraph2D().removeDrawable(d);
        }
      }

      // If the model yields an empty list, the label stays in the free model at its dragged
      // offset.
      if ( candidates != null ) {
        YPoint lp = label.getLocation();
        YPoint center = new YPoint(lp.getX() + label.getWidth()/2.0d,
          lp.getY() + label.getHeight()/2.0d);
        // Snaps to the candidate whose center lies nearest the label's center. On a tie the
        // earlier candidate wins, because the comparison is strict.
        double nearestDistance = Double.MAX_VALUE;
        LabelCandidate nearestCandidate = null;

        for(YCursor yc = candidates.cursor() ; yc.ok(); yc.next()) {
          LabelCandidate c = (LabelCandidate) yc.current();
          double dist = YPoint.distance(center, new YPoint(c.getX() + c.getWidth()/2.0d,
            c.getY() +
            c.getHeight()/2.0d));
          if (dist < nearestDistance) {
            nearestCandidate = c;
            nearestDistance = dist;
          }
        }

        if (nearestCandidate != null) {
          // restore the original model and snap to the candidate
          label.setModel(oldModel);
          if ( label instanceof NodeLabel ) {
            ((NodeLabel)label).setLabelModel( nModel );
          } else {
            ((EdgeLabel)label).setLabelModel( eModel );
          }
          // The original model and label model are restored first, since the parameter comes from
          // that model's candidates.
          label.setModelParameter(nearestCandidate.getModelParameter());
        }
      }
      // reset the graph view
      view.updateWorldRect();
      view.setDrawingMode(0);

      // perform the movement action, notify the view etc...
      selectionMovedAction(x-xpress, y-ypress, x,  y);

      // update all views
      getGraph2D().updateViews();
    }
    // Called even when the press hit no label, so control always returns to the parent mode.
    reactivateParent();
  }

  /**
   * Action that will be executed when a move operation has been completed via mouse release.
   * @param dx The horizontal distance the mouse moved since the press.
   * @param dy The vertical distance the mouse moved since the press.
   * @param x The current x-coordinate of the mouse-cursor.
   * @param y The current y-coordinate of the mouse-cursor.
   */
  protected void selectionMovedAction(double dx, double dy, double x, double y) {}

  public void mouseDraggedLeft(double x, double y) {
    if (active) {
      double dx = x - oldX;
      double dy = y - oldY;

      oldX = x;
      oldY = y;

      double newX = label.getOffsetX() + dx;
      double newY = label.getOffsetY() + dy;

      // An offset of (5,0) dragged from x=10 to x=13 becomes (8,0).
      label.setOffset(newX, newY);

      view.updateView();
    }
  }

  class CandidateBox implements Drawable {
    private Rectangle rect = new Rectangle();
    private LabelCandidate candidate;

    CandidateBox(LabelCandidate candidate) {
      this.candidate = candidate;
    }

    public void paint(Graphics2D g) {
      // The rectangle is filled only when painted, so getBounds returns an empty rectangle at
      // (0,0) until the first paint.
      this.rect.setRect(candidate.getX(), candidate.getY(),
        candidate.getWidth(), candidate.getHeight());
      g.setColor(Color.black);
      g.draw(rect);
    }

    public void setCenter(double x, double y) {}

    public Rectangle getBounds() {
      return rect;
    }

  }
}
