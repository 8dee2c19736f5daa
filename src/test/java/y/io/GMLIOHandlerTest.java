/*
 * Writes Graph2D graphs as GML with GMLIOHandler and reads them back, checking which node and edge
 * attributes survive. It also checks how a hand-written resource file maps onto realizers, and
 * what non-GML input or a failing stream produces. The helpers write to a String through an
 * in-memory stream and parse a String into a fresh Graph2D, so every round trip passes through
 * text. Nodes are compared by their position in getNodeArray, which the round trip keeps in
 * creation order.
 */
package y.io;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.view.Arrow;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.LineType;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;

/**
 * Graph2D to GML and back: the attributes the format keeps, a hand-written file,
 * and what a file that is not GML gives.
 */
public class GMLIOHandlerTest
{
  static String write(IOHandler h, Graph2D g)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The bytes become text with the platform default charset, the same one getBytes uses in read.
    h.write(g, out);
    return out.toString();
  }

  static Graph2D read(IOHandler h, String gml)
  {
    Graph2D g = new Graph2D();
    h.read(g, new ByteArrayInputStream(gml.getBytes()));
    return g;
  }

  static Edge[] edges(Graph2D g)
  {
    // The list's toArray gives Object[], so the elements are copied into an Edge[].
    Object[] o = g.getEdgeList().toArray();
    Edge[] e = new Edge[o.length];
    System.arraycopy(o, 0, e, 0, o.length);
    return e;
  }

  /**
   * Builds a ShapeNodeRealizer from shape, size, centre, fill and label, then adds a node that
   * uses it. The tests compare these same values after reading.
   */
  static Node node(Graph2D g, double x, double y, double w, double h, byte shape, Color fill, String label)
  {
    ShapeNodeRealizer r = new ShapeNodeRealizer();
    r.setShapeType(shape);
    r.setSize(w, h);
    r.setCenter(x, y);
    r.setFillColor(fill);
    r.setLabelText(label);
    return g.createNode(r);
  }

  @Test
  public void aGraph2DWrittenAndReadBackKeepsItsAttributes()
  {
    Graph2D g = new Graph2D();
    Node a = node(g, 50, 60, 80, 40, ShapeNodeRealizer.HEXAGON, Color.yellow, "node a");
    Node b = node(g, 300, 200, 30, 50, ShapeNodeRealizer.ELLIPSE, new Color(0x123456), "");
    EdgeRealizer er = g.getRealizer(g.createEdge(a, b));
    er.appendBend(150, 60);
    er.appendBend(150, 200);
    er.setLineColor(Color.blue);
    er.setLineType(LineType.LINE_3);
    er.setArrow(Arrow.STANDARD);
    er.setLabelText("a to b");
    er.getSourcePort().setOffsets(20, -10);
    er.getTargetPort().setOffsets(0, 25);
    g.getRealizer(g.createEdge(b, a)).setSourceArrow(Arrow.STANDARD);

    GMLIOHandler h = new GMLIOHandler();
    assertEquals("gml", h.getFileNameExtension());
    String gml = write(h, g);
    Graph2D r = read(h, gml);
    assertEquals(2, r.nodeCount());
    assertEquals(2, r.edgeCount());
    Node[] n = r.getNodeArray();
    String[] texts = { "node a", "" };
    byte[] shapes = { ShapeNodeRealizer.HEXAGON, ShapeNodeRealizer.ELLIPSE };
    // Coordinates and sizes are compared within 1e-4, while shapes, colours and label texts must
    // match exactly.
    for (int i = 0; i < 2; i++) {
      NodeRealizer o = g.getRealizer(i == 0 ? a : b), c = r.getRealizer(n[i]);
      assertEquals(o.getCenterX(), c.getCenterX(), 1e-4);
      assertEquals(o.getCenterY(), c.getCenterY(), 1e-4);
      assertEquals(o.getWidth(), c.getWidth(), 1e-4);
      assertEquals(o.getHeight(), c.getHeight(), 1e-4);
      assertEquals(shapes[i], ((ShapeNodeRealizer) c).getShapeType());
      assertEquals(o.getFillColor(), c.getFillColor());
      assertEquals(texts[i], c.getLabelText());
    }
    Edge[] e = edges(r);
    EdgeRealizer c = r.getRealizer(e[0]);
    assertSame(n[0], e[0].source());
    assertSame(n[1], e[0].target());
    // The bends keep their order: (150, 60) first, then the one at y 200.
    assertEquals(2, c.bendCount());
    assertEquals(150, c.getBend(0).getX(), 0);
    assertEquals(60, c.getBend(0).getY(), 0);
    assertEquals(200, c.getBend(1).getY(), 0);
    assertEquals(Color.blue, c.getLineColor());
    assertEquals(3, c.getLineType().getLineWidth(), 0);
    assertSame(Arrow.STANDARD, c.getArrow());
    // Arrows are kept per end, so the first edge's source end stays NONE.
    assertSame(Arrow.NONE, c.getSourceArrow());
    assertEquals("a to b", c.getLabelText());
    assertEquals(20, c.getSourcePort().getOffsetX(), 1e-4);
    assertEquals(-10, c.getSourcePort().getOffsetY(), 1e-4);
    assertEquals(0, c.getTargetPort().getOffsetX(), 0);
    assertEquals(25, c.getTargetPort().getOffsetY(), 1e-4);
    c = r.getRealizer(e[1]);
    // The second edge keeps its direction b→a and gains no bends.
    assertSame(n[1], e[1].source());
    assertEquals(0, c.bendCount());
    assertSame(Arrow.NONE, c.getArrow());
    assertSame(Arrow.STANDARD, c.getSourceArrow());
    // An edge whose label text was never set reads back with no label at all.
    assertEquals(0, c.labelCount());

    // nodeTable and nodeCount outlive a call: the same handler, and a second one, do it again alike
    assertEquals(gml, write(h, r));
    // Fresh handlers on both sides reproduce the same text after two more round trips, so nothing
    // left from an earlier call changes the output.
    assertEquals(gml, write(new GMLIOHandler(), read(new GMLIOHandler(), write(h, read(h, gml)))));
  }

  @Test
  public void aHandWrittenFileIsRead()
  {
    Graph2D g = new Graph2D();
    new GMLIOHandler().read(g, getClass().getResourceAsStream("sample.gml"));
    assertEquals(3, g.nodeCount());
    Node[] n = g.getNodeArray();
    NodeRealizer east = g.getRealizer(n[0]), north = g.getRealizer(n[1]), other = g.getRealizer(n[2]);
    // The east node is 60 wide, which the port offset check below relies on.
    assertEquals(100, east.getCenterX(), 0);
    assertEquals(50, east.getCenterY(), 0);
    assertEquals(60, east.getWidth(), 0);
    assertEquals(ShapeNodeRealizer.DIAMOND, ((ShapeNodeRealizer) east).getShapeType());
    assertEquals(ShapeNodeRealizer.ROUND_RECT, ((ShapeNodeRealizer) north).getShapeType());
    assertEquals(Color.green, east.getFillColor());
    // an anchor other than "c" is a position of model EIGHT_POS; LabelGraphics gives text colour and anchor
    assertEquals("East", east.getLabelText());
    assertEquals(NodeLabel.EIGHT_POS, east.getLabel().getModel());
    assertEquals(NodeLabel.E, east.getLabel().getPosition());
    assertEquals(NodeLabel.N, north.getLabel().getPosition());
    assertEquals(Color.magenta, north.getLabel().getTextColor());
    // an unknown type is an ellipse of the default size; an index label shows the id
    assertEquals(ShapeNodeRealizer.ELLIPSE, ((ShapeNodeRealizer) other).getShapeType());
    assertEquals(200, other.getCenterY(), 0);
    assertEquals(new ShapeNodeRealizer().getWidth(), other.getWidth(), 0);
    assertEquals("12", other.getLabelText());
    assertEquals(NodeLabel.SW, other.getLabel().getPosition());
    assertEquals(Color.black, other.getLabel().getTextColor());

    // edges refer to the ids, not the order
    Edge[] e = edges(g);
    assertSame(n[0], e[0].source());
    assertSame(n[1], e[0].target());
    assertSame(n[2], e[1].source());
    EdgeRealizer er = g.getRealizer(e[0]);
    assertEquals("to north", er.getLabelText());
    assertEquals(Color.red, er.getLineColor());
    assertEquals(3, er.getLineType().getLineWidth(), 0);
    assertSame(Arrow.STANDARD, er.getArrow());
    // the first and last Line points are the centres
    assertEquals(1, er.bendCount());
    assertEquals(0, er.getBend(0).getY(), 0);
    // anchors are relative to the half size
    assertEquals(30, er.getSourcePort().getOffsetX(), 0);
    assertEquals(-15, er.getTargetPort().getOffsetY(), 0);
    assertSame(Arrow.NONE, g.getRealizer(e[1]).getArrow());
  }

  @Test
  public void aFileThatIsNotGML()
  {
    // text without a node or edge key leaves the graph cleared and empty
    Graph2D g = new Graph2D();
    g.createNode();
    new GMLIOHandler().read(g, new ByteArrayInputStream("<graphml><graph id=\"G\"/></graphml>".getBytes()));
    assertEquals(0, g.nodeCount());
    // a node without an id runs out of tokens
    try {
      // The NoSuchElementException from parsing escapes read as it is, not wrapped.
      read(new GMLIOHandler(), "graph [ node [ label \"x\" ] ]");
      fail();
    } catch (NoSuchElementException expected) {
    }
  }

  @Test
  public void quotesInLabelsTransparentFillsAndOtherAnchorsReadBack()
  {
    Graph2D g = new Graph2D();
    // The label mixes literal quotes, an ampersand and the text &quot;, and reads back unchanged,
    // so an entity-like sequence is not turned into a quote. The fill has alpha 0, which
    // convertColor leaves out of "#010203", so it reads back as the opaque Color(1, 2, 3).
    Node a = node(g, 0, 0, 30, 30, ShapeNodeRealizer.RECT, new Color(1, 2, 3, 0), "say \"hi\" & &quot;");
    g.getRealizer(g.createEdge(a, a)).setLabelText("\"q\"");
    assertEquals("#010203", GMLIOHandler.convertColor(g.getRealizer(a).getFillColor()));
    Graph2D r = read(new GMLIOHandler(), write(new GMLIOHandler(), g));
    NodeRealizer c = r.getRealizer(r.firstNode());
    assertEquals("say \"hi\" & &quot;", c.getLabelText());
    assertEquals(new Color(1, 2, 3), c.getFillColor());
    assertEquals("\"q\"", r.getRealizer(edges(r)[0]).getLabelText());
    // an anchor the table does not know places the label as the default "c"
    r = read(new GMLIOHandler(), "graph [ node [ id 1 label \"x\" labelAnchor \"t\" ] ]");
    assertEquals(NodeLabel.CENTER, r.getRealizer(r.firstNode()).getLabel().getPosition());
  }

  @Test
  public void aFailingStreamIsAnError()
  {
    try {
      new GMLIOHandler().read(new Graph2D(), new InputStream() {
        // In both directions, the stream's IOException comes out of the handler as an
        // UncheckedIOException, so callers of read and write face no checked exception.
        public int read() throws IOException { throw new IOException("gone"); }
      });
      fail();
    } catch (UncheckedIOException expected) {
    }
    try {
      new GMLIOHandler().write(new Graph2D(), new OutputStream() {
        public void write(int b) throws IOException { throw new IOException("full"); }
      });
      fail();
    } catch (UncheckedIOException expected) {
    }
  }
}
