package y.view;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;

/**
 * The mouse modes, driven by mouse events sent to the canvas of a view.
 * The view shows the world at zoom 1, so world and view points differ by
 * whole numbers.
 */
public class ModesTest
{
  static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
  static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;

  Graph2D g = new Graph2D();
  JPopupMenu shown;
  Graph2DView view = new Graph2DView(g)
  {
    /** Headless: records the menu instead of showing it. */
    public void showPopup(JPopupMenu popup, double x, double y)
    {
      shown = popup;
    }
  };

  {
    view.setSize(400, 300);
  }

  /** Sends an event at the view point; mods holds the button and shift. */
  void send(int id, int x, int y, int mods)
  {
    // Drag events carry button 0 (no button), as AWT reports them; presses and releases name the
    // right button when its mask is set, else the left.
    int button = id == MouseEvent.MOUSE_DRAGGED ? 0 : (mods & RIGHT) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
    view.canvas.dispatchEvent(new MouseEvent(view.canvas, id, 0, mods, x, y, 1, false, button));
  }

  /** Sends an event at the view point of the world point. */
  void send(int id, double x, double y, int mods)
  {
    send(id, view.canvas.toViewCoordX(x), view.canvas.toViewCoordY(y), mods);
  }

  /**
   * Presses at the world point (x, y), drags to (x2, y2) in two steps and
   * releases there, at the view points these have at the press.
   */
  void drag(double x, double y, double x2, double y2, int mods)
  {
    // View points are taken before the first event, because a navigation drag scrolls the view and
    // would shift the later conversions.
    int vx = view.canvas.toViewCoordX(x);
    int vy = view.canvas.toViewCoordY(y);
    int vx2 = view.canvas.toViewCoordX(x2);
    int vy2 = view.canvas.toViewCoordY(y2);
    send(MouseEvent.MOUSE_PRESSED, vx, vy, mods);
    send(MouseEvent.MOUSE_DRAGGED, (vx + vx2) / 2, (vy + vy2) / 2, mods);
    send(MouseEvent.MOUSE_DRAGGED, vx2, vy2, mods);
    send(MouseEvent.MOUSE_RELEASED, vx2, vy2, mods);
  }

  void click(double x, double y, int mods)
  {
    send(MouseEvent.MOUSE_PRESSED, x, y, mods);
    send(MouseEvent.MOUSE_RELEASED, x, y, mods);
  }

  @Test
  public void navigationModeScrollsByLeftDragAndRightDragScrollsOnItsOwn() throws Exception
  {
    view.addViewMode(new NavigationMode());
    Point2D c = view.getCenter();
    drag(100, 100, 150, 80, LEFT);
    // Dragging the content by (+50, -20) moves the centre the other way, by (-50, +20).
    assertEquals(c.getX() - 50, view.getCenter().getX(), 1e-9);
    assertEquals(c.getY() + 20, view.getCenter().getY(), 1e-9);

    // a right drag without a popup mode starts a scroller towards the drag, paced, until release
    c = view.getCenter();
    send(MouseEvent.MOUSE_PRESSED, c.getX(), c.getY(), RIGHT);
    send(MouseEvent.MOUSE_DRAGGED, c.getX() + 60, c.getY() + 80, RIGHT);
    Thread.sleep(200);
    send(MouseEvent.MOUSE_RELEASED, c.getX() + 60, c.getY() + 80, RIGHT);
    Point2D last;
    // The scroller may still run after the release; poll until two reads 100 ms apart agree.
    do {
      last = view.getCenter();
      Thread.sleep(100);
    } while (!last.equals(view.getCenter()));
    double dx = view.getCenter().getX() - c.getX();
    double dy = view.getCenter().getY() - c.getY();
    assertTrue(dx + " " + dy, dx > 0 && dx < 500);
    // The drag went 60 right and 80 down, so the scroll keeps the ratio 80 / 60 = 4 / 3.
    assertEquals(dx * 4 / 3, dy, 1e-6);
  }

  @Test
  public void popupModeShowsTheMenuOfWhatWasRightClicked()
  {
    final StringBuffer asked = new StringBuffer();
    PopupMode popup = new PopupMode()
    {
      JPopupMenu menu(String what)
      {
        asked.append(what);
        JPopupMenu m = new JPopupMenu();
        m.add(new JMenuItem(what));
        return m;
      }

      public JPopupMenu getNodePopup(Node v)
      {
        return menu("node " + v.index() + ";");
      }

      public JPopupMenu getEdgePopup(Edge e)
      {
        return menu("edge;");
      }

      public JPopupMenu getPaperPopup(double x, double y)
      {
        return menu("paper " + (int) x + ";");
      }
    };
    NavigationMode nav = new NavigationMode();
    nav.setPopupMode(popup);
    view.addViewMode(nav);
    Node a = g.createNode(50, 50);
    Node b = g.createNode(250, 50);
    Edge e = g.createEdge(a, b);

    click(250, 50, RIGHT);
    assertEquals("node 1;", asked.toString());
    assertEquals("node 1;", ((JMenuItem) shown.getComponent(0)).getText());
    assertTrue(g.isSelected(b));
    // the popup mode stays until its menu closes; then the navigation mode is back
    PopupMenuListener[] pml = shown.getPopupMenuListeners();
    // The headless view never shows the menu, so closing it is simulated through its first
    // listener.
    pml[0].popupMenuWillBecomeInvisible(new PopupMenuEvent(shown));
    Point2D c = view.getCenter();
    // A 10-unit drag that scrolls proves the navigation mode has the mouse again.
    drag(100, 100, 110, 100, LEFT);
    assertEquals(c.getX() - 10, view.getCenter().getX(), 1e-9);

    // (150, 50) is midway along the edge from a to b, away from both nodes.
    click(150, 50, RIGHT);
    assertEquals("edge;", ((JMenuItem) shown.getComponent(0)).getText());
    assertTrue(g.isSelected(e) && !g.isSelected(b));
    g.unselectAll();
    click(150, 200, RIGHT);
    assertEquals("node 1;edge;paper 150;", asked.toString());
  }

  @Test
  public void aPopupModeWithoutMenuGivesBackTheMouse()
  {
    NavigationMode nav = new NavigationMode();
    nav.setPopupMode(new PopupMode()
    {
      public JPopupMenu getPaperPopup(double x, double y)
      {
        return null;
      }
    });
    view.addViewMode(nav);
    click(150, 200, RIGHT);
    Point2D c = view.getCenter();
    drag(100, 100, 110, 100, LEFT);
    assertEquals(c.getX() - 10, view.getCenter().getX(), 1e-9);
  }

  @Test
  public void selectionBoxModeSelectsWhatTheDraggedBoxHolds()
  {
    view.addViewMode(new SelectionBoxMode());
    Node a = g.createNode(50, 50);
    Node b = g.createNode(150, 80);
    Node c = g.createNode(300, 200);
    send(MouseEvent.MOUSE_PRESSED, 200, 120, LEFT);
    send(MouseEvent.MOUSE_DRAGGED, 10, 10, LEFT);
    // The box runs from the press to the drag point in view units: (10, 10) to (200, 120), size
    // 190 by 110.
    assertEquals(new java.awt.Rectangle(10, 10, 190, 110), view.canvas.getSelectionBoxBounds());
    send(MouseEvent.MOUSE_RELEASED, 10, 10, LEFT);
    assertTrue(g.isSelected(a) && g.isSelected(b) && !g.isSelected(c));
    assertTrue("the box is gone", view.canvas.getSelectionBoxBounds().isEmpty());
    // with shift the box adds to the selection; without, it replaces it
    drag(250, 150, 350, 250, LEFT | InputEvent.SHIFT_DOWN_MASK);
    assertTrue(g.isSelected(a) && g.isSelected(c));
    drag(250, 150, 350, 250, LEFT);
    assertTrue(!g.isSelected(a) && g.isSelected(c));
  }

  @Test
  public void moveSelectionModeMovesSelectedNodesAndBends()
  {
    view.addViewMode(new MoveSelectionMode());
    Node a = g.createNode(50, 50);
    Node b = g.createNode(250, 50);
    EdgeRealizer er = g.getRealizer(g.createEdge(a, b));
    Bend bend = er.appendBend(150, 150);
    er.appendBend(200, 150);
    g.setSelected(a, true);
    bend.setSelected(true);
    // A move of (+30, -20) takes a to (80, 30) and the selected bend to (180, 130); b and the
    // other bend stay.
    drag(50, 50, 80, 30, LEFT);
    assertEquals(80, g.getCenterX(a), 1e-9);
    assertEquals(30, g.getCenterY(a), 1e-9);
    assertEquals(180, bend.getX(), 1e-9);
    assertEquals(130, bend.getY(), 1e-9);
    assertEquals(250, g.getCenterX(b), 1e-9);
    assertEquals(200, er.getBend(1).getX(), 1e-9);
  }

  @Test
  public void hotSpotModeResizesASelectedNodeAndSnapsItToTheGrid()
  {
    view.addViewMode(new HotSpotMode());
    NodeRealizer r = g.getRealizer(g.createNode(100, 100));
    r.setSize(60, 40);
    r.setCenter(100, 100);
    // not selected: its hot spots do nothing
    drag(130, 120, 150, 130, LEFT);
    assertEquals(60, r.getWidth(), 0);
    r.setSelected(true);
    // Dragging by (+20, +10) gives 80 by 50, with the top left kept at (70, 80).
    drag(130, 120, 150, 130, LEFT);
    assertEquals(80, r.getWidth(), 1e-9);
    assertEquals(50, r.getHeight(), 1e-9);
    assertEquals(70, r.getX(), 1e-9);
    assertEquals(80, r.getY(), 1e-9);
    // the top left hot spot keeps the bottom right corner
    drag(70, 80, 60, 90, LEFT);
    assertEquals(90, r.getWidth(), 1e-9);
    assertEquals(40, r.getHeight(), 1e-9);
    assertEquals(150, r.getX() + r.getWidth(), 1e-9);
    assertEquals(130, r.getY() + r.getHeight(), 1e-9);

    // with the grid on, the centre of the resized node snaps to the nearest grid point
    view.setGridMode(true);
    view.setGridResolution(25);
    r.setSize(60, 40);
    r.setCenter(0, 0);
    // The resize gives 80 by 50 from (-30, -20), centre (10, 5), which snaps to (0, 0).
    drag(30, 20, 50, 30, LEFT);
    assertEquals(80, r.getWidth(), 1e-9);
    assertEquals(0, r.getCenterX(), 1e-9);
    assertEquals(0, r.getCenterY(), 1e-9);
    // Now 80 by 50 at centre 0; dragging (40, 25) by (+20, +50) gives centre (10, 25), which snaps
    // to (0, 25).
    drag(40, 25, 60, 75, LEFT);
    assertEquals(25, r.getCenterY(), 1e-9);
  }

  @Test
  public void moveLabelModeMovesANodeLabelToAnotherPositionOfItsModel()
  {
    view.addViewMode(new MoveLabelMode());
    Node v = g.createNode(150, 100, "label");
    NodeRealizer r = g.getRealizer(v);
    r.setSize(100, 60);
    NodeLabel label = r.getLabel();
    assertEquals(new Integer(256), label.getModelParameter()); // centre
    // The press lands on the middle of the label.
    double x = label.getLocation().getX() + label.getWidth() / 2;
    double y = label.getLocation().getY() + label.getHeight() / 2;
    drag(x, y, x + 3, y - 20, LEFT);
    assertEquals(NodeLabel.INTERNAL, label.getModel());
    assertEquals(new Integer(1024), label.getModelParameter()); // top
    assertTrue(label.getLocation().getY() < r.getY() + 10);
    assertTrue(g.isSelected(v));
    // a drag beside the label leaves it where it is
    Object top = label.getModel();
    drag(20, 20, 150, 150, LEFT);
    assertEquals(new Integer(1024), label.getModelParameter());
    assertEquals(top, label.getModel());
    assertTrue(label.getLocation().getY() < r.getY() + 10);
  }

  @Test
  public void movePortModeMovesThePortOfASelectedEdgeToACandidate()
  {
    view.addViewMode(new MovePortMode());
    Node a = g.createNode(50, 50);
    Node b = g.createNode(250, 50);
    // a then spans x 20 to 80, so its right side lies 30 from the centre.
    g.getRealizer(a).setSize(60, 40);
    Edge e = g.createEdge(a, b);
    Port p = g.getRealizer(e).getSourcePort();
    // without a port under the press nothing moves
    drag(150, 150, 200, 200, LEFT);
    g.setSelected(e, true);
    // Releasing near the middle of the right side puts the port at offset (30, 0).
    drag(50, 50, 78, 53, LEFT);
    assertEquals(30, p.getOffsetX(), 1e-6);
    assertEquals(0, p.getOffsetY(), 1e-6);
    drag(150, 150, 200, 200, LEFT);
    assertEquals(30, p.getOffsetX(), 1e-6);
  }

  @Test
  public void interactiveViewModeHandsBackTheClick() throws Exception
  {
    final InteractiveViewMode mode = new InteractiveViewMode();
    view.addViewMode(mode);
    final Node v = g.createNode(100, 100);
    final Object[] got = new Object[1];
    Thread t = waiter(new Runnable()
    {
      public void run()
      {
        mode.waitForClick();
        got[0] = new Point2D.Double(mode.xPress, mode.yPress);
      }
    });
    // A press and release at different points is not a click, so the waiter stays blocked.
    drag(10, 20, 30, 20, LEFT); // not a click
    assertTrue(t.isAlive());
    click(10, 20, LEFT);
    // The timeout keeps a missed click from hanging the test.
    t.join(2000);
    assertEquals(new Point2D.Double(10, 20), got[0]);

    t = waiter(new Runnable()
    {
      public void run()
      {
        got[0] = mode.getClickedNode();
      }
    });
    click(10, 20, LEFT); // beside the node
    assertTrue(t.isAlive());
    click(100, 100, LEFT);
    t.join(2000);
    assertSame(v, got[0]);
  }

  /** Runs r in a thread and returns once it waits for a click. */
  private Thread waiter(Runnable r) throws InterruptedException
  {
    Thread t = new Thread(r);
    t.start();
    // Waits at most 200 times 10 ms, then returns even if the thread never waits.
    for (int i = 0; i < 200 && t.getState() != Thread.State.WAITING; i++)
      Thread.sleep(10);
    return t;
  }
}
