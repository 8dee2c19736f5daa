package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;

/** 
 *  assigns position of bend-points on long edges.
 *  This implementation does render each long edge as a 2-bend polyline 
 *  without considering wether the bend-point reside hard inside a node or
 *  not
 */
public class PolylineEdgeRouter implements EdgeRouter{

	public void routeEdges(LayoutGraph graph,
                           DataProvider layerProvider,
                           NodeList[] layers,
                           DataProvider longEdge){
		
        int i;

        // Store maximum layer heights in layerHeight
 
        double[] layerHeight = new double[layers.length];  
        // layerHeight[i] is the tallest node in layer i. An empty layer yields 0.
        for(i = 0; i < layers.length; i++) {  
            double maxHeight = 0.0;  
            for(NodeCursor cur = layers[i].nodes(); cur.ok(); cur.next())   
                maxHeight = Math.max(maxHeight,graph.getHeight(cur.node()));  
            layerHeight[i] = maxHeight;  
        }    
        
        // Traverse all Edges  

        for(EdgeCursor cur = graph.edges(); cur.ok(); cur.next()) {         
    
            // Assign bend - points for source and target   

            Edge e = cur.edge();    
            EdgeLayout el = graph.getLayout(e);   
            
           // These layer numbers index layerHeight, so they must lie in 0..layers.length-1.
           int layerS = layerProvider.getInt(e.source());   
           int layerT = layerProvider.getInt(e.target());    
           // A non-null entry in longEdge marks the endpoint as a long-edge node. For such an
           // endpoint, a bend is placed half a layer height below the source's y or above the
           // target's y. The source bend is added first so the polyline runs from source to
           // target.
           if(longEdge.get(e.source()) != null) { 
               el.addPoint(graph.getX(e.source()),  
                            graph.getY(e.source()) + layerHeight[layerS]/2.0);   
           }   
           if(longEdge.get(e.target()) != null) {  
               el.addPoint(graph.getX(e.target()),  
                            graph.getY(e.target()) - layerHeight[layerT]/2.0);     
           }    
                   
       
           

    }
}
}
