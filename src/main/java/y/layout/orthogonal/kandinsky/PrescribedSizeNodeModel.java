package y.layout.orthogonal.kandinsky;

import java.awt.Dimension;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

/**
 * For kandinsky layout, the nodes of the graph need to fullfill some 
 * constraints (called port constraints) on their size.
 * This class enforces this constraints.
 */
class PrescribedSizeNodeModel implements NodeModel {

  /**
   * This node models of the QOS needs to know the quasi-orthogonal shape there 
   * are modelling for. This field holds a reference to that QOS.
   */
  private QuasiOrthogonalShape qos;
  
  /**
   * This map stores weather a node needs to be split when creating the topology graph.
   */
  private NodeMap split;
  
  /**
   * The Kandinsky-Layouter requires nodes to have even degrees in the 
   * four directions.
   * This map stores how many "degree-pairs" for each node are needed for each 
   * side, so that the degree constraints are not violated 
   */
  private NodeMap size;
  
  /**
   * The Kandinsky-Layouter requires that the degrees lie on the correct side
   * of the node. For realizing that, the Kandinsky-Layouter splits each node 
   * into four border nodes.
   * For the border nodes of one graph-node we have a different width resp. height. This
   * is stored in the following map.
   */
  private NodeMap border;
  
  /**
   * As it can occur that nodes need smaller node constraints than given, 
   * we consider a virtual finger grid. This grid is a rational number.
   * This is the reprocity of the rational number. 
   */
  private int ratio;

  /** The default node grid. */
  private int grid;

  private double newGrid;
  
  /**
   * Builds the model and stores the default node grid size.
   * In fact, the minumum grid size might become smaller than the grid ({@link #getNewGridFactor()}), but never larger.
   * @param grid the default grid
   */
  public PrescribedSizeNodeModel(int grid) {
    this.grid = grid; 
  }

  /**
   * Stores, if the node-constraints have changed from the constraint given to the 
   * constraint that needs to be realized.
   */
  public boolean isChangingSize() {
    // This model never alters the prescribed constraints, so false is returned regardless of the
    // shape.
    return false;
  }
  
  /**
   * Initializes the model
   */
  public void setQuasiOrthogonalShape(QuasiOrthogonalShape qos)
  {
    D.bug(this, "Prescribed size model !");

    this.qos = qos;
    // The cast is needed because node widths and heights are read below; the shape's graph must be
    // a LayoutGraph.
    LayoutGraph g = (LayoutGraph)qos.getGraph();

    // init maps
    split = g.createNodeMap();
    size = g.createNodeMap();
    border = g.createNodeMap();
    
    // go through all nodes and calculate gridsize (if necessary)
    double finalGrid = grid; 
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      if(this.qos.isVertex(n))
      {
        // Only vertices are split and get size and border entries; other nodes have no Dimension
        // stored, so the size and border getters are only valid for vertices.
        split.setBool(n, true);
        int[][] ddd = this.qos.getDetailedDirectionDegrees(n);
        
        // for each side, get the degree
        int[] deg = new int[4];
        for (int i = 0; i < deg.length; i++) {
          // If both outer entries agree, that count is the side degree. Otherwise it is the larger
          // one minus (1 - middle entry), never below 0; e.g. 2 and 4 with middle 0 give 3.
          int i1 = ddd[i][0];
          int i2 = ddd[i][2];
          if(i1 == i2) deg[i] = i1;
          else
          {
            // take center 
            deg[i] = Math.max(0, (i1<i2? i2:i1) - (1-ddd[i][1]));
          }
        }
        // Sides 1 and 3 are spread over the height, sides 0 and 2 over the width.
        int deghor = deg[1]>deg[3]?deg[1]:deg[3];
        int degver = deg[0]>deg[2]?deg[0]:deg[2];
        
        // get size of node (is centered) and divide by n (-1) to get the grid
        double gridY = Integer.MAX_VALUE;
        double gridX = Integer.MAX_VALUE;
        double halfWidth = g.getWidth(n)/2d;
        double halfHeight = g.getHeight(n)/2d;
        if(deghor > 0) gridY = halfHeight/deghor;
        if(gridY < finalGrid) finalGrid = gridY;
        if(degver > 0) gridX = halfWidth/degver;
        if(gridX < finalGrid) finalGrid = gridX;
      }
      else 
      {
        split.setBool(n, false);
      }
    }
    // fail if no grid could be determined
    if(finalGrid == 0)
    {
      throw new RuntimeException("Could not determine grid !");
    }
    // we round the grid resp. repmat the rational number
    // grid of 0,5 --> i.e. 2
    if(finalGrid > 1){
      finalGrid = Math.floor(finalGrid);
    }
    else
    {
      finalGrid = 1 / Math.ceil(1/finalGrid);
    }
    
    D.bug(this, "New Grid = " + finalGrid);
    // Grid 10 and final grid 3 give ratio 4 and flattened grid 2.5, which divides the default grid
    // exactly and is not larger than the final grid.
    ratio = (int) Math.ceil(((double)grid/finalGrid));
    double flattenedGrid = ((double)grid)/((double)ratio);
    D.bug(this, "Flattened New Grid = " + flattenedGrid);
    D.bug(this, "Ratio = " + ratio);

    // go through all nodes and finally calculate sidesize / portholdes
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      if(this.qos.isVertex(n))
      {
        // get size of node (is centered) and divide by n (-1) to get the grid
        double halfWidth = g.getWidth(n)/2d;
        double halfHeight = g.getHeight(n)/2d;
        // Rounding the half side up to whole grid cells and doubling keeps the count even. E.g.
        // width 30 and grid 10 give 4.
        int minDegX = (int)Math.ceil(halfWidth/(double)grid)*2;
        int minDegY = (int)Math.ceil(halfHeight/(double)grid)*2;
        // Fine-grid units by which the rounded half side exceeds the real one, never negative.
        // With ratio 4 and flattened grid 2.5 this is 4*4/2 - floor(15/2.5) = 2. minDegX is even,
        // so the integer division is exact.
        int portholeX = (int)(minDegX*ratio/2 - Math.floor(halfWidth/flattenedGrid));
        int portholeY = (int)(minDegY*ratio/2 - Math.floor(halfHeight/flattenedGrid));
        
        border.set(n, new Dimension(portholeX, portholeY));
        size.set(n, new Dimension(minDegX, minDegY));
      } // vertecies                                
    } // nodes
  } // setQuasiOrthogonalShape()
  
    
  /**
   * Returns the number of finger around the border of the same dimension
   * that have to be inserted for node n.
   */
  public int getBorderWidth(Node n) {
    return ((Dimension)border.get(n)).width;
  }

  /**
   * Returns The number of finger around the border of the same dimension
   * that have to be inserted for node n.
   */
  public int getBorderHeight(Node n) {
    return ((Dimension)border.get(n)).height;
  }

  /**
   * Determines if a node of the original graph was split when creating the
   * topology graph of the corresponding quasi orthogonal shape.
   */
  public boolean isSplit (Node origNode) {
    return split.getBool(origNode);
  }

  /**
   * Returns the minimal number of fingers on
   * the left and right side of the node (minimal width)
   */
  public int getMinWidth (Node n) {
    return ((Dimension)size.get(n)).width;
  }

  /**
   * Returns the minimal number of fingers on
   * the top and bottom side of the node (minimal height)
   */
  public int getMinHeight (Node n) {
    return ((Dimension)size.get(n)).height;
  }

  /**
   * Returns true if node n has a minimal width constraint. Otherwise false is
   * returned, meaning that the default port constraint, as determined by the
   * 4-planar approximation phase, is used.
   */
  public boolean hasMinWidth(Node n) {
    return isSplit(n);
  }

  /**
   * Returns true if node n has a minimal height constraint. Otherwise false is
   * returned, meaning that the default port constraint, as determined by the
   * 4-planar approximation phase, is used.
   */
  public boolean hasMinHeight(Node n) {
    return isSplit(n);
  }

  /**
   * Returns the maximal number of fingers on
   * the left and right side of the node (maximal width)
   */
  public int getMaxWidth(Node n) {
    // Maximum equals minimum, so each side is fixed at exactly this count.
    return ((Dimension)size.get(n)).width;
  }

  /**
   * Returns the maximal number of fingers on
   * the top and bottom side of the node (maximal height)
   */
  public int getMaxHeight(Node n) {
    return ((Dimension)size.get(n)).height;
  }

  /**
   * Returns true if node n has a maximal width constraint. Otherwise false is
   * returned, meaning that the default port constraint, as determined by the
   * 4-planar approximation phase, is used.
   */
  public boolean hasMaxWidth(Node n) {
    return isSplit(n);
  }

  /**
   * Returns true if node n has a maximal height constraint. Otherwise false is
   * returned, meaning that the default port constraint, as determined by the
   * 4-planar approximation phase, is used.
   */
  public boolean hasMaxHeight(Node n) {
    return isSplit(n);
  }

  /**
   * Returns the factor of the fingergrid in relation of the node grid.
   */
  public double getNewGridFactor() {
    return ratio;
  }
  
  /**
   * Returns the node grid, which is always 1.
   */
  public int getNodeGrid() {
    return 1;
  }

  /**
   * Returns true if the node n should be translated to the center of the bend
   * grid cell given by the topology graph and false if it should be translated
   * to the left upper corner of the grid cell. This model always returns true.
   * 
   * This information is used for example to determine the center of a hyper
   * edges area.
   */
  public boolean centerEdges() {
    return true;
  }
  
  /**
   * Clean up
   */
  public void dispose()
  {
    // Requires an earlier call of setQuasiOrthogonalShape, since qos and the maps are set only
    // there.
    qos.getGraph().disposeNodeMap(split);
    qos.getGraph().disposeNodeMap(size);
    qos.getGraph().disposeNodeMap(border);
  }
}
