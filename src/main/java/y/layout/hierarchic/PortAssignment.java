/*
 * Places edge ends on node borders after layering, spreading them so that the edges leaving or
 * entering a node keep the left-to-right order of their other ends. assignPorts first records each
 * node's slot within its layer. It then sorts every node's out-edges by target slot and in-edges
 * by source slot with PosComparator. Finally, assignPortsByEdgeOrder walks the sorted edge lists,
 * spacing the ends evenly along the bottom side for out-edges and the top side for in-edges.
 */
package y.layout.hierarchic;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

public class PortAssignment{
    
   public static void assignPorts(LayoutGraph layoutGraph,
                                  NodeList[] layers,
                                  DataProvider dummyMap){
       
       int layerIndex,index;
       // Slot of each node within its layer, by node index; a node not found in any layer keeps
       // slot 0.
       int[] pos = new int[layoutGraph.nodeCount()];
       
       for(layerIndex = 0; layerIndex < layers.length; layerIndex++) {
           index = 0;
           for(NodeCursor cur = layers[layerIndex].nodes(); cur.ok();cur.next()){
               pos[cur.node().index()] = index;
               index++;
           }
       }
       
       PosComparator filterSource = new PosComparator(pos,true);
       PosComparator filterTarget= new PosComparator(pos,false);
       
       // Sorting must come before assignPortsByEdgeOrder, which hands out ports in edge-list
       // order.
       NodeCursor cur = layoutGraph.nodes();
       for( ;cur.ok();cur.next()){
           cur.node().sortOutEdges(filterTarget);
           cur.node().sortInEdges(filterSource);
       }
       assignPortsByEdgeOrder(layoutGraph,dummyMap);       
   }

    private static void assignPortsByEdgeOrder(LayoutGraph layoutGraph, DataProvider dummyMap){
	    EdgeCursor edges;
	    Node n;
	    YPoint p;
        
        for(NodeCursor cur = layoutGraph.nodes();
            cur.ok();
            cur.next()){  // Traverse nodes
            
            double width;
            double dx;
            double x;
            n=cur.node(); 
            width = layoutGraph.getWidth(n);
                    
            // Only nodes without a dummyMap entry get ports. Each of k edges gets the centre of
            // one of k equal slices of the width. Example: width 60 with 3 out-edges gives dx 20
            // and x = left + 10, 30 and 50 on the bottom edge.
            if(n.outDegree() > 0 && dummyMap.get(n) == null) { // Among out edges  
                 dx=width/(double)n.outDegree();
                 x=layoutGraph.getX(n)+(dx/2.0);
                 for(edges = n.outEdges(); edges.ok(); edges.next()) {
                     p = new YPoint(x, layoutGraph.getY(n)+layoutGraph.getHeight(n));
                     layoutGraph.setSourcePointAbs(edges.edge(), p);
                     x += dx;
                }
            }
            if(n.inDegree() > 0 && dummyMap.get(n) == null) {  //  among in edges
                dx=width/(double)n.inDegree();  
                x=layoutGraph.getX(n)+(dx/2.0);
                for(edges = n.inEdges(); edges.ok(); edges.next()) {
                    p = new YPoint(x, layoutGraph.getY(n));
                    layoutGraph.setTargetPointAbs(edges.edge(), p);
                    x += dx;
                }
            }
        }
    }
        
	/**
	 * Orders edges by the layer slot of their source, or of their target when compareSource is
	 * false.
	 */
	static class PosComparator implements Comparator {  
	    boolean compareSource;
	    int[] layerPos;		

		PosComparator(int[] pos, boolean compareSource) {  
				this.layerPos = pos;  
				this.compareSource = compareSource;   
		}
	    
		public int compare(Object arg1, Object arg2) {  
			if(compareSource) {    
				return (layerPos[((Edge)arg1).source().index()] - 
						layerPos[((Edge)arg2).source().index()] ); 
			} else { 
				return (layerPos[((Edge)arg1).target().index()] - 
						layerPos[((Edge)arg2).target().index()] ); 
			}  
		}
	}
}
