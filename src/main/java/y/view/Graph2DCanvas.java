package y.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.util.Timer;

/**
 * Draws the Graph2D object.
 * Attention: All sizes and dimensions given in this class
 * are interpreted as view coordinates, except
 * the ones explicitly marked with word "world".
 * For simplicity we refer to an object/coordinate
 * in window coordinates as a view object/view coordinate.
 * It is a logical view coordinate: One can change
 * the zoom level, so these coordinates do not
 * represent the actual double buffer/screen pixel positions.
 */
class Graph2DCanvas extends JComponent implements View2DConstants
{
  private final static byte FG = 0;
  private final static byte BG = 1;
  private final static int FG_LAYER_ACTIVE = 0; // no buffering
  private final static int BOTH_LAYERS_ACTIVE = 1; // buffering
  private double zoom = 1.0d; // the zoom level

  AffineTransform transform = new AffineTransform();
  private Rectangle worldRect;
  Point viewPoint = new Point();// the location of the scrollposition in world coords
  private int paintMode;

  private boolean bgJustActivated = true; // indicates if the bg layer has been
  // shown first

  private Rectangle lastFgBB; // the boundingbox of the fg layer as it was
  // during the last repaint
  private Rectangle selectionBox = new Rectangle();
  private Rectangle oldSelectionBox;
  private Point selectionBoxPivot = new Point();
  private int currentMode = 0;

  // paint modes
  private final static int EDIT_LABEL_MODE = 666;
  private final static int UNBUFFERED_MODE = 555;
  private final static int SELECTION_BOX_ACTIVE = 2;

  private Graph2DView view;
  private boolean drawEdgesFirst = false;
  private boolean immediatePaintMode = false;
//==============================================================
// Draw related stuff
//==============================================================
  private boolean gridMode;
  private double gridsizeX;
  private double gridsizeY;
  private Color gridColor;
  private int gridType;
  private Stroke gridStroke;
  private boolean gridCursorActive;
  private double gridCursorX;
  private double gridCursorY;
  private DrawableList drawables;
  private LayouterForStupidTextEdit layout;
  private Rectangle2D lastPaintRect;
  private Rectangle2D currentPaintRect;
  private boolean secureDrawingMode;
  private boolean updateViewCalled;
  private double paintDetailThreshold = 0.3;
  private BackgroundRenderer backgroundRenderer;
  private String lastTipText;

  private Timer paintTimer = new Timer(false);

  private static Font evalFont = new Font("Dialog", Font.PLAIN, 12);
  private static boolean isEvalVersion = false;

  Graph2DCanvas(final Graph2DView view)
  {
    super();

    this.view = view;
    layout = new LayouterForStupidTextEdit();
    setLayout(layout);
    drawables = new DrawableList();
    gridMode = false;
    // Default grid: 25 world units, gray crosses, switched off.
    gridsizeX = 25; gridsizeY = 25;
    gridColor = Color.gray;
    gridStroke = LineType.LINE_1;
    gridType = 3;
    gridCursorX = gridCursorY = 0;
    gridCursorActive = false;

    backgroundRenderer = new DefaultBackgroundRenderer(view);

    secureDrawingMode = false;

    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Creates a new offscreen image containing the visible graph.
   * @return the offscreen image
   */
  public Image getImage()
  {
    // Renders the current component size through paint, including background, grid and drawables.
    Image image = createImage(getWidth(), getHeight());
    Graphics2D g = (Graphics2D)image.getGraphics();
    g.setClip(0, 0, getWidth(), getHeight());
    paint(g);
    g.dispose();
    return image;
  }

  private Graph2D getGraph2D()
  {
    return view.getGraph2D();
  }

  public void setSecureDrawingMode(final boolean b)
  {
    secureDrawingMode = b;
  }

//==============================================================
// VIEW UPDATE AND PAINT-RELATED STUFF
//==============================================================
  /**
   * Updates the view without the need of validating the layout.
   * This is in contrast to invalidate(). Depending on the paint mode
   * only a part of the view will be repainted.
   *
   * @see #updateWorldRect
   */
  public void updateView()
  {
    // An open label editor is closed and its text kept before repainting.
    if(paintMode == EDIT_LABEL_MODE)
    {
      closeLabelEditor(true);
    }

    int updateX = 0, updateY = 0;
    int updateWidth = getWidth(), updateHeight = getHeight();
    if(paintMode == Graph2DCanvas.BOTH_LAYERS_ACTIVE)
    {
      Rectangle updateRect, oldRect;
      // In buffered mode only the changed area is repainted: the current foreground bounds, the
      // temporary drawables' bounds and the foreground bounds from the previous update.
      Rectangle union = getGraph2D().getBoundingBox(FG);

      oldRect = drawables.getBounds();
      // A drawables box of zero width adds nothing; a foreground box of negative width is treated
      // as having no foreground items.
      if(oldRect.getWidth() > 0)
      {
        if(union.getWidth() < 0)
          union = oldRect;
        else
          union = union.union(oldRect);
      }
      if(lastFgBB != null)
      {
        oldRect = unionRect(union, lastFgBB);
        // Remembers the new bounds so the next update also clears whatever lies at the current
        // position.
        lastFgBB = union;
        updateRect = enlargeRect(oldRect);
      }
      else
        updateRect = union;

      // World to view: (world - viewPoint) * zoom; with viewPoint.x 100 and zoom 2, world x 150
      // becomes view x 100.
      updateX = (int)Math.round((updateRect.getX() - viewPoint.getX()) * zoom);
      updateY = (int)Math.round((updateRect.getY() - viewPoint.getY()) * zoom);
      updateWidth = (int)Math.round(updateRect.getWidth() * zoom);
      updateHeight = (int)Math.round(updateRect.getHeight() * zoom);
    }
    else if(paintMode == Graph2DCanvas.SELECTION_BOX_ACTIVE)
    {
      Rectangle oldRect = new Rectangle(selectionBox);
      if(oldSelectionBox != null)
        oldRect = unionRect(selectionBox, oldSelectionBox);
      // The selection box is already stored in view coordinates, so no zoom is applied; the union
      // with the previous box plus a 2-pixel margin erases the old outline.
      updateX = oldRect.x-2;
      updateY = oldRect.y-2;
      updateWidth = oldRect.width+4;
      updateHeight = oldRect.height+4;
      oldSelectionBox = new Rectangle(selectionBox);
    }

    if(immediatePaintMode)
      paintImmediately(updateX, updateY, updateWidth, updateHeight);
    else
      repaint(updateX, updateY, updateWidth, updateHeight);
  }


  public void reshape(final int x, final int y, final int width, final int height)
  {
    // Acts only when the bounds actually change; the editor is closed without saving since its
    // position would no longer match.
    if(!getBounds().equals(new Rectangle(x,y,width,height)))
    {
      if(paintMode == EDIT_LABEL_MODE)
        closeLabelEditor(false);

      super.reshape(x,y,width,height);
      validateWorldRect();
    }
  }


  public void setBounds(final Rectangle rect)
  {
    Rectangle oldBounds = getBounds();
    super.setBounds(rect);
    firePropertyChange( "Bounds", oldBounds, rect );
  }


  /**
   * Returns a copy of the current view point (upper left corner)
   * in world coordinates.
   * @see #setViewPoint
   */
  public Point getViewPoint()
  {
    return new Point(viewPoint);
  }

  /**
   * Sets the current view point (upper left corner)
   * into world coordinates.
   * @param x the x-coordinate
   * @param y the y-coordinate
   * @see #getViewPoint
   */
  public void setViewPoint(final int x, final int y)
  {
    if(!modeCompatible())
      return;

    final Point oldViewPoint = getViewPoint();
    viewPoint.x = x;
    viewPoint.y = y;
    validateWorldRect();

    firePropertyChange("ViewPoint", oldViewPoint, getViewPoint());
  }

  /**
   * Scrolls to the given location so the given location is centered on the visible area.
   * @param centerX x-coordinate of the point to fit the view to.
   * @param centerY y-coordinate of the point to fit the view to.
   */
  public void setCenter(final double centerX, final double centerY)
  {
    if(!modeCompatible())
      return;

    // View point = center minus half the visible world extent; center 500 with an 800-pixel view
    // at zoom 2 gives 300.
    setViewPoint(
        (int)(centerX - getViewWidth()/(2 * zoom)),
        (int)(centerY - getViewHeight()/(2 * zoom)));
        validateWorldRect();
  }

  /**
   * Returns the center of the view point (visible area).
   * @see #setCenter
   */
  public Point2D getCenter()
  {
    Point2D.Double r = new Point2D.Double();
    r.setLocation(
        viewPoint.getX() + getViewWidth()/(2 * zoom),
        viewPoint.getY() + getViewHeight()/(2 * zoom));
    return r;
  }

  /**
   * Returns the current zoom level.
   * @see #setZoom
   */
  public double getZoom()
  {
    return zoom;
  }

  /**
   * Sets the current zoom level.
   * @see #getZoom
   */
  public void setZoom(final double newZoom)
  {
    // The negated test also rejects NaN, not only zero and negative values.
    if(!(newZoom>0.0d))
      return;
    if(!modeCompatible())
      return;

    // Keeps the visible center fixed by shifting the view point by half the change in visible
    // world extent; for an 800-pixel view going from zoom 1 to 2, the extent drops from 800 to
    // 400, so the view point moves right by 200. This runs while the old zoom is still set.
    setViewPoint(viewPoint.x + (int)(getViewWidth() * (1.0d/zoom - 1.0d/newZoom)/2),
                 viewPoint.y + (int)(getViewHeight() * (1.0d/zoom - 1.0d/newZoom)/2));

   final double oldZoom = zoom;
   zoom = newZoom;
   firePropertyChange("Zoom", oldZoom, zoom);
   validateWorldRect();
  }

  /**
   * Fits the specified area into the view.
   * @see #setZoom
   * @see #setViewPoint
   * @see #setCenter
   */
  public void zoomToArea(final double x, final double y, final double width, final double height)
  {
    int vwidth = getViewWidth();
    int vheight = getViewHeight();
    double waspect = vwidth/getZoom();
    double haspect = vheight/getZoom();

    // Compares the aspect ratio of the visible world area with that of the target; if the view is
    // relatively wider, the height limits the zoom and the area is centered horizontally,
    // otherwise the width limits it and it is centered vertically.
    if (( waspect / haspect)> ( width /  height))
    {
      double oldZoom = zoom;
      // Zoom is assigned before setViewPoint so the centering offset uses the new visible extent.
      zoom = zoom * haspect / height;
      setViewPoint( (int)(x-(vwidth/zoom-width)/2),(int)y);
      firePropertyChange("Zoom", oldZoom, zoom);
    }
    else
    {
      double oldZoom = zoom;
      zoom = zoom * waspect / width;
      setViewPoint( (int)x,(int)(y-(vheight/zoom-height)/2));
      firePropertyChange("Zoom", oldZoom, zoom);
    }

    validateWorldRect();
  }


  /**
   * Fits the whole graph into the view.
   * @see #setZoom
   * @see #setViewPoint
   * @see #setCenter
   */
  public void fitContent()
  {
    Rectangle rect = getGraph2D().getBoundingBox();

    fitRectangle(rect);
  }
  /**
   * Fits the specified rectangle into the view.
   * @see #setZoom
   * @see #setViewPoint
   * @see #setCenter
   */
  public void fitRectangle(final Rectangle rect)
  {
    // Rectangle sizes are world units compared with view pixels, which agree at zoom 1; an area
    // that fits is centered without magnification, otherwise it is zoomed out with a 10-unit
    // margin on each side.
    if(rect.getWidth()<=getViewWidth() && rect.getHeight()<=getViewHeight())
    {
      final double oldZoom = zoom;
      setZoom(1.0d);
      firePropertyChange("Zoom", oldZoom, zoom);
      setCenter(rect.getX()+rect.getWidth()/2.0d,rect.getY()+rect.getHeight()/2.0d);
      fitWorldRect();
    }
    else
    {
      zoomToArea(rect.getX()-10, rect.getY()-10, rect.getWidth()+20, rect.getHeight()+20);
      fitWorldRect();
    }
  }

  /**
   * Sets the world rectangle.
   * Useful for bounded scrolling areas.
   * @param x         the x-coordinate
   * @param y         the y-coordinate
   * @param width     the width
   * @param height    the height
   * @see #getWorldRect
   * @see #fitWorldRect
   */
  public void setWorldRect(final int x, final int y, final int width, final int height)
  {
    worldRect = new Rectangle(x, y, width, height);
    validateWorldRect();
  }


  /**
   * Returns the world rectangle.
   * If no world rectangle is defined a rectangle of the preferred size is used.
   * @see #setWorldRect
   */
  public Rectangle getWorldRect()
  {
    // Created lazily at the origin with the preferred size.
    if(worldRect == null)
      worldRect = new Rectangle(getPreferredSize());
    return worldRect;
  }


  /**
   * Fits the world rectangle to the current viewport.
   * @see #setWorldRect
   */
  public void fitWorldRect()
  {
    // Uses the field directly, so the world rectangle must already exist; getWorldRect creates it
    // on demand.
    worldRect.setRect(
      viewPoint.x,
      viewPoint.y,
      (int)(getCanvasWidth()/getZoom()),
      (int)(getCanvasHeight()/getZoom())
    );
  }

  /**
   * Forces the given world rectangle to include the
   * visible canvas area (view rect).
   * Update the bounds as necessary.
   * @see #fitWorldRect()
   */
  public void validateWorldRect()
  {
    int visibleWidth = (int)(getCanvasWidth()/zoom);
    int visibleHeight = (int)(getCanvasHeight()/zoom);
    int currentX = viewPoint.x;
    int currentY = viewPoint.y;
    Rectangle wr = getWorldRect();

    // Only ever grows the world rectangle; with wr.x 100 and the view point at 40, x becomes 40
    // and the width grows by 60.
    if(wr.x > currentX)
    {
      wr.width += wr.x - currentX;
      wr.x = currentX;
    }
     if(wr.x+wr.width < currentX+visibleWidth)
       wr.width = currentX+visibleWidth-wr.x;
    if(wr.y > currentY)
    {
      wr.height += wr.y - currentY;
      wr.y = currentY;
    }
     if(wr.y+wr.height < currentY+visibleHeight)
       wr.height = currentY+visibleHeight-wr.y;
  }

  /**
   * Recomputes the world rectangle by ensuring that
   * the graph's bounds is included.
   * Thus, the resulting world rectangle will cover
   * the old world rectangle plus the graph's bounds and
   * the view port.
   */
  public void updateWorldRect()
  {
    Rectangle graphRect = getGraph2D().getBoundingBox();
    worldRect = unionRect(worldRect, graphRect);
    validateWorldRect();
  }

  public void paintComponent(final Graphics g)
  {
    Graphics2D gfx = (Graphics2D)g;

    AffineTransform oldTransform = gfx.getTransform();

    // for debugging purpose
    final Rectangle paintClip = gfx.getClipBounds();

    // Scale comes before translate, so the translation is in world units and a point maps to
    // (world - viewPoint) * zoom, matching toViewCoordX.
    gfx.scale(zoom,zoom);

    // NOTE: all stuff is rendered on a scaled graphics object,
    // so strokes are scaled, too.

    gfx.translate(-viewPoint.getX(),-viewPoint.getY());

    paintBackground(gfx);
    // Clip bounds are world coordinates at this point; the 8-unit margin also paints items whose
    // outlines reach into the clip from just outside.
    paintGraph(gfx, enlargeRect(gfx.getClipBounds()));

    paintDrawables(gfx);

    gfx.setTransform( oldTransform );

    // Drawn after the transform is restored because the selection box holds view coordinates.
    if(paintMode == SELECTION_BOX_ACTIVE)
    {
      gfx.setColor(Color.black);
      gfx.draw(selectionBox);
    }

  }

//-------------------------------------------------------------------

// Private auxiliary methods
  private void paintGridCursor(final Graphics g, final double x, final double y)
  {
    g.setColor(Color.black);

    int vx = toViewCoordX(x);
    int vy = toViewCoordY(y);

    g.drawLine(vx-6,vy-6,vx-3,vy-3);
    g.drawLine(vx+6,vy+6,vx+3,vy+3);

    g.drawLine(vx-6,vy+6,vx-3,vy+3);
    g.drawLine(vx+6,vy-6,vx+3,vy-3);
  }

  private void paintBackground(final Graphics2D g)
  {
    Rectangle r = g.getClipBounds();
    paintBackground(g, r.x, r.y, r.width, r.height);
  }

  private void paintBackground(final Graphics2D g, final int x, final int y, final int w, final int h)
  {
    final AffineTransform oldTransform = g.getTransform();
    final Color oldColor = g.getColor();
    final Stroke oldStroke = g.getStroke();

    if(backgroundRenderer != null)
      backgroundRenderer.paint(g,x,y,w,h);

    // draw grid
    g.setColor(gridColor);

    if(gridMode && getZoom() >= paintDetailThreshold)
    {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

      // A stroke of 1/zoom world units keeps grid lines one pixel wide at every zoom.
      g.setStroke(new BasicStroke( (float)(1 / zoom) ));

      // Bounds are widened outward to grid multiples; with size 25, x 30 and width 100, the range
      // runs from 25 to 150.
      double minX = Math.floor(x/gridsizeX)*gridsizeX;
      double minY = Math.floor(y/gridsizeY)*gridsizeY;
      double maxX = Math.ceil((x+w)/gridsizeX)*gridsizeX;
      double maxY = Math.ceil((y+h)/gridsizeY)*gridsizeY;

      Line2D line = new Line2D.Double();

      // Type 3 draws crosses, 2 dots, 1 lines; any other value draws no grid.
      switch(gridType)
      {
        case 3 : // crosses
          for(double px = minX; px <= maxX ; px += this.gridsizeX)
          {
            for(double py = minY; py <= maxY ; py += this.gridsizeY)
            {
              line.setLine(px-3,py,px+3,py);
              g.draw(line);
              line.setLine(px,py-3,px,py+3);
              g.draw(line);
            }
          }
          break;
        case 2 : // dots
          RectangularShape ss = new Ellipse2D.Double();
          for(double px = minX; px <= maxX ; px += this.gridsizeX)
          {
            for(double py = minY; py <= maxY ; py += this.gridsizeY)
            {
              ss.setFrame(px-1,py-1,3,3);
              g.fill(ss);
            }
          }
          break;

        case 1 : // lines
          for(double px = minX; px <= maxX ; px += this.gridsizeX)
          {
            line.setLine(px,minY,px,maxY);
            g.draw(line);
          }
          for(double py = minY; py <= maxY ; py += this.gridsizeY)
          {
            line.setLine(minX,py,maxX,py);
            g.draw(line);
          }
          break;
      }
    }

    if(isEvalVersion())
    {
      // The marker text is placed in view coordinates, 10 pixels from the left and 12 from the
      // bottom edge.
      undoWorldTransform(g);
      paintEval(g,10,getHeight()-12);
      redoWorldTransform(g);
    }

    g.setStroke(oldStroke);
    g.setColor(oldColor);
    g.setTransform(oldTransform);
  }

  void paintDrawables(final Graphics2D g)
  {
    // paint the graph2D's drawables
    for(YCursor c = getGraph2D().drawables(); c.ok(); c.next())
    {
      ((Drawable)c.current()).paint(g);
    }

    // paint the temporary drawables
    for(YCursor c = drawables.cursor(); c.ok(); c.next())
    {
      ((Drawable)c.current()).paint(g);
    }
  }


  public void paintGraph(Graphics2D g)
  {
    paintGraph(g, g.getClipBounds());
  }

  public void paintGraph(final Graphics2D g, final Rectangle content)
  {

    final Graph2D graph = getGraph2D();
    Bend bend;
    BendCursor bCursor;
    NodeCursor nc = graph.nodes();

    final double contentX = content.getX();
    final double contentY = content.getY();
    final double contentW = content.getWidth();
    final double contentH = content.getHeight();

    // Below the detail threshold, edges and nodes use their sloppy painting and selected bends are
    // skipped.
    if(getZoom() >= paintDetailThreshold)
    {
      // Items painted later appear on top, so this flag decides whether nodes cover edges or the
      // reverse.
      if(drawEdgesFirst)
      {
        // paint edges
        for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
          EdgeRealizer er = graph.getRealizer(ec.edge());
          if(er.intersects(content))
            er.paint(g);
        }

        // paint selected bends on top of edges
        bCursor = graph.selectedBends();
        while(bCursor.ok())
        {
          bend = bCursor.bend();
          bend.paint(g);

          bCursor.next();
        }

        // paint nodes
        while(nc.ok())
        {
          NodeRealizer nr = graph.getRealizer(nc.node());
          if(nr.intersects(contentX,contentY,contentW,contentH))
            nr.paint(g);
          nc.next();
        }
      }
      else
      {
        // paint nodes
        while(nc.ok())
        {
          NodeRealizer nr = graph.getRealizer(nc.node());
          if(nr.intersects(contentX,contentY,contentW,contentH))
            nr.paint(g);
          nc.next();
        }
        // paint edges
        for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
          EdgeRealizer er = graph.getRealizer(ec.edge());
          if(er.intersects(content))
            er.paint(g);
        }
        // paint selected bends
        bCursor = graph.selectedBends();
        while(bCursor.ok())
        {
          bend = bCursor.bend();
          bend.paint(g);
          bCursor.next();
        }
      }
    }
    else
    {
      // sloppy painting
      // paint edges
      for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      {
        EdgeRealizer er = graph.getRealizer(ec.edge());
        if(er.intersects(content))
          er.paintSloppy(g);
      }
      // paint nodes
      nc.toFirst();
      while(nc.ok())
      {
        NodeRealizer nr = graph.getRealizer(nc.node());
        if(nr.intersects(contentX,contentY,contentW,contentH))
          nr.paintSloppy(g);
        nc.next();
      }
    }
  }
  /**
   * Set the graph into buffered mode or
   * back into unbuffered mode
   * according to parameter passed.
   * @param newLayerMode true => buffered mode, false => unbuffered mode
   */
  public void setLayerMode(final boolean newLayerMode)
  {
    if(newLayerMode)
    {
      paintMode = BOTH_LAYERS_ACTIVE;
      // Recording the current foreground bounds lets the first buffered update repaint them.
      lastFgBB = getGraph2D().getBoundingBox(FG);
    }
    else
    {
      paintMode = FG_LAYER_ACTIVE;
      lastFgBB = null;
    }
  }

  /**
   * Sets a new drawing/editing mode.
   * Strongly related to {@link #setLayerMode(boolean) layer mode},
   * since every mode will use buffered /
   * unbuffered mode.
   *
   * @param newMode the current drawing mode
   */
  public void setDrawingMode(final int newMode)
  {
    // Check the mode BEFORE changing
    switch(newMode)
    {
      case 0:
      {
        // Leaving mode 2 clears the selection box; leaving any other non-zero mode returns to
        // unbuffered foreground painting.
        if(currentMode == 2)
          setSelectionBoxMode(false);
        else if(currentMode != 0)
          // only when changed mode
          setLayerMode(false);
      } break;
      case 1:
      {
        // show appearance mode:
        // use double buffering and draw all items as 'specials'
        getGraph2D().setLayerAll(BG);
        assignLayerToSelectedItems(FG);
        setLayerMode(true);
      } break;
      case 2: setSelectionBoxMode(true); break;
      case 3: setLayerMode(true); break;
      // In this mode modeCompatible refuses view point and zoom changes.
      case 4: paintMode = UNBUFFERED_MODE; break;
    }
    currentMode = newMode;
  }

  private void assignLayerToSelectedItems(byte layer)
  {
    Graph2D g = getGraph2D();
    NodeCursor nc = g.selectedNodes();
    while(nc.ok())
    {
      Node n = nc.node();
      g.getRealizer(n).setLayer(layer, true);
      nc.next();
    }

    EdgeCursor ec = g.selectedEdges();
    while(ec.ok())
    {
      Edge e = ec.edge();
      g.getRealizer(e).setLayer(layer);
      ec.next();
    }

    BendCursor bc = g.selectedBends();
    while(bc.ok())
    {
      Bend b = bc.bend();
      // A selected bend moves its whole edge to the given layer.
      g.getRealizer(b.getEdge()).setLayer(layer);
      bc.next();
    }
  }

  /**
   * Transform the graphics system current transform into a transform  that maps world coordinates
   * into view coordinates.
   *
   * This auxiliary method is intended for primitive painting purpose.
   */
  void setWorldCoordsOnGraphics(Graphics2D g)
  {
    // Same matrix as scale followed by translate: view = zoom * world - zoom * viewPoint.
    transform.setTransform(zoom, 0.0d, 0.0d, zoom, -viewPoint.x*zoom, -viewPoint.y*zoom);
    g.setTransform(transform);
  }

  /**
   * Set the graphics system current transform to the identity transform.
   * This is intended for access to painting system in view coordinates
   * instead of world coordinates.
   * @param g Graphics
   */
  void setViewCoordsOnGraphics(Graphics2D g)
  {
    transform.setToIdentity();
    g.setTransform(transform);
  }

  /**
   * Translates a view x-coordinate into a world x-coordinate.
   * @param xCoord the view x-coordinate
   * @return the world x-coordinate
   * @see #toViewCoordX
   */
  public double translateX(final double xCoord)
  {
    return (xCoord/zoom + viewPoint.x);
  }
  /**
   * Translates a view y-coordinate into a world y-coordinate.
   * @param yCoord the view y-coordinate
   * @return the world y-coordinate
   * @see #toViewCoordY
   */
  public double translateY(final double yCoord)
  {
    return (yCoord/zoom + viewPoint.y);
  }

  /**
   * Translates a view x-coordinate into a world x-coordinate.
   * @param xCoord the view x-coordinate
   * @param doSnap whether to snap the result to the grid when grid mode is on
   * @return the world x-coordinate
   * @see #toViewCoordX
   */
  public double translateX(final double xCoord, final boolean doSnap)
  {
    double xc = translateX(xCoord);
    if(doSnap && gridMode)
    {
      // Rounds to the nearest grid multiple and truncates to an int; with size 25, 37 snaps to 25
      // and 38 to 50.
      xc = (int)(Math.floor(xc/gridsizeX + 0.5)*gridsizeX);
    }
    return xc;
  }
  /**
   * Translates a view y-coordinate into a world y-coordinate.
   * @param yCoord the view y-coordinate
   * @param doSnap whether to snap the result to the grid when grid mode is on
   * @return the world y-coordinate
   * @see #toViewCoordY
   */
  public double translateY(final double yCoord, final boolean doSnap)
  {
    double yc = translateY(yCoord);
    if(doSnap && gridMode)
    {
      yc = (int)(Math.floor(yc/gridsizeY + 0.5)*gridsizeY);
    }
    return yc;
  }


  /**
   * Translates a world x-coordinate into a view x-coordinate.
   * @param xCoord the world x-coordinate
   * @return the view x-coordinate
   * @see #translateX
   */
  public int toViewCoordX(final double xCoord)
  {
    // The cast truncates toward zero, so negative fractional results move toward zero.
    return (int)((xCoord-viewPoint.x)*zoom);
  }

  /**
   * Translates a world y-coordinate into a view y-coordinate.
   * @param yCoord the world y-coordinate
   * @return the view y-coordinate
   * @see #translateY
   */
  public int toViewCoordY(final double yCoord)
  {
    return (int)((yCoord-viewPoint.y)*zoom);
  }

  /**
   * Translates a world coordinate rectangle into a view coordinate rectangle (in place).
   * @param rect the world rectangle
   * @return the view rectangle
   */
  Rectangle toViewCoords(final Rectangle rect)
  {
    // Changes the argument; Rectangle.setFrame stores the smallest integer rectangle enclosing the
    // scaled values.
    rect.setFrame(
      (rect.getX()-viewPoint.getX())*zoom,
      (rect.getY()-viewPoint.getY())*zoom,
      rect.getWidth()*zoom,
      rect.getHeight()*zoom
    );
    return rect;
  }


  /**
   * Translates a world coordinate point into a view coordinate point (in place).
   * @param point the world point
   * @return the view point
   */
  Point toViewCoords(final Point point)
  {
    // Changes the argument; Point.setLocation with doubles rounds each value to the nearest int.
    point.setLocation(
      (point.getX()-viewPoint.getX())*zoom,
      (point.getY()-viewPoint.getY())*zoom
    );
    return point;
  }


  /**
   * Translates a view coordinate rectangle into a world coordinate rectangle (in place).
   * @param rect the view rectangle
   * @return the world rectangle
   */
  Rectangle toWorldCoords(final Rectangle rect)
  {
      // Changes the argument; each field is truncated, so a view-world round trip can shift by a
      // unit.
      rect.width = (int)(rect.width/zoom);
      rect.height = (int)(rect.height/zoom);
      rect.x = (int)(rect.x/zoom + viewPoint.x);
      rect.y = (int)(rect.y/zoom + viewPoint.y);

      return rect;
    }
  /**
   * Turns the selection box mode on or off.
   * Switching this selection mode off leads
   * to a disappearance of the selection box.
   * @param newMode true => switch Selection on, false => off
   */
  public void setSelectionBoxMode(final boolean newMode)
  {
    if(paintMode == EDIT_LABEL_MODE)
      closeLabelEditor(false);

    if(newMode)
      paintMode = SELECTION_BOX_ACTIVE;
    else
      paintMode = FG_LAYER_ACTIVE;
    // Empties the box and forgets the previous one so the next update does not repaint a stale
    // area.
    selectionBox.setRect(0.0d, 0.0d, 0.0d, 0.0d);
    oldSelectionBox = null;
  }

  /**
   * Sets the bounds of the current selection box.
   * @param b the selectionBox
   */
  public void setSelectionBoxBounds(final Rectangle b)
  {
    selectionBox.setRect(b);
    // Stored in view coordinates; getSelectionBoxBounds converts back, so the returned box may
    // differ slightly by rounding.
    toViewCoords(selectionBox);
  }

  /**
   * Gets the bounds of the current selection box.
   *
   * @return the bounds of the world coordinate selection box
   */
  public Rectangle getSelectionBoxBounds()
  {
    return toWorldCoords(new Rectangle(selectionBox));
  }


  /**
   * Opens a scaled in-place label editor.
   */
  public void openLabelEditor(
    final YLabel label,
    final double x,
    final double y,
    final PropertyChangeListener pcl,
    final boolean selectLabelText)
  {
    // A second open while editing is ignored.
    if(paintMode == EDIT_LABEL_MODE)
    {
      return;
    }

    // in edit mode
    paintMode = EDIT_LABEL_MODE;
    final String origLabelText = label.getText();
    final JTextArea labelTextArea = new JTextArea(origLabelText);
    labelTextArea.setFont(label.getFont());
    labelTextArea.setEditable(true);
    labelTextArea.setBorder(BorderFactory.createLineBorder(Color.red));
    // Scales the label font by the zoom so the editor text matches the zoomed label; the shared
    // transform field is overwritten later.
    transform.setTransform(zoom,0,0,zoom,0,0);
    labelTextArea.setFont(labelTextArea.getFont().deriveFont(transform));

    if(selectLabelText)
      labelTextArea.selectAll();

    labelTextArea.putClientProperty("ylabel",label);
    labelTextArea.putClientProperty("pcl",pcl);

    // key handling while editing
    labelTextArea.addKeyListener(new Graph2DCanvasClosure(this));

    // Pushed for the time of editing; any mouse release closes the editor and keeps the text, and
    // closeLabelEditor pops it again.
    ViewMode vl = new ViewMode(view) {
      public void mouseEntered(MouseEvent e) {}

      public void mouseReleased(MouseEvent e)
      {
        closeLabelEditor(true);
      }
    };
    view.getViewControl().pushMode(vl);
    labelTextArea.putClientProperty("yvl", vl);

    Point where = toViewCoords(new Point((int)x,(int)y));
    // Positions the editor at the label location in view coordinates, raised by 4 pixels.
    layout.setTargetLocation(where.x, where.y-4/*-topmargin*/);
    add(labelTextArea);
    validate();
    labelTextArea.requestFocus();
  }

  void closeLabelEditor(final boolean saveTheText)
  {
    if(paintMode == EDIT_LABEL_MODE)
    {
      // The mode is reset first because updateView, called below, closes the editor again whenever
      // the mode is still EDIT_LABEL_MODE.
      paintMode = FG_LAYER_ACTIVE;
      // The editor is taken as child 0, so it must be the first component added to this canvas;
      // its client properties carry the label, listener and pushed mode set in openLabelEditor.
      JTextArea labelTextArea = (JTextArea)getComponent(0);
      YLabel label =(YLabel)labelTextArea.getClientProperty("ylabel");
      ViewMode vl = (ViewMode)labelTextArea.getClientProperty("yvl");
      PropertyChangeListener pcl = (PropertyChangeListener)labelTextArea.getClientProperty("pcl");

      final String origLabelText = label.getText();

      view.getViewControl().popMode();

      if(saveTheText)
      {
        // The owning node's or edge's realizers are backed up before the text changes.
        if(label instanceof NodeLabel)
        {
          NodeLabel l = (NodeLabel)label;
          getGraph2D().backupRealizers(new NodeList(l.getNode()).nodes());
        }
        else if(label instanceof EdgeLabel)
        {
          EdgeLabel l = (EdgeLabel)label;
          getGraph2D().backupRealizers(new EdgeList(l.getEdge()).edges());
        }
        label.setText(labelTextArea.getText());
      }

      remove(getComponent(0));
      validate();

      // Fired after the editor is removed, with the old and current text; when the text was not
      // saved both values are equal.
      if(pcl != null)
        pcl.propertyChange(new PropertyChangeEvent(label, "text", origLabelText, label.getText()));

      updateView();
      view.requestFocus();
    }
  }

  /**
   * Add a <code>Drawable</code>
   */
  public void addDrawable(final Drawable d)
  {
    drawables.addLast(d);
  }

  /**
   * Remove a <code>Drawable</code>
   */
  public void removeDrawable(final Drawable d)
  {
    drawables.remove(d);
  }

  /**
   * Switches the grid on or off.
   */
  public void setGridMode(final boolean newGridMode)
  {
    gridMode = newGridMode;
  }

  /**
   * Returns the grid mode state.
   */
  public boolean getGridMode()
  {
    return gridMode;
  }

  /**
   * Sets the new type of the background grid.
   */
  public void setGridType( final int newGridType )
  {
    gridType = newGridType;
  }

  /**
   * Retrieves the type of the background grid.
   */
  public int getGridType()
  {
    return gridType;
  }

  /**
   * Sets the new size of the background grid.
   */
  public void setGridResolution(final double newGridsize)
  {
    gridsizeX = newGridsize;
    gridsizeY = newGridsize;
  }

  /**
   * Retrieves the resolution of the background grid.
   */
  public double getGridResolution()
  {
    return gridsizeX;
  }
  /**
   * Changes the position of the virtual grid cursor.
   * @param x the x-coordinate
   * @param y the y-coordinate
   */
  public void setGridCursorPosition(final double x, final double y)
  {
    gridCursorX = x;
    gridCursorY = y;
  }

  /**
   * Changes the on/off state of the virtual grid cursor.
   * @param onOffState the state
   */
  public void gridCursorActive(final boolean onOffState)
  {
    gridCursorActive = onOffState;
  }

  /**
   * Sets whether or not edges/bends should be painted first.
   */
  public void setDrawEdgesFirst(final boolean b)
  {
    drawEdgesFirst = b;
  }

  /**
   * Gets whether or not edges/bends should be painted first.
   */
  public boolean getDrawEdgesFirst()
  {
    return drawEdgesFirst;
  }

//------------------------------------------------------------------------------
// AUXILIARY METHODS
//------------------------------------------------------------------------------
  private static Rectangle enlargeRect(final Rectangle r, final int space)
  {
    // Changes the argument in place; (10,10,100,50) enlarged by 8 becomes (2,2,116,66).
    r.x -= space;
    r.y -= space;
    int dim = space*2;
    r.width += dim;
    r.height += dim;
    return r;
  }

  private static Rectangle enlargeRect(Rectangle r)
  {
    return enlargeRect(r, 8);
  }
  private static Rectangle unionRect(final Rectangle r1, final Rectangle r2)
  {
    return r1.union(r2);
  }

  public Rectangle getVisibleRect()
  {
    return new Rectangle(
      viewPoint.x,
      viewPoint.y,
      (int)(getCanvasWidth()/getZoom()),
      (int)(getCanvasHeight()/getZoom())
    );
  }
  public void setPaintDetailThreshold(double paintDetailThreshold) {
    this.paintDetailThreshold = paintDetailThreshold;
  }
  public double getPaintDetailThreshold() { return paintDetailThreshold; }

  private boolean modeCompatible()
  {
    // Buffered mode is dropped to allow scrolling or zooming; selection box, label editing and
    // unbuffered mode make the caller do nothing.
    if(paintMode == BOTH_LAYERS_ACTIVE)
      setLayerMode(false);
    else if(paintMode != FG_LAYER_ACTIVE)
      return false;
    return true;
  }

  public void setBackgroundRenderer(BackgroundRenderer br)
  {
    this.backgroundRenderer = br;
  }

  public BackgroundRenderer getBackgroundRenderer()
  {
    return this.backgroundRenderer;
  }

  public void setToolTipText(String tip)
  {
    // Only stored here; the registration with ToolTipManager in the constructor makes it query
    // getToolTipText.
    lastTipText = tip;
  }
  public String getToolTipText()
  {
    return lastTipText;
  }

  private int getViewWidth()
  {
    // Falls back to the preferred size while the view is not yet laid out and has zero size.
    return
     view.getWidth() > 0 ? view.getWidth() : view.getPreferredSize().width;
  }

  private int getViewHeight()
  {
    return
     view.getHeight() > 0 ? view.getHeight() : view.getPreferredSize().height;
  }

  private int getCanvasWidth()
  {
    return getWidth() > 0 ? getWidth() : getViewWidth(); // falls back to the view while unsized
  }
  private int getCanvasHeight()
  {
    return getHeight() > 0 ? getHeight() : getViewHeight(); // falls back to the view while unsized
  }
  boolean wantsFocus()
  {
    return paintMode != EDIT_LABEL_MODE;
  }

  void setImmediatePaintMode(boolean b)
  {
    this.immediatePaintMode = b;
  }

  //changes the transform to represent the view
  void undoWorldTransform(Graphics2D g)
  {
    // Inverse of the world transform: translate by the view point, then scale by 1/zoom.
    final double zoom = 1.0d/getZoom();
    g.translate(viewPoint.getX(), viewPoint.getY());
    g.scale(zoom, zoom);
  }

  void redoWorldTransform(Graphics2D g)
  {
    // Reapplies the zoom and then the negative view point, restoring what undoWorldTransform
    // removed.
    final double zoom = view.getZoom();
    g.scale(zoom,zoom);
    g.translate(-viewPoint.getX(), -viewPoint.getY());
  }

  static boolean isEvalVersion()
  {
    return isEvalVersion;
  }

  //paints the eval version text at x,y
  static void paintEval(Graphics2D g, double x, double y)
  {
    TextLayout tl = new TextLayout(
      "yFiles Evaluation Version", evalFont, g.getFontRenderContext()
    );
    g.setColor(Color.white);
    Rectangle2D r = tl.getBounds();
    // Grows the text bounds by 2 units on each side for the white backing box.
    r.setRect( r.getX()+x-2, r.getY()+y-2, r.getWidth()+4, r.getHeight()+4 );
    g.fill(r);
    g.setColor(Color.black);

    tl.draw(g, (float)x, (float)y);
  }
}
