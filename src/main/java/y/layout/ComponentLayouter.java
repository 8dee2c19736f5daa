package y.layout;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import y.algo.GraphComponentTool;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.util.D;

/**
 * Lays out the connected components of a graph separately and places them
 * next to each other in rows, aiming at the preferred layout size. <br>
 * This class was designed according to the decorator design pattern. It might
 * be composed with another Layouter, which can be obtained
 * by {@link #getCoreLayouter()} and set by {@link #setCoreLayouter(Layouter)}.
 *
 */
public class ComponentLayouter extends AbstractLayoutStage
{

    /**
     * The ratio preferredWidth/preferredHeight is all that is used. With the default 400 by 400 it
     * is 1.0. Both values should be positive for the ratio to be meaningful.
     */
    private double preferredWidth;
    private double preferredHeight;


    /**
     * Creates a new ComponentLayouter instance which lays out components with
     * the given Layouter instance.
     */
    public ComponentLayouter(final Layouter layoutPipeline)
    {
        this();
        setCoreLayouter(layoutPipeline);
    }

    /**
     * Creates a new ComponentLayouter instance. <em>You must also set the
     * coreLayouter</em>.
     * @see #setCoreLayouter(Layouter coreLayouter)
     */
    public ComponentLayouter()
    {
        setPreferredLayoutSize(400,400);
    }

    /**
     * Sets the aimed size for the output layout.
     *
     * @param width a double value.
     * @param height a double value.
     */
    public void setPreferredLayoutSize(final double width, final double height)
    {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    @Override
    public boolean canLayout(final LayoutGraph graph)
    {
        // Without a core layouter the components are not examined and true is returned.
        if (getCoreLayouter() != null)
        {
            boolean canLayout = true;


             NodeMap nodeMap = graph.createNodeMap();
            // Components are numbered 0 to componentCount-1 in nodeMap. For an empty graph the
            // count is 0, every loop is skipped and true is returned.
            final int componentCount = GraphComponentTool.markComponentNodes(graph, nodeMap);
            final NodeList[] nodes = new NodeList[componentCount];
            final EdgeList[] edges = new EdgeList[componentCount];

            for (int i = 0; i < componentCount; i++)
            {
                nodes[i] = new NodeList();
                edges[i] = new EdgeList();
            }

            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
            {
                final Edge e = ec.edge();
                // An edge is filed under its source's component. Both endpoints of an edge lie in
                // the same component, so either end would do.
                edges[nodeMap.getInt(e.source())].add(e);
                // Everything is hidden first so that unhiding one component at a time shows the
                // core only that component.
                graph.hide(e);
            }
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
            {
                final Node n = nc.node();
                nodes[nodeMap.getInt(n)].add(n);
                graph.hide(nc.node());
            }

            for (int i = 0; i < componentCount; i++)
            {

                for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
                {
                    // Nodes are unhidden before edges, and edges hidden before nodes, so a visible
                    // edge always has visible endpoints.
                    graph.unhide(nc.node());
                }
                for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
                {
                    graph.unhide(ec.edge());
                }
                // The result is true only if every component passes. The loop stops at the first
                // component that fails.
                canLayout = canLayoutCore(graph);

                for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
                {
                    graph.hide(ec.edge());
                }
                for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
                {
                    graph.hide(nc.node());
                }
                if (canLayout == false)
                    break;
            }
            // All nodes are restored before any edge, for the same endpoint reason.
            for (int i = 0; i < componentCount; i++)
            {
                for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
                {
					graph.unhide(nc.node());
                }
            }
            for (int i = 0; i < componentCount; i++)
            {
                for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
                {
					graph.unhide(ec.edge());
                }
            }
            graph.disposeNodeMap(nodeMap);

            return canLayout;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void doLayout(final LayoutGraph graph)
    {
        D.bug(this, "Do the component layout ..");

        D.bug(this, "-> Calculate the connected components..");
          D.bug(this, "--> Number of nodes "+graph.nodeCount());
          D.bug(this, "--> Number of edges "+graph.edgeCount());
         NodeMap nodeMap = graph.createNodeMap();
        final int componentCount = GraphComponentTool.markComponentNodes(graph, nodeMap);

        D.bug(this,"--> Number of components: "+componentCount);

        D.bug(this, "-> Layout the components..");

        //lay out all components on their own
        //to do this, extract the subgraph, layout it
        //and record the bounding box

        final NodeList[] nodes = new NodeList[componentCount];
        final EdgeList[] edges = new EdgeList[componentCount];
        final YRectangle[] boundingBoxes = new YRectangle[componentCount];

        for (int i = 0; i < componentCount; i++)
        {
            nodes[i] = new NodeList();
            edges[i] = new EdgeList();
        }

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            final Edge e = ec.edge();
            edges[nodeMap.getInt(e.source())].add(e);
            graph.hide(e);
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            final Node n = nc.node();
            nodes[nodeMap.getInt(n)].add(n);
            graph.hide(nc.node());
        }

        for (int i = 0; i < componentCount; i++)
        {

            for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
            {
                graph.unhide(nc.node());
            }
            for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
            {
                graph.unhide(ec.edge());
            }
              D.bug(this,"--> Number of nodes in component:"+graph.nodeCount());
              D.bug(this,"--> Number of edges in component:"+graph.edgeCount());

            // Only component i is visible, so the core lays it out alone, and the bounding box
            // read next covers just this component.
            doLayoutCore(graph);
            Rectangle r = graph.getBoundingBox();
            boundingBoxes[i] = new YRectangle(r.x, r.y, r.width, r.height);

            for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
            {
                graph.hide(ec.edge());
            }
            for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
            {
                graph.hide(nc.node());
            }

        }

        for (int i = 0; i < componentCount; i++)
        {
            for (NodeCursor nc = nodes[i].nodes(); nc.ok(); nc.next())
            {
                graph.unhide(nc.node());
            }
        }
        for (int i = 0; i < componentCount; i++)
        {
            for (EdgeCursor ec = edges[i].edges(); ec.ok(); ec.next())
            {
                graph.unhide(ec.edge());
            }
        }

        D.bug(this, "-> Arrange the components..");
        //now arrange all arrangable components next to each other.

        arrangeComponentGraphs(graph, nodes, edges, boundingBoxes, preferredWidth/preferredHeight);

        D.bug(this, "done !");

        graph.disposeNodeMap(nodeMap);

    }


    /**
	 * Places the component subgraphs in a single row if <code>linear</code>
	 * is true, otherwise in a single column.
	 */
    protected void arrangeComponentGraphs(
			LayoutGraph graph,
			NodeList[] tmpNodes,
			EdgeList[] tmpEdges,
			YRectangle[] tmpBBs, boolean linear)
	{
    	// Components are placed 40 apart. For box widths 100 and 60 the origins are x=0 and x=140.
    	double leftBound = 0;
    	double topBound = 0;
		D.bug(this, "Linear arrangement");
		// place the components in one line.
		for (int i = 0; i < tmpNodes.length; i++)
		{
			D.bug(this, "Calc bb");
			final YDimension bb = tmpBBs[i];
			D.bug(this, "BB: " + bb);

			if(linear)
			{
				D.bug(this, "Leftbound: " + leftBound);
				setOrigin(graph, tmpNodes[i], tmpEdges[i], new YPoint(leftBound, 0d),
						tmpBBs[i]);
				// number of points to shift for the current component.
				leftBound += (bb.getWidth() + 40);
			}
			else
			{
				setOrigin(graph, tmpNodes[i], tmpEdges[i], new YPoint(0d, topBound),
						tmpBBs[i]);
				// number of points to shift for the current component.
				topBound += (bb.getHeight() + 40);
			}
		}
	}

    protected void arrangeComponentGraphs(
            LayoutGraph graph,
            NodeList[] tmpNodes,
            EdgeList[] tmpEdges,
            YRectangle[] tmpBBs,
            double aspectRatio)
    {
        // Zero or one component uses the linear path. A single component just has its box moved to
        // (0,0).
        if(tmpNodes.length<=1)
            {
              D.bug(this,"Switch to linear arrangement");
              arrangeComponentGraphs(graph,tmpNodes,tmpEdges,tmpBBs,true);
              return;
            }
            final Hashtable map = new Hashtable();
            final YList list = new YList();
            int sum = 0;
            int counter=0;
              D.bug(this,"Init Datastructures");
            for (int i = 0; i < tmpNodes.length; i++)
            {
              // Each box is padded by 40 in both directions, which gives the gap between
              // neighbours. The x field holds a running index and is never read for placement.
              final YRectangle rect = new YRectangle(counter++,tmpBBs[i].getY(),tmpBBs[i].getWidth()+40,tmpBBs[i].getHeight()+40);
              list.add(rect);
              map.put(rect, new Integer(i));
              // sum is an int, so each compound addition truncates. A 60x40 box padded to 100x80
              // adds 8000.
              sum += rect.getWidth()*rect.getHeight();
            }
            list.sort(new Comparator()
            {
              public int compare(Object o1,Object o2)
              {
                // Sorts by descending height, compared after truncating to int, so heights less
                // than 1 apart count as equal.
                return (int)((YRectangle)o2).getHeight()-(int)((YRectangle)o1).getHeight();
              }
            });
            // This equals sqrt(sum*aspectRatio). For sum 40000 it gives 200 at ratio 1 and 400 at
            // ratio 4.
            int rasterWidth = (int)(aspectRatio*Math.sqrt(sum/aspectRatio));
            int lastMax = 0;
              D.bug(this,"Calculate raster");
            // fill the rows up to rasterWidth; widen the rows while the
            // result is too high for the aspect ratio
            final YList raster = new YList();
            // Rows are filled greedily in height order. If the total height times the ratio
            // exceeds the widest row, the raster is cleared and rebuilt 10% wider. The loop ends
            // when the shape fits, or when widening no longer changes the widest row.
            do
            {
              YList row = new YList();
              raster.add(row);
              int max = 0;
              int rowsTotalHeight = 0;
              int last = 0;
              for(YCursor c = list.cursor();c.ok();c.next())
              {
                final YRectangle currentRect = (YRectangle)c.current();
                // The row.size()>0 test lets a box wider than rasterWidth still start an empty row
                // instead of looping.
                if(last+currentRect.getWidth()>rasterWidth && row.size()>0)
                {
                  max = Math.max(max,last);
                  row = new YList();
                  row.add(currentRect);
                  raster.add(row);
                  last = (int)currentRect.getWidth();
                }
                else
                {
                  row.add(currentRect);
                  last += currentRect.getWidth();
                }
                // Because of the sort, the first box in a row is its tallest, so summing first
                // boxes gives the total row height.
                if(row.size()==1)
                {
                  rowsTotalHeight += ((YRectangle)row.first()).getHeight();
                }
              }
              max = Math.max(max,last);
              if(aspectRatio*rowsTotalHeight>max && lastMax!=max)
              {
                raster.clear();
                // int compound assignment truncates: 200 becomes 220.
                rasterWidth*=1.1;
                lastMax = max;
              }
            }
            while(raster.isEmpty());
            //now place all the nodes in their raster-pos
              D.bug(this,"displace");
            {
              // Rows are stacked top to bottom, each as high as its tallest padded box. Within a
              // row, x advances by padded widths, so the 40 gap is kept.
              int ys = 0;
              for(YCursor c = raster.cursor();c.ok();c.next())
              {
                int xs = 0;
                YList row = (YList)c.current();
                for(YCursor d = row.cursor();d.ok();d.next())
                {
                  YRectangle rect = (YRectangle)d.current();
                  int index = ((Integer)map.get(rect)).intValue();
                  // The unpadded bounding box is moved so that its upper left corner lands at (xs,
                  // ys).
                  setOrigin(graph, tmpNodes[index], tmpEdges[index], new YPoint(xs,ys),tmpBBs[index]);
                  xs+=rect.getWidth();
                }
                ys+=getRowHeight(row);
              }
          }

    }

    /**
     * Truncates to int, like the other raster arithmetic.
     */
    private int getRowHeight(YList row)
    {
      YCursor c;
      double h=0;
      for(c = row.cursor();c.ok();c.next())
      {
        h = Math.max(((YRectangle)c.current()).getHeight(),h);
      }
      return (int)h;
    }

	/**
	 * Moves all nodes and edge points of a component so that the upper left
	 * corner of its bounding box lies at the given point.
	 *
	 * @param graph - the graph containing the component
	 * @param nodes - the nodes belonging to the component
	 * @param edges - the edges belonging to the component
	 * @param origin - the new upper left corner of the component
	 * @param tmpBB - the current bounding box of the component
	 */
	private void setOrigin(
			LayoutGraph graph,
			NodeList nodes,
			EdgeList edges,
			YPoint origin, YRectangle tmpBB)
	{
		// For a box at x=-30, y=10 and origin (100,0), dx=130 and dy=-10.
		double dx = -tmpBB.getX() + origin.getX();
		double dy = -tmpBB.getY() + origin.getY();
		// shift the nodes and edge points by the offset
		{
			for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
			{
				// The same offset is applied to every node and every edge point, so the
				// component's shape is kept.
				final YPoint loc = graph.getLocation(nc.node());
					graph.setLocation(nc.node(),
						new YPoint(loc.getX() + dx, loc.getY() + dy));
			}

			Vector newPoints;
			YCursor gc;
			for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
			{
				final Edge e = ec.edge();
				newPoints = new Vector();

				for (gc = graph.getPoints(e).cursor(); gc.ok(); gc.next())
				{
					final YPoint p = (YPoint) gc.current();
					newPoints.addElement(new YPoint(p.getX()
						+ dx, p.getY() + dy));
				}
				// The path is replaced by a new one built from shifted copies of the points.
				graph.setPoints(e, new YPointPath(newPoints));
			}
		}

	}
}
