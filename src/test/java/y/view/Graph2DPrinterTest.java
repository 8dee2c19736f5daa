package y.view;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

import y.base.Node;

/** Printing a view's graph onto pages, as a PrinterJob would. */
public class Graph2DPrinterTest
{
  Graph2D g = new Graph2D();
  Graph2DView view = new Graph2DView(g);
  PageFormat page = new PageFormat(); // letter, 612 x 792, with an inch of margin

  /** Prints the page into a white image of the paper's size; whether it exists. */
  boolean print(Graph2DPrinter p, int index, BufferedImage img) throws Exception
  {
    Graphics2D gr = img.createGraphics();
    gr.setColor(Color.white);
    gr.fillRect(0, 0, img.getWidth(), img.getHeight());
    int r = p.print(gr, page, index);
    gr.dispose();
    return r == Printable.PAGE_EXISTS;
  }

  /** How many pixels of the colour the image has, inside and outside the imageable area. */
  int[] count(BufferedImage img, Color c)
  {
    // The image is one pixel per point, so the one-inch margin is 72 pixels: the imageable area is
    // x 72..540 and y 72..720.
    int[] n = new int[2];
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == c.getRGB())
          n[x >= 72 && x < 540 && y >= 72 && y < 720 ? 0 : 1]++;
    return n;
  }

  @Test
  public void theGraphFillsThePageOrIsSplitOverAPoster() throws Exception
  {
    Node a = g.createNode(0, 0);
    Node b = g.createNode(300, 0);
    g.getRealizer(a).setFillColor(Color.red);
    g.getRealizer(b).setFillColor(Color.blue);
    Graph2DPrinter p = new Graph2DPrinter(view);
    BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
    // Without poster settings there is a single page, so index 1 does not exist.
    assertFalse(print(p, 1, img));
    assertTrue(print(p, 0, img));
    // the graph, 330 wide, is scaled to the 468 wide imageable area and centred on it
    double zoom = 468.0 / g.getBoundingBox().getWidth();
    assertEquals(Color.red.getRGB(), img.getRGB(72 + (int) (15 * zoom), 396));
    assertEquals(Color.blue.getRGB(), img.getRGB(540 - (int) (15 * zoom), 396));
    assertEquals(0, count(img, Color.red)[1]);

    // a poster of two columns: the left page shows a, the right one b
    p.setPosterColumns(2);
    assertTrue(print(p, 0, img));
    // Each poster page shows only its own column's half of the graph.
    assertTrue(count(img, Color.red)[0] > 0 && count(img, Color.blue)[0] == 0);
    assertTrue(print(p, 1, img));
    assertTrue(count(img, Color.red)[0] == 0 && count(img, Color.blue)[0] > 0);
    assertEquals(0, count(img, Color.blue)[1]);
  }
}
