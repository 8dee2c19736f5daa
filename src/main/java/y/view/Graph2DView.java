package y.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * A Swing component showing a {@link Graph2D}: a canvas that draws the
 * graph at some zoom and view point, with scrollbars over the world
 * rectangle, the area the view may be scrolled over. Mouse handling is
 * done by the {@link ViewMode}s attached with
 * {@link #addViewMode(ViewMode)}.
 * <p>
 * World coordinates are those of the graph; view coordinates are pixels
 * of the canvas. Rectangles such as {@link #getVisibleRect()} are in
 * world coordinates.
 * </p>
 */
public class Graph2DView extends JComponent implements View, ViewContainer
{
  private Graph2D graph;
  /** The canvas drawing the graph. */
  Graph2DCanvas canvas;
  private ViewControl viewControl = new ViewControl();
  private JScrollBar hBar = new JScrollBar(JScrollBar.HORIZONTAL);
  private JScrollBar vBar = new JScrollBar(JScrollBar.VERTICAL);
  private int hPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  private int vPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
  /** Whether the scrollbars are being set from the canvas. */
  private boolean syncing;

  /** A view of the graph, registered with it. */
  public Graph2DView(Graph2D graph)
  {
    this.graph = graph;
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(400, 400));
    canvas = new Graph2DCanvas(this);
    add(canvas, BorderLayout.CENTER);
    add(vBar, BorderLayout.EAST);
    add(hBar, BorderLayout.SOUTH);
    hBar.setVisible(false);
    vBar.setVisible(false);
    canvas.addMouseListener(viewControl);
    canvas.addMouseMotionListener(viewControl);

    PropertyChangeListener pcl = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        syncScrollBars();
      }
    };
    // Any move, zoom or resize of the canvas sets the bars anew.
    canvas.addPropertyChangeListener("ViewPoint", pcl);
    canvas.addPropertyChangeListener("Zoom", pcl);
    canvas.addPropertyChangeListener("Bounds", pcl);
    AdjustmentListener al = new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        // Changes made by syncScrollBars are not fed back, so setting the bars never moves the
        // view point.
        if (!syncing) {
          canvas.setViewPoint(hBar.getValue(), vBar.getValue());
          canvas.repaint();
        }
      }
    };
    hBar.addAdjustmentListener(al);
    vBar.addAdjustmentListener(al);
    // Registered last, once the canvas and bars exist.
    graph.registerView(this);
  }

  /** Lays out canvas and scrollbars at once, so that a view works unshown. */
  public void reshape(int x, int y, int w, int h)
  {
    super.reshape(x, y, w, h);
    // Lays out at once, so canvas size and bars are right before any painting or showing.
    doLayout();
  }

  /** Lays out canvas and scrollbars, and sets the scrollbars to the new canvas size. */
  public void doLayout()
  {
    super.doLayout();
    syncScrollBars();
  }

  /** Sets the scrollbars to the world rectangle and the visible part of it. */
  private void syncScrollBars()
  {
    Rectangle w = canvas.getWorldRect();
    Rectangle v = canvas.getVisibleRect();
    syncing = true;
    // The range spans both the world and the visible rectangle, so it fits even when the view is
    // scrolled past the world. For world x 0..1000 and visible x 900 with width 300, the range is
    // 0..1200.
    hBar.setValues(v.x, v.width, Math.min(w.x, v.x), Math.max(w.x + w.width, v.x + v.width));
    vBar.setValues(v.y, v.height, Math.min(w.y, v.y), Math.max(w.y + w.height, v.y + v.height));
    syncing = false;
    // AS_NEEDED shows a bar only while the world is larger than the visible part. Any other policy
    // but ALWAYS hides it.
    boolean h = hPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
      || hPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED && w.width > v.width;
    boolean vv = vPolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
      || vPolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED && w.height > v.height;
    if (h != hBar.isVisible() || vv != vBar.isVisible()) {
      // one bar to show and the other to hide: hide first, the next pass decides on the other
      if (h != vv && h != hBar.isVisible() && vv != vBar.isVisible())
        h = vv = false;
      hBar.setVisible(h);
      vBar.setVisible(vv);
      // doLayout calls this method again with the new canvas size. This repeats until the bar
      // visibility no longer changes.
      doLayout();
      revalidate();
    }
  }

  /**
   * Sets when the scrollbars are shown, by the VERTICAL_SCROLLBAR_... and
   * HORIZONTAL_SCROLLBAR_... constants of ScrollPaneConstants.
   */
  public void setScrollBarPolicy(int vertical, int horizontal)
  {
    vPolicy = vertical;
    hPolicy = horizontal;
    syncScrollBars();
  }

  /*
   * View and ViewContainer
   *************************************************************************/

  public Graph2D getGraph2D()
  {
    return graph;
  }

  public JComponent getComponent()
  {
    return this;
  }

  public Frame getFrame()
  {
    // Null while the view is not inside a Frame.
    return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
  }

  /** This view. */
  public View getCurrentView()
  {
    return this;
  }

  public void updateView()
  {
    canvas.updateView();
  }

  /*
   * Modes
   *************************************************************************/

  /** Attaches the mode to this view and turns it on; it gets the mouse events from now on. */
  public void addViewMode(ViewMode mode)
  {
    // The view is set before activation, so activate can use it.
    mode.view = this;
    viewControl.modes.addLast(mode);
    mode.activate(true);
  }

  /** Turns the mode off and detaches it. */
  public void removeViewMode(ViewMode mode)
  {
    viewControl.modes.remove(mode);
    mode.activate(false);
  }

  /** The dispatcher of the mouse events, with its stack of temporary modes. */
  public ViewControl getViewControl()
  {
    return viewControl;
  }

  public void setViewCursor(Cursor cursor)
  {
    canvas.setCursor(cursor);
  }

  /** Shows the popup menu at the point given in world coordinates. */
  public void showPopup(JPopupMenu popup, double x, double y)
  {
    // The popup is placed in view coordinates of the canvas.
    popup.show(canvas, canvas.toViewCoordX(x), canvas.toViewCoordY(y));
  }

  /**
   * Opens an editor for the label text at the point given in world
   * coordinates, its text selected if selectText is true. The editor
   * commits on Enter and on a click beside it; then pcl, unless null, is
   * told of the new text.
   */
  public void openLabelEditor(YLabel label, double x, double y, PropertyChangeListener pcl, boolean selectText)
  {
    canvas.openLabelEditor(label, x, y, pcl, selectText);
  }

  /*
   * Geometry, all passed on to the canvas
   *************************************************************************/

  /** The centre of the visible area in world coordinates. */
  public Point2D getCenter()
  {
    return canvas.getCenter();
  }

  public void setCenter(double x, double y)
  {
    canvas.setCenter(x, y);
  }

  public double getZoom()
  {
    return canvas.getZoom();
  }

  public void setZoom(double zoom)
  {
    canvas.setZoom(zoom);
  }

  /** Zooms and scrolls so that the whole graph is shown. */
  public void fitContent()
  {
    canvas.fitContent();
    // The bars are set at once after the canvas changes.
    syncScrollBars();
  }

  /** Zooms and scrolls so that the world rectangle is shown. */
  public void fitRectangle(Rectangle r)
  {
    canvas.fitRectangle(r);
    syncScrollBars();
  }

  /** Makes the world rectangle include the graph. */
  public void updateWorldRect()
  {
    canvas.updateWorldRect();
    syncScrollBars();
  }

  /** The visible area in world coordinates. */
  public Rectangle getVisibleRect()
  {
    return canvas.getVisibleRect();
  }

  /** The world x-coordinate of a view x-coordinate. */
  public double translateX(double x)
  {
    return canvas.translateX(x);
  }

  /** The world y-coordinate of a view y-coordinate. */
  public double translateY(double y)
  {
    return canvas.translateY(y);
  }

  /*
   * Painting, all passed on to the canvas
   *************************************************************************/

  /**
   * Sets how the canvas paints: 0 normally, 1 buffered with the selection
   * in front, 2 with a selection box, 3 buffered, 4 unbuffered.
   */
  public void setDrawingMode(int mode)
  {
    canvas.setDrawingMode(mode);
  }

  /** Sets the selection box drawn in drawing mode 2, in world coordinates. */
  public void setSelectionBoxBounds(Rectangle box)
  {
    canvas.setSelectionBoxBounds(box);
  }

  /** Paints the graph on g, which is in world coordinates. */
  public void paintGraph(Graphics2D g)
  {
    canvas.paintGraph(g);
  }

  /** Paints the drawables of the graph and of this view on g. */
  public void paintDrawables(Graphics2D g)
  {
    canvas.paintDrawables(g);
  }

  /** Adds a drawable painted over the graph in this view only. */
  public void addDrawable(Drawable d)
  {
    canvas.addDrawable(d);
  }

  public void removeDrawable(Drawable d)
  {
    canvas.removeDrawable(d);
  }

  public BackgroundRenderer getBackgroundRenderer()
  {
    return canvas.getBackgroundRenderer();
  }

  public void setBackgroundRenderer(BackgroundRenderer br)
  {
    canvas.setBackgroundRenderer(br);
  }

  /** The zoom below which the graph is painted sloppily. */
  public double getPaintDetailThreshold()
  {
    return canvas.getPaintDetailThreshold();
  }

  public void setPaintDetailThreshold(double threshold)
  {
    canvas.setPaintDetailThreshold(threshold);
  }

  /** Whether the grid is shown and coordinates snap to it. */
  public boolean getGridMode()
  {
    return canvas.getGridMode();
  }

  public void setGridMode(boolean on)
  {
    canvas.setGridMode(on);
  }

  /** The spacing of the grid in world units. */
  public double getGridResolution()
  {
    return canvas.getGridResolution();
  }

  public void setGridResolution(double resolution)
  {
    canvas.setGridResolution(resolution);
  }
}
