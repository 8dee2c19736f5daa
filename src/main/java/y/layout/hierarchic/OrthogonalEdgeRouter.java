package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.router.ChannelRouter;

public class OrthogonalEdgeRouter implements EdgeRouter {
  public void routeEdges(LayoutGraph graph,
                         DataProvider layerMap,
                         NodeList[] layers,
                         DataProvider dummyMap){

    /* precompute layer heights */
    double[] layerHeights = new double[layers.length];
    for(int i=0; i < layers.length; i++){
      double max = 0;
      for(NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()){
        // The tallest node sets the band height of the layer.
        max = Math.max(max, graph.getHeight(nc.node()));
      }
      layerHeights[i] = max;
    }

    // Only out-edges of layer i are routed into gap i, so each edge must join adjacent layers.
    for(int i = 0; i < layers.length-1; i++){
      /* create a channel router for this divider */
      /* topY is the Y coordinate of the bottom border of
         the upper layer and bottomY the Y coordinate of the top
         border of the layer below */
      double topY = getCenterY(graph, layers[i]) +
          layerHeights[i] / 2;
      double bottomY = getCenterY(graph, layers[i+1]) -
          layerHeights[i+1] / 2;
      // keep a margin of 20 to both layers, or meet in the middle of a smaller gap
      double delta = Math.min(20, (bottomY - topY) / 2);
      // The margin is 20 from each layer, or half the gap when smaller. Example: a gap of 30
      // collapses the channel to its middle line.
      ChannelRouter vchannel = new ChannelRouter(topY + delta, bottomY - delta,
                                                 ChannelRouter.ROUTE_HORIZONTAL);
      for(NodeCursor nc =layers[i].nodes(); nc.ok(); nc.next()){
        for(EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()){
          Edge e = ec.edge();
          vchannel.addSegment(e, graph.getSourcePointAbs(e),
                              graph.getTargetPointAbs(e));
        }
      }
      // and finally route
      vchannel.route();

      // copying the calculated real coordinates to the edges
      for(NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()){
        for(EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()){
          Edge e = ec.edge();
          EdgeLayout el = graph.getLayout(e);
          double middleY = vchannel.getCoord(ec.edge());
          // Two bends at the channel y give down, across and down to the target.
          el.addPoint(graph.getSourcePointAbs(e).getX(), middleY);
          el.addPoint(graph.getTargetPointAbs(e).getX(), middleY);
        }
      }
    } // end of layer loop
  }


  private double getCenterY(LayoutGraph graph, NodeList nodes){
    // Takes the first node's center y, so the layer must be non-empty and share one center y.
    return graph.getCenterY(nodes.firstNode());
  }
}
