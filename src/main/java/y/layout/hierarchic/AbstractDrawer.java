package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Base class for all <code>Drawer</code> implementations.
 */
public abstract class AbstractDrawer implements Drawer
{
  protected double minimalNodeDistance = 20;
  protected double minimalLayerDistance = 60;
  protected double minimalEdgeDistance = 5;
  protected double minimalMultiEdgeDistance = 0;
  protected NodeMap dummyMap;
  protected Object edgeLengthKey;
  
  protected LayoutGraph graph;

  /**
   * Sets the minimal distance between edges if drawer takes edge distance into account.
   * Default is 5.
   */
  public void setMinimalEdgeDistance(double minEdgeDist)
  {
    this.minimalEdgeDistance = minEdgeDist;
  }

  /**
   * Sets the minimal distance between multi edges.  Default is 0.
   */
  public void setMinimalMultiEdgeDistance(double minMultiEdgeDistance)
  {
    this.minimalMultiEdgeDistance = minMultiEdgeDistance;
  }

  /**
   * Returns the minimal distance between edges if drawer takes edge distance into account.
   */
  public double getMinimalEdgeDistance()
  {
    return this.minimalEdgeDistance;
  }

  /**
   * Returns the minimal distance between multiedges if drawer takes edge distance into account.
   */
  public double getMinimalMultiEdgeDistance()
  {
    return minimalMultiEdgeDistance;
  }

  /**
   * Sets the minimal distance between nodes on one layer. Default is 20.
   */
  public void setMinimalNodeDistance(double minNodeDist)
  {
    this.minimalNodeDistance = minNodeDist;
  }

  /**
   * Sets the minimal distance between two layers. Default is 60.
   */
  public void setMinimalLayerDistance(double minLayerDist)
  {
    this.minimalLayerDistance = minLayerDist;
  }

  /**
   * Sets the nodemap containing all dummies.
   */
  public void setDummyMap(NodeMap dummyMap)
  {
    this.dummyMap = dummyMap;
  }

  /**
   * Returns the minimal distance between nodes on one layer.
   */
  public double getMinimalNodeDistance()
  {
    return this.minimalNodeDistance;
  }
  /**
   * Returns the minimal distance between two layers. Default is 60.
   */
  public double getMinimalLayerDistance()
  {
    return minimalLayerDistance;
  }

  /**
   * Sets the edge length key, for using the length data by the drawer.
   */
  public void setEdgeLengthKey(Object edgeLengthKey)
  {
    this.edgeLengthKey = edgeLengthKey;
  }

  /**
   * Assigns y coordinates. Used when drawing with the layer as main direction.
   */
  public void assignYCoords(LayoutGraph graph, NodeList[] layers)
  {
    // One cursor per layer, since the cursor version walks each layer several times.
    NodeCursor[] layerCursors = new NodeCursor[layers.length];
    for (int i = 0; i < layers.length; i++)
    {
      layerCursors[i] = layers[i].nodes();
    }
    assignYCoords(graph, layerCursors);
  }

  public void assignYCoords(LayoutGraph graph, NodeCursor[] layers)
  {
    // Layers are stacked downward from y = 0; x coordinates are kept.
    double[] maxHeight = new double[layers.length];

    double nextMinY = 0;
    for (int i = 0; i < layers.length; i++)
    {
      maxHeight[i] = 0;
      NodeCursor nc = layers[i];

      // get the maximum height of all nodes in one layer
      for (nc.toFirst(); nc.ok(); nc.next())
      {
        maxHeight[i] = Math.max(maxHeight[i], graph.getHeight(nc.node()));
      }

      // set y coordinates and vertical offset for different heights
      for (nc.toFirst(); nc.ok(); nc.next())
      {

        // Nodes shorter than the tallest in their layer are centered vertically in its band, e.g.
        // max height 40 and node height 20 give offset 10.
        double nodeOffset = (maxHeight[i] - graph.getHeight(nc.node()))/2;
        graph.setLocation(nc.node(), new YPoint(graph.getX(nc.node()), nextMinY + nodeOffset));
      }

      // compute the needed offset for the next layer, the layer distance must fit all edge lengths
      double distance = getMinimalLayerDistance();
      // Edge lengths can only widen the gap; values below minimalLayerDistance have no effect.
      // Every out-edge of a layer node counts, whatever layer its target is in.
      if (edgeLengthKey != null)
      {
        DataProvider minLayerDist = graph.getDataProvider(edgeLengthKey);
        if (minLayerDist != null)
        {
          for (nc.toFirst(); nc.ok(); nc.next())
          {
            EdgeCursor ec = nc.node().outEdges();
            while (ec.ok())
            {
              double currentMinDist = minLayerDist.getDouble(ec.edge());
              distance = Math.max(distance, currentMinDist);
              ec.next();
            }
          }
        }
      }
      // E.g. a layer of height 30 with distance 60 puts the next layer's top 90 lower. An empty
      // layer still adds the distance.
      nextMinY += maxHeight[i] + distance;
      // The loops above leave the cursor exhausted, so it is rewound for the caller.
      nc.toFirst(); // reset NodeCursor
    }
  }

  public void assignCoordinates(LayoutGraph graph, NodeList[] layers,DataProvider layerMap)
  {
    // Stored before delegating because the border and coordinate helpers below read this field;
    // they rely on this call having been made.
    this.graph = graph;
    assignCoordinates(layers, layerMap);
  }

  /**
   * Assigns x coordinates. Used when drawing with the edge as main direction
   */
  protected abstract void assignCoordinates(NodeList[] layers, DataProvider layerMap);

  /**
   * Returns the left x coordinate of a node plus left border
   */
  public double getLeftX(Node node)
  {
    // getX is the node's left edge, so the border extends further left.
    return graph.getX(node)-getLeftBorder(node);
  }

  /**
   * Returns the right x coordinate of a node plus right border
   */
  public double getRightX(Node node)
  {
    return graph.getX(node)+graph.getWidth(node)+getRightBorder(node);
  }

  /**
   * Returns the top y coordinate of a node plus top border
   */
  public double getTopY(Node node)
  {
    return graph.getY(node)-getTopBorder(node);
  }

  /**
   * Returns the bottom y coordinate of a node plus bottom border
   */
  public double getBottomY(Node node)
  {
    return graph.getY(node)+graph.getHeight(node)+getBottomBorder(node);
  }

  /**
   * Returns width of node plus borders
   */
  public double getFullWidth(Node node)
  {
    return graph.getWidth(node)+getLeftBorder(node)+getRightBorder(node);
  }

  /**
   * Returns height of node plus borders
   */
  public double getFullHeight(Node node)
  {
    return graph.getHeight(node)+getTopBorder(node)+getBottomBorder(node);
  }

  /**
   * Returns width of border at left of node
   */
  public double getLeftBorder(Node node)
  {
    // dummyMap must be set before any border query. Dummy nodes never have borders.
    if(dummyMap.get(node) != null)
    {
      return 0.0d;
    }
    DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_LEFT);
    // Without a border provider the border is 0.
    return dp != null ? dp.getDouble(node) : 0.0d;

  }

  /**
   * Returns width of border at right of node
   */
  public double getRightBorder(Node node)
  {
    if(dummyMap.get(node) != null)
    {
      return 0.0d;
    }
    DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_RIGHT);
    return dp != null ? dp.getDouble(node) : 0.0d;
  }

  /**
   * Returns width of border at top of node
   */
  public double getTopBorder(Node node)
  {
    if(dummyMap.get(node) != null)
    {
      return 0.0d;
    }
    DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_TOP);
    return dp != null ? dp.getDouble(node) : 0.0d;
  }

  /**
   * Returns width of border at bottom of node
   */
  public double getBottomBorder(Node node)
  {
    if(dummyMap.get(node) != null)
    {
      return 0.0d;
    }
    DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_BOTTOM);
    return dp != null ? dp.getDouble(node) : 0.0d;
  }

  /**
   * Returns half width of node plus left border
   */
  public double getLeftHalf(Node node)
  {
    // Distance from the node center to the left edge of its bordered box.
    return graph.getWidth(node)/2+getLeftBorder(node);
  }

  /**
   * Returns half width of node plus right border
   */
  public double getRightHalf(Node node)
  {
    return graph.getWidth(node)/2+getRightBorder(node);
  }

  /**
   * Returns half height of node plus top border
   */
  public double getTopHalf(Node node)
  {
    return graph.getHeight(node)/2+getTopBorder(node);
  }

  /**
   * Returns half height of node plus bottom border
   */
  public double getBottomHalf(Node node)
  {
    return graph.getHeight(node)/2+getBottomBorder(node);
  }
}
