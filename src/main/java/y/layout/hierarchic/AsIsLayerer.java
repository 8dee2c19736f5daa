package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Node;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;

/**
 * Uses the y coordinates of the nodes for placing them in layers.
 */
public class AsIsLayerer implements Layerer
{

  /**
   * Assigns each node a layer according to its y coordinate and reverses upward edges.
   */
  public int assignNodeLayer(final LayoutGraph G, NodeMap primaryLayer, YList reversedEdges)
  {
    // An empty graph has no layers; this also guards sortedNodes[0] below.
    if (G.isEmpty()) return  0;

    //sort nodes by their y-coordinates
    Node[] sortedNodes = G.getNodeArray();
    Arrays.sort(sortedNodes, new Comparator()
    {
      public int compare(Object na, Object nb)
      {
        double diff = G.getY((Node)na) - G.getY((Node)nb);
        // Returns the sign rather than casting diff, which would turn differences below 1 into 0.
        return diff > 0? 1: diff < 0? -1: 0;
      }
    });

    //put each node in a layer - vertically overlapping nodes share a layer
    int maxLayer = 0;
    double maxY = G.getY(sortedNodes[0]);
    double maxY2 = maxY + G.getHeight(sortedNodes[0]);
    primaryLayer.setInt(sortedNodes[0], maxLayer);

    for (int i = 1; i < sortedNodes.length; i++)
    {
      Node n = sortedNodes[i];
      double minY = G.getY(n);
      double minY2 = minY + G.getHeight(n);
      // Only a top strictly below the layer's bottom opens a new layer; touching nodes share one.
      // E.g. tops 0 and 20 with heights 30 share, a top at 60 opens the next.
      if (minY > maxY2)
      {
        maxY = minY;
        maxY2 = minY2;
        maxLayer++;
      }
      else if (minY2 > maxY2)
      {
        // The layer bottom grows to its lowest member, so overlaps can chain.
        maxY2 = minY2;
      }

      primaryLayer.setInt(n, maxLayer);
    }
    reversedEdges.splice(EdgeReverser.reverseUpwardEdges(G, primaryLayer));
    return maxLayer + 1;
  }

}
