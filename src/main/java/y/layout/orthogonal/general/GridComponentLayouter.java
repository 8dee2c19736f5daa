/*
 * Arranges the graph's components without overlap, either in a single row or column with 40-unit
 * gaps or in a raster of rows whose shape aims at a requested width-to-height ratio. Both
 * arrangements move each component through setOrigin, which shifts node locations and edge points
 * so the bounding box corner lands on a target point, rounding the shift up to a multiple of grid.
 * The raster version sorts padded boxes by height, fills rows greedily under a width limit, and
 * widens the limit while the drawing is too tall before placing rows top to bottom.
 */
package y.layout.orthogonal.general;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.ComponentLayouter;
import y.layout.LayoutGraph;
import y.util.D;

/**
 * This class layouts the components in the graph and places
 * them in a row, column or raster structure with non-overlapping BoundingBoxes.
 * The component offsets are snapped to the grid.
 */
public class GridComponentLayouter extends ComponentLayouter {
  
  /**
   * Step to which component offsets are rounded; it defaults to 1 and must be positive, since
   * setOrigin divides by it.
   */
  private int grid;

  public GridComponentLayouter() {
    this.grid = 1;
  }
  
  public void setGrid(int grid) {
    this.grid = grid;
  }

  protected void arrangeComponentGraphs(
    LayoutGraph g,
    NodeList[] sgNodes,
    EdgeList[] sgEdges,
    YRectangle[] boundingBoxes,
    boolean arrangeHorizontally) {

    // Running offsets: each component starts after the previous one's width or height plus a
    // 40-unit gap.
    double leftbound = 0;
    double upbound = 0;
    D.bug(this, "Linear arrangement");
    for (int i = 0; i < sgNodes.length; ++i) {
      D.bug(this, "Calc bb");
      YDimension bb = boundingBoxes[i];
      D.bug(this, "BB: " + bb);
      if (arrangeHorizontally) {
        D.bug(this, "Leftbound: " + leftbound);
        setOrigin(g, sgNodes[i], sgEdges[i], new YPoint(leftbound, 0), boundingBoxes[i]);
        leftbound += bb.getWidth() + 40.0;
      } else {
        setOrigin(g, sgNodes[i], sgEdges[i], new YPoint(0, upbound), boundingBoxes[i]);
        upbound += bb.getHeight() + 40.0;
      }
    }
  }

  /**
   * Places the components at a raster - grid - position. The resulting layout is in good
   * accordance to a given aspectRatio.
   */
  protected void arrangeComponentGraphs(
    LayoutGraph g,
    NodeList[] sgNodes,
    EdgeList[] sgEdges,
    YRectangle[] boundingBoxes,
    double aspectRatio) {
      
    /**
     * aspectRatio: width / height of the drawing
     */
                                                                                                                                         
    D.bug(this, "New arrangement !");
    // With zero or one component there is nothing to pack, so the single-row arrangement is used.
    if (sgNodes.length <= 1) {
      D.bug(this, "Switch to linear arrangement");
      arrangeComponentGraphs(g, sgNodes, sgEdges, boundingBoxes, true);
      D.bug(this, "Arrangement finished !");
      return;
    }
    Hashtable bb2index = new Hashtable();
    // init some data structures
    YList bbList = new YList();
    // Sum of padded box areas; the compound assignment truncates to int after each addition.
    int area = 0;
    D.bug(this, "Init Datastructures");
    int index = 0;
    for (int i = 0; i < sgNodes.length; ++i) {
    	
      double x = boundingBoxes[i].getX();
      double y = boundingBoxes[i].getY();
      // Each box is padded by 40 in both directions so neighbours in the raster keep a gap.
      double w = boundingBoxes[i].getWidth() + 40.0;
      double h = boundingBoxes[i].getHeight() + 40.0;
      BBox bb = new BBox(index++, x, y, w, h); 
      bbList.add(bb);
      // Maps each box back to its position in sgNodes and sgEdges, because sorting reorders
      // bbList.
      bb2index.put(bb, new Integer(i));
      area += bb.getWidth() * bb.getHeight();
    }
    
    // sort the bb
    bbList.sort(new Comparator() {
		// Orders by descending height truncated to int, so each row's first box is its tallest;
		// heights 80.7 and 80.2 tie.
		public int compare(Object arg0, Object arg1) {
			YDimension bb1 = (YRectangle) arg0;
			YDimension bb2 = (YRectangle) arg1;
			return (int) bb2.getHeight() - (int) bb1.getHeight();
		}
	});
	// Width of a rectangle with the total area and the requested ratio: area 40000 gives 200 at
	// ratio 1 and 400 at ratio 4.
	int upperBound = (int) (aspectRatio * Math.sqrt(area / aspectRatio));

	int rowWidthLimit = upperBound;
	int lastRowWidth = 0;

	D.bug(this, "Calculate raster");
	YList rows = new YList();
	// repeat until the row width no longer needs to grow
	do {
		YList curRow = new YList();
		rows.add(curRow);
		int maxRowWidth = 0;
		int maxRowHeight = 0;
		int sumColWidth = 0;
		for (YCursor c = bbList.cursor(); c.ok(); c.next()) {
			YDimension bb = (YRectangle) c.current();
			// A box that would push the row past the limit opens a new row unless the row is
			// empty, so a box wider than the limit sits alone; limit 200 with widths 120, 100, 90
			// gives rows [120] and [100, 90].
			if (sumColWidth + bb.getWidth() > rowWidthLimit && curRow.size() > 0) {
				maxRowWidth = Math.max(maxRowWidth, sumColWidth);
				curRow = new YList();
				curRow.add(bb);
				rows.add(curRow);
				sumColWidth = (int) bb.getWidth();
			} else {
				curRow.add(bb);
				sumColWidth += bb.getWidth();
			}
			// The first box of a row is its tallest, so this sums the heights of all rows.
			if (curRow.size() == 1)
				maxRowHeight += ((YRectangle) curRow.first()).getHeight();
		}
		
		maxRowWidth = Math.max(maxRowWidth, sumColWidth);
		// If the drawing is taller than the ratio allows, the rows are discarded and the loop
		// retries with a wider limit, unless the widest row matches the previous attempt.
		if (aspectRatio * maxRowHeight > maxRowWidth && lastRowWidth != maxRowWidth) {
			rows.clear();
			// The int result truncates: 200 becomes 220, but 5 stays 5, which repeats the same
			// rows and ends the retries.
			rowWidthLimit *= 1.1;
			lastRowWidth = maxRowWidth;
		}
	} while (rows.isEmpty());

	D.bug(this, "displace");
	int curTop = 0;
	for (YCursor rows_it = rows.cursor(); rows_it.ok(); rows_it.next()) {
		YList curRow = (YList) rows_it.current();
		int curLeft = 0;
		int maxRowHeight = 0;
		for (YCursor row_it = curRow.cursor(); row_it.ok(); row_it.next()) {
			YDimension curBB = (YRectangle) row_it.current();
			int oldindex = ((Integer) bb2index.get(curBB)).intValue();
			// setOrigin may shift the box right and down by less than one grid step; adding its
			// correction keeps the next box and the next row clear of it.
			YVector correct = setOrigin(g, sgNodes[oldindex], sgEdges[oldindex], new YPoint(curLeft, curTop), boundingBoxes[oldindex]);
			curLeft += curBB.getWidth() + correct.getX();
			maxRowHeight = (int) Math.max(maxRowHeight, curBB.getHeight() + correct.getY());
		}
		curTop += maxRowHeight;
	}
    D.bug(this, "Arrangement finished !");
  }


  /**
   * Translates the nodes and the edges of a component so that the upper left
   * corner of r moves to p, with the offset rounded up to the grid.
   * Returns the correction added by the rounding.
   */
  private YVector setOrigin(LayoutGraph g, NodeList nodes, EdgeList edges, YPoint p, YRectangle r) {
    
    double xOffset = -r.getX() + p.getX();
    double yOffset = -r.getY() + p.getY();
    
    // Rounds each offset up to a multiple of grid: with grid 10, 23 becomes 30 and -23 becomes
    // -20.
    xOffset = Math.ceil( xOffset / this.grid ) * this.grid;
    yOffset = Math.ceil( yOffset / this.grid ) * this.grid;
    
    
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) { // move nodes
      YPoint loc = g.getLocation(nc.node());
      g.setLocation(nc.node(), new YPoint(loc.getX() + xOffset, loc.getY() + yOffset));
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) { // move edges
      Edge e = ec.edge();
      // Edge points are copied into a new shifted path, which then replaces the edge's points.
      Vector path = new Vector();
        for (YCursor points = g.getPoints(e).cursor(); points.ok(); points.next()) {
          YPoint point = (YPoint) points.current();
          path.addElement(new YPoint(point.getX() + xOffset, point.getY() + yOffset));
        }
        g.setPoints(e, new YPointPath(path));
    }
    
    // Leaves only the amount added by rounding, in the range [0, grid): 30 - 23 gives 7.
    xOffset -= (-r.getX() + p.getX());
    yOffset -= (-r.getY() + p.getY());
    
    return new YVector(xOffset, yOffset);
  }
  
  /**
   * Extension of boundingbox with fixed system id for usage
   * as key in hashtables.
   */
  class BBox extends YRectangle {
    int index;
    
    BBox(int index, double x, double y, double w, double h) {
      super(x, y, w,h);
      this.index = index;
    }
    
    /**
     * Two boxes are equal exactly when their indices match, whatever their geometry.
     */
    public boolean equals(Object other) {
      if (other instanceof BBox)  {
        BBox bb = (BBox) other;
        return (index == bb.index);
      } else
        return false;
    }
  }

}
