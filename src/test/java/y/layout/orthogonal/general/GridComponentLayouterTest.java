package y.layout.orthogonal.general;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/**
 * The raster of components: sorted by height, so that the tallest starts the
 * first row and the rows lie below one another.
 */
public class GridComponentLayouterTest
{
  @Test
  public void tallestComponentFirst()
  {
    LayoutGraph g = new DefaultLayoutGraph();
    double[] heights = {20, 50, 30};
    Node[] v = new Node[3];
    for (int i = 0; i < 3; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 10, heights[i]);
      // Nodes start at distinct places; the result must not depend on them.
      g.setLocation(v[i], 100 * i + 7, 13);
    }
    // no core: each component keeps its layout
    new GridComponentLayouter().doLayout(g);
    // boxes with a margin of 40: 50 x 90, 50 x 70 in the first row, 50 x 60 below
    assertEquals(0, g.getX(v[1]), 0);
    assertEquals(0, g.getY(v[1]), 0);
    // 50 is the width of the first box, 10 plus the margin of 40.
    assertEquals(50, g.getX(v[2]), 0);
    assertEquals(0, g.getX(v[0]), 0);
    // The second row starts below the taller box of the first, 50 + 40.
    assertEquals(90, g.getY(v[0]), 0);
  }
}
