/*
 * Tests a Graph2DView sized 400 by 300 over a fresh Graph2D without a screen. Each test builds a
 * small graph, drives the view through zoom, centre, scroll bars, grid, painting, modes or the
 * label editor, and then checks the result. Checks use either the view's coordinate conversions or
 * pixels sampled from an image painted at the view points of world points. The helpers shot and at
 * share the fields view and g, so a pixel check depends on the centre and zoom the view has when
 * shot is called.
 */
package y.view;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Showing a Graph2D in a Graph2DView, headless: coordinates, zoom and
 * scrolling, painting into an image, modes and the label editor.
 */
public class Graph2DViewTest
{
  Graph2D g = new Graph2D();
  Graph2DView view = new Graph2DView(g);

  {
    // The visible rectangle, the scroll bars and the 400 by 300 image in shot all assume this
    // size, so it is set before any test body runs.
    view.setSize(400, 300);
  }

  /** The view painted into an image of its size. */
  private BufferedImage shot()
  {
    // Pixels the view leaves unpainted stay black, the initial value of a TYPE_INT_RGB image.
    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = img.createGraphics();
    view.paint(gr);
    gr.dispose();
    return img;
  }

  /** The colour of the pixel at the view point of the world point (x, y). */
  private Color at(BufferedImage img, double x, double y)
  {
    // The canvas mapping turns the world point into a view pixel, so the sample follows the
    // current centre and zoom; a point outside the image makes getRGB throw.
    return new Color(img.getRGB(view.canvas.toViewCoordX(x), view.canvas.toViewCoordY(y)));
  }

  @Test
  public void theViewZoomsScrollsAndFitsTheGraph()
  {
    // Constructing the view over g has made it the graph's current view.
    assertSame(view, g.getCurrentView());
    g.createNode(0, 0);
    g.createNode(1000, 500);
    view.setZoom(2);
    assertEquals(2, view.getZoom(), 0);
    view.setCenter(500, 250);
    Point2D c = view.getCenter();
    assertEquals(500, c.getX(), 1);
    assertEquals(250, c.getY(), 1);
    Rectangle vr = view.getVisibleRect();
    // At zoom 2 the visible world rectangle spans half the canvas width in world units.
    assertEquals(view.canvas.getWidth() / 2, vr.width);
    assertEquals(vr.x, view.translateX(0), 0);
    // translateY maps view to world: 10 view pixels at zoom 2 are 5 world units below the top of
    // the visible rectangle.
    assertEquals(vr.y + 5, view.translateY(10), 0);
    assertEquals(10, view.canvas.toViewCoordY(view.translateY(10)));
    // the scrollbars span the world rectangle, which now holds the first, larger visible area
    JScrollBar hBar = (JScrollBar) view.getComponent(2);
    assertTrue(hBar.isVisible());
    assertEquals(vr.x, hBar.getValue());
    assertEquals(vr.width, hBar.getVisibleAmount());
    // The bar's value is the visible x, so lowering it by 30 shifts the visible rectangle 30 world
    // units left.
    hBar.setValue(vr.x - 30);
    vr.x -= 30;
    assertEquals(vr, view.getVisibleRect());
    // a mode attached to the view gets presses in world coordinates
    final double[] pressed = new double[2];
    view.addViewMode(new ViewMode()
    {
      public void mousePressedLeft(double x, double y)
      {
        pressed[0] = x;
        pressed[1] = y;
      }
    });
    // A left press at view pixel (20, 40) at zoom 2 reaches the mode as world point (vr.x + 10,
    // vr.y + 20).
    view.canvas.dispatchEvent(new MouseEvent(view.canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                             20, 40, 1, false, MouseEvent.BUTTON1));
    assertEquals(vr.x + 10, pressed[0], 0);
    assertEquals(vr.y + 20, pressed[1], 0);

    // The two nodes span about 1000 world units, which only fit the narrower canvas below zoom
    // 0.5; the fitted view also centres on the box and no longer needs the horizontal bar.
    view.fitContent();
    assertTrue(view.getZoom() < 0.5);
    Rectangle bb = g.getBoundingBox();
    assertTrue(view.getVisibleRect().contains(bb));
    // A tolerance of 2 / zoom allows two view pixels of rounding, expressed in world units.
    assertEquals(bb.getCenterX(), view.getCenter().getX(), 2 / view.getZoom());
    assertFalse(hBar.isVisible());
  }

  @Test
  public void theScrollbarsSettleOnAWorldAsLargeAsTheView()
  {
    // In ScrollPaneConstants the horizontal as-needed constant is ten more than the vertical one,
    // so asNeeded + 10 is the horizontal policy.
    int asNeeded = javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    int x = view.getVisibleRect().x, y = view.getVisibleRect().y;
    // first the horizontal bar alone, then a world as large as the whole view
    view.canvas.setWorldRect(x, y, 500, 400);
    // Each world change is followed by a policy call, after which the view decides again which
    // bars are shown.
    view.setScrollBarPolicy(asNeeded, asNeeded + 10);
    // A world 500 wide but 250 high overflows only the width, so the horizontal bar (component 2)
    // shows and the vertical one (component 1) does not.
    view.canvas.setWorldRect(x, y, 500, 250);
    view.setScrollBarPolicy(asNeeded, asNeeded + 10);
    assertTrue(view.getComponent(2).isVisible() && !view.getComponent(1).isVisible());
    // A world exactly the size of the whole view leaves both bars hidden, although the horizontal
    // bar had been taking room from the canvas.
    view.canvas.setWorldRect(x, y, 400, 300);
    view.setScrollBarPolicy(asNeeded, asNeeded + 10);
    assertFalse(view.getComponent(1).isVisible() || view.getComponent(2).isVisible());
  }

  @Test
  public void theGridIsPaintedAndSnappedTo()
  {
    view.setGridMode(true);
    view.setGridResolution(50);
    view.setCenter(200, 150);
    BufferedImage img = shot();
    // With resolution 50 the grid point (100, 100) is drawn gray, while (125, 125), halfway
    // between grid points, stays white.
    assertEquals(Color.gray, at(img, 100, 100));
    assertEquals(Color.white, at(img, 125, 125));
    ViewMode m = new ViewMode(view);
    // With the grid on, 160 snaps to the nearest multiple of 50, which is 150; with it off, the
    // value comes back unchanged.
    assertEquals(150, m.getGridX(160), 0);
    view.setGridMode(false);
    assertEquals(160, m.getGridX(160), 0);
  }

  @Test
  public void shapesContainIntersectAndPaintTheirOwnArea()
  {
    // the fraction of the width at which a ray right from the centre leaves each shape
    double[] exit = {1, 1, 1, .875, 1, .75, 1, 1, 1};
    Point2D p = new Point2D.Double();
    // Types 0 to 8 sit in a 3 by 3 raster, 100 apart across and 90 down, so no two 80 by 60 nodes
    // overlap.
    for (byte t = 0; t < 9; t++) {
      ShapeNodeRealizer r = new ShapeNodeRealizer();
      r.setShapeType(t);
      r.setFillColor(Color.red);
      r.setSize(80, 60);
      r.setCenter(100 + 100 * (t % 3), 60 + 90 * (t / 3));
      g.createNode(r);
      // The ray to x 1000 must leave each shape; for type 3 it exits at 0.875 of 80, that is 10 in
      // from the right border, and for type 5 it exits 20 in.
      assertTrue(r.findIntersection(r.getCenterX(), r.getCenterY(), 1000, r.getCenterY(), p));
      assertEquals("shape " + t, r.getX() + 80 * exit[t], p.getX(), 1e-3);
      // Of the nine types, only the two rectangle types contain a point 2 in from the top left
      // corner.
      boolean cornerIn = t == ShapeNodeRealizer.RECT || t == ShapeNodeRealizer.RECT_3D;
      assertEquals("shape " + t, cornerIn, r.contains(r.getX() + 2, r.getY() + 2));
    }
    // Centred on (200, 150), the view places the nodes, spanning x 60 to 340 and y 30 to 270,
    // inside the image.
    view.setCenter(200, 150);
    BufferedImage img = shot();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = g.getRealizer(nc.node());
      boolean cornerIn = r.contains(r.getX() + 2, r.getY() + 2);
      // A point 10 right of and below the centre lies inside every shape, and the corner pixel is
      // red exactly where contains said it is inside.
      assertEquals(Color.red, at(img, r.getCenterX() + 10, r.getCenterY() + 10));
      assertEquals(cornerIn ? Color.red : Color.white, at(img, r.getX() + 2, r.getY() + 2));
    }
  }

  @Test
  public void arrowsBackgroundAndDrawablesArePainted()
  {
    Node a = g.createNode(40, 150);
    Node b = g.createNode(240, 150);
    Edge e = g.createEdge(a, b);
    EdgeRealizer er = g.getRealizer(e);
    er.setArrow(Arrow.STANDARD);
    view.setCenter(200, 150);
    // the head reaches back 12 from the tip at b's border, 8 wide; the line is 1 wide
    BufferedImage img = shot();
    // The pixel near b lies in the target arrow head, while the matching pixel near a shows
    // background until a source arrow is set.
    assertEquals(Color.black, at(img, 217, 152));
    assertEquals(Color.white, at(img, 63, 152));
    // The next shot already shows the source arrow without any explicit repaint request.
    er.setSourceArrow(Arrow.STANDARD);
    assertEquals(Color.black, at(shot(), 63, 152));

    // Samples at 30, 75 and 120 below a show blue, then green, then plain white beyond the rings.
    RadialBackgroundRenderer radial = new RadialBackgroundRenderer(view);
    radial.setCenterNode(a);
    radial.setRadials(1, 50);
    radial.setRadialColors(Color.blue, Color.green);
    view.setBackgroundRenderer(radial);
    // One rectangle is added to the graph and one to the view; both are painted.
    g.addDrawable(new Fill(new Rectangle(300, 20, 20, 20), Color.orange));
    view.addDrawable(new Fill(new Rectangle(300, 220, 20, 20), Color.magenta));
    img = shot();
    assertEquals(Color.blue, at(img, 40, 180));
    assertEquals(Color.green, at(img, 40, 225));
    assertEquals(Color.white, at(img, 40, 270));
    assertEquals(Color.orange, at(img, 310, 30));
    assertEquals(Color.magenta, at(img, 310, 230));
    // new radii replace the old
    radial.setRadials(0, 100);
    // After the change, 75 below a falls in the blue ring.
    assertEquals(Color.blue, at(shot(), 40, 225));
  }

  /**
   * Fills one fixed world rectangle in one colour; getBounds returns the same rectangle object
   * that paint fills.
   */
  static class Fill implements Drawable
  {
    Rectangle r;
    Color c;

    Fill(Rectangle r, Color c)
    {
      this.r = r;
      this.c = c;
    }

    public void paint(Graphics2D gr)
    {
      gr.setColor(c);
      gr.fill(r);
    }

    public Rectangle getBounds()
    {
      return r;
    }
  }

  @Test
  public void theLabelEditorCommitsTheTypedText() throws Exception
  {
    Node a = g.createNode(100, 100, "old");
    NodeLabel label = g.getRealizer(a).getLabel();
    final PropertyChangeEvent[] told = new PropertyChangeEvent[1];
    // The last argument is true here and false below, where the test checks that no text is
    // selected.
    view.openLabelEditor(label, label.getLocation().getX(), label.getLocation().getY(),
                         new PropertyChangeListener()
                         {
                           public void propertyChange(PropertyChangeEvent ev)
                           {
                             told[0] = ev;
                           }
                         }, true);
    // While open, the editor is the canvas's only child.
    final JTextArea editor = (JTextArea) view.canvas.getComponent(0);
    assertEquals("old", editor.getText());
    // typed on the event thread straight to the editor, which has no focus headless
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The text was selected on opening, so the first typed key replaces "old", and Enter
        // commits "nu".
        kfm.redispatchEvent(editor, new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'n'));
        kfm.redispatchEvent(editor, new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'u'));
        kfm.redispatchEvent(editor, new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
      }
    });
    // Committing removes the editor and reports the previous text to the listener.
    assertEquals("nu", label.getText());
    assertEquals(0, view.canvas.getComponentCount());
    assertEquals("old", told[0].getOldValue());

    // a click beside an open editor closes it through the pushed mode, keeping the text
    view.openLabelEditor(label, 0, 0, null, false);
    ((JTextArea) view.canvas.getComponent(0)).setText("new");
    // The release at view pixel (5, 5) lands beside the editor.
    view.canvas.dispatchEvent(new MouseEvent(view.canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false,
                                             MouseEvent.BUTTON1));
    assertEquals("new", label.getText());
    assertEquals(0, view.canvas.getComponentCount());
    // unselected, the text still commits on Enter
    view.openLabelEditor(label, 0, 0, null, false);
    JTextArea plain = (JTextArea) view.canvas.getComponent(0);
    // Opened with false, the editor has no selected text.
    assertNull(plain.getSelectedText());
    KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(
      plain, new KeyEvent(plain, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    assertEquals(0, view.canvas.getComponentCount());
  }
}
