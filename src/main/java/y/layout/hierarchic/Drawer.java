package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Interface to solve the "real-world" coordinate problem - e.g. the 
 * compaction step.<br>
 * In order to allow the mapping between the former layer structure
 * and combinations of the final x- and y-coordinates values this interface
 * does offer some init values to avoid setups of to many arguments.
 * 
 * After initializing this class with minimal node, edge, layer distance values
 * the rendering of the layered graph structure can start.
 * 
 */
public interface Drawer{
  
  //----------------------------------
  //------------- Constants ----------
  //----------------------------------

  /**
   * Used to log the left coordinate of the node inside
   * the dataprovider.
   */
  public static final Object NODE_BORDER_LEFT = new Object();
  /**
   * Used to log the right coordinate of the node inside
   * the dataprovider.
   */
  public static final Object NODE_BORDER_RIGHT = new Object();
  /**
   * Used to log the top coordinate of the node inside
   * the dataprovider.
   */
  public static final Object NODE_BORDER_TOP = new Object();
  /**
   * Used to log the bottom coordinate of the node inside
   * the dataprovider.
   */
  public static final Object NODE_BORDER_BOTTOM = new Object();

  /**
   * First method which gets called after the properties of
   * this layouter has been set. The intended call to the method is
   * to enable
   * conversions between the results of the layer assignment
   * and the real-world coordinates containing the distances, and so on.
   * 
   * @param graph The graph to place.
   * @param layers The NodeList[] containing the layers of nodes
   * @param dp A DataProvider returning a LayerInformation.
   * @see #setMinimalNodeDistance
   * @see #setMinimalEdgeDistance
   * @see #setMinimalLayerDistance
   */
  public void assignCoordinates(LayoutGraph graph, NodeList[] layers, DataProvider dp);
  /**
   * Sets the map that marks the dummy nodes. 
   * @param dummyMap The map marking the dummy nodes.
   */
  public void setDummyMap(NodeMap dummyMap);
  /**
   * Sets the minimal distance between two nodes in the same layer. This is
   * constant for all node to node distances.
   * @param nodeDist The minimal distance between two nodes.
   */
  public void setMinimalNodeDistance(double nodeDist);
  /**
   * Sets the minimal edge distance.
   * @param edgeDist The minimal edge distance.
   */
  public void setMinimalEdgeDistance(double edgeDist);
  /**
   * Sets the minimal distance between multiple edges.
   */
  public void setMinimalMultiEdgeDistance(double edgeDist);
  /**
   * Sets the distance between two layers.
   * @param layerDist The minimal distance between two layers.
   */
  public void setMinimalLayerDistance(double layerDist);
  
}
