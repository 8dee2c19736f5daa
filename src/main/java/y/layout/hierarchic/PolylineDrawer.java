/*
 * Assigns coordinates to the nodes of a graph that is already split into ordered layers, in three
 * stages that all run from assignCoordinates. initialAssignment stacks the layers vertically and
 * centres each row on the widest one; later stages shift nodes only horizontally, so y stays
 * fixed. pendulum sweeps the layers top-down and then bottom-up, moving blocks of touching nodes
 * toward the mean x of their neighbours in the adjacent layer. rubberband then pulls single nodes
 * toward the mean x of all their neighbours for a fixed number of passes. All stages share
 * per-node arrays indexed by node index, which assignCoordinates allocates, so it must run before
 * any of them.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.util.D;

public class PolylineDrawer extends AbstractDrawer{
    
    
    /**
     * Desired horizontal shift of each node, by node index, from the last pendulumForce call;
     * Region.swingN averages it over a block.
     */
    double[] SWING;
    /**
     * Region that holds each node, by node index; it is valid only for the layer last passed to
     * buildInitialRegionsFromNodes and the merges made after it.
     */
    Region[] AFFILIATED_REGION;
    /**
     * Slot of each node within its layer array, by node index, so that layers[l][POS[i]] is node
     * i; used to find the left and right neighbour in a row.
     */
    int[] POS;

    /**
     * Rubberband state per node index: TEMP holds a temperature clamped to 0..100, and IMPULSE
     * holds the last shift applied, whose sign detects a change of direction.
     */
    int[] TEMP;
    double[] IMPULSE;
    int tempGlobal, tempThresh;
    double coolingFactor;

    /**
     * Upper bounds on the number of passes for the pendulum and rubberband stages.
     */
    int pendulumMax = 5;
    int rubberbandMax = 10;

    Node[][] layers;
    YList regions;
    
    final static boolean DEBUG = false;

    
    protected void assignCoordinates ( NodeList[] layers, DataProvider dp ){
        D.bug(this,"Polyline Drawer");
        
        this.layers = new Node[layers.length][];
        POS = new int[graph.nodeCount()];
	    SWING = new double[graph.nodeCount()];
	    AFFILIATED_REGION = new Region[graph.nodeCount()];

	    IMPULSE = new double[graph.nodeCount()];
	    TEMP = new int[graph.nodeCount()];

	    // Copying each layer list into an array and recording every node's slot in POS gives
	    // constant-time neighbour lookup in the swing and pull steps.
	    for(int ii=0; ii< layers.length; ii++){
            YList curLayer=layers[ii];
            Node[] newLayer = this.layers[ii] = new Node[curLayer.size()];
            int jj=0;
            for(YCursor cur=curLayer.cursor();cur.ok();cur.next()){
                Node n=(Node)cur.current();
                POS[n.index()] = jj;
                newLayer[jj]=n;
                jj++;
            }
	    }
	    
	    initialAssignment();
	    pendulum();
	    rubberband();

	}
	    
	/**
	 * Widths and heights are gathered in a first loop, because centring a row needs the widest row
	 * and placing a row needs its band height. Example: widths 30 and 20 with minimalNodeDistance
	 * 10 give length 60, and with maxLength 100 the row starts at x = 20.
	 */
	void initialAssignment(){
	    double maxLength = 0d;
	    double[] layerWidth = new double[layers.length];
	    double[] layerHeight = new double[layers.length];
	    int ii,jj;

	    for(ii=0;ii<layers.length;ii++){
	        double length = 0.0;
	        double height = 0.0;
	        Node[] layer = layers[ii];
	        for(jj=0; jj<layer.length;jj++){
	            length+= graph.getSize(layer[jj]).getWidth();
	            height = Math.max(height, graph.getSize(layer[jj]).getHeight());
	        }    

	        // A row of n nodes has n - 1 gaps.
	        length+= (layer.length -1) * minimalNodeDistance;
	        maxLength = Math.max(maxLength,length);
	        layerHeight[ii]=height;
	        layerWidth[ii]=length;
	    }

	    double upperLeftY = 0d;
	    
	    for(ii=0;ii<layers.length;ii++){
	        double upperLeftX = (maxLength - layerWidth[ii]) / 2.0;
	        Node[] layer = layers[ii];
	        for(jj=0;jj<layer.length;jj++){
	            Node node = layer[jj];
	            // Centres each node vertically in its layer's band, whose height is the tallest
	            // node of that layer.
	            double y = upperLeftY + 
	                ( layerHeight[ii] - graph.getSize(node).getHeight() ) / 2.0;
	            graph.setLocation(node, new YPoint(upperLeftX, y));
	            upperLeftX += graph.getSize(node).getWidth() 
	                + minimalNodeDistance;
	            	        }	        
	        upperLeftY += layerHeight[ii]+minimalLayerDistance;
	    }	  
	}

		
		
    /**
     * Runs at most pendulumMax rounds of top-down plus bottom-up swings, and stops as soon as a
     * round fails to lower qualityOfBalance.
     */
    void pendulum(){
       
        double oldQuality = Double.MAX_VALUE;
	    double quality = qualityOfBalance();
	    if(quality>=oldQuality)oldQuality = quality+1;	    
	    for(int ii=0;ii<pendulumMax && quality < oldQuality; ii++){
	        oldQuality = quality;
	        topDownSwingingOnNodes();
	        bottomUpSwingingOnNodes();
	        quality = qualityOfBalance();
	    }
	}
    
      
    /**
     * Sums, over all nodes, the absolute value of the summed x offsets from the node's centre to
     * its predecessors and successors; lower is better. Example: a node at x = 50 with a
     * predecessor at 40 and a successor at 70 adds |-10 + 20| = 10.
     */
    double qualityOfBalance(){
	    double quality = 0D;
	    Node node;
	    
	    for(NodeCursor nodeCursor = graph.nodes();nodeCursor.ok();
	        nodeCursor.next()){
	        node = nodeCursor.node();
	        double nCx = graph.getCenter(node).getX();
	        double Xp = 0D; // Summe der X-Abstaende der Vorgaenger
	        double Xs = 0D; // Summe der X-Abstaende der Nachfolger
	        	        
	        for(NodeCursor preds = node.predecessors();preds.ok(); preds.next()){
	            Xp += graph.getCenter(preds.node()).getX() - nCx;
	        }
	        
	        for(NodeCursor succs = node.successors();succs.ok(); succs.next()){
	            Xs += graph.getCenter(succs.node()).getX() - nCx;
	        }	        
	        quality += Math.abs(Xp+Xs);
	    }
	    return quality;
	}
	
	/**
	 * Starts at layer 1 because layer 0 has no layer above to swing toward; each layer is handled
	 * fully (force, regions, merging, move) before the next one reads its positions.
	 */
	void topDownSwingingOnNodes(){
	    for(int layerNo=1;layerNo<layers.length;layerNo++){
	        Node[] layer = layers[layerNo];
	        pendulumForceNodesPred(layer);
	        buildInitialRegionsFromNodes(layer);
	        boolean absorption = true;
	        
	        // Repeats until a full scan merges nothing, because a merge changes both a region's
	        // average swing and its right neighbour, which can allow a further merge.
	        while(absorption){
	            absorption = false;
	            for(YCursor curRegions=regions.cursor();
	                curRegions.ok();curRegions.next()){
	                Region region=(Region)curRegions.current();
	                if(absorbLayerNeighborOf(region,layer))absorption=true;	            }
	        }
	        applySwingOnNodes(layer);
	    }    
	}
	
	/**
	 * Mirror of the top-down sweep: swings each layer toward its successors, from the
	 * second-to-last layer up to layer 0.
	 */
	void bottomUpSwingingOnNodes(){
	    for(int layerNo=layers.length-2;layerNo>=0;layerNo--){
	        Node[] layer = layers[layerNo];
	        pendulumForceNodesSucc(layer);
	        buildInitialRegionsFromNodes(layer);
	        boolean absorption = true;
	        
	        while(absorption){
	            absorption=false;
	            for(YCursor curRegions=regions.cursor();
	                curRegions.ok();curRegions.next()){
	                Region region=(Region)curRegions.current();
	                if(absorbLayerNeighborOf(region,layer))absorption=true;
	            }
	        }
	        applySwingOnNodes(layer);   
	    }    
    }
    
	/**
	 * Regions are in left-to-right order and are moved at once, so a region is limited by its left
	 * neighbour's new position and its right neighbour's old one. Example: swing -15, gap to the
	 * left neighbour 18, minimalNodeDistance 10 gives max(-15, -8) = -8.
	 */
	void applySwingOnNodes(Node[] layer){
	    
		for(YCursor curRegions=regions.cursor();curRegions.ok();
	        curRegions.next()){
	        
		    Region region=(Region)curRegions.current();
			double thisSwing = region.swingN();    
			double realSwing = thisSwing;

	        Node curNode;	        
	        if(thisSwing<0){
                
	            // Betrachte linkes Nachbarn von r
		        
	            curNode = (Node)region.members.first();
	            if(POS[curNode.index()]>0){
	                Node neigh = layer[POS[curNode.index()]-1];	                
	                realSwing = Math.max(thisSwing,
	                               -
	                               (nodeDistance(neigh,curNode)
	                                - minimalNodeDistance)
	                             );
	            }	            
	        } else {
	            
	            // betrachte rechtes Nachbarn von r.
                
	            curNode = (Node) region.members.last();
	            if(POS[curNode.index()] < layer.length-1){
	                Node neigh=layer[POS[curNode.index()]+1];
	                realSwing = Math.min(thisSwing,
	                             ( nodeDistance(curNode,neigh)
	                               - this.minimalNodeDistance )
	                           );
	            }          
	        }
	        region.moveHorizontalN(realSwing);
	    
	    }
	}
		
    /**
     * Sets each node's swing to the mean x offset of its predecessors from its centre, or 0
     * without predecessors. Example: centre 50 with predecessors at 30 and 80 gives (-20 + 30) / 2
     * = 5.
     */
    void pendulumForceNodesPred(Node[] layer){
        
	    for(int ii=0;ii<layer.length;ii++){
	    
	        Node node = layer[ii];	    
	        if(node.inDegree()!=0){
	            double centX = graph.getCenter(node).getX();
	            double diffX = 0;
	            
	            for(NodeCursor pred = node.predecessors();pred.ok();pred.next()){
		            diffX += graph.getCenter(pred.node()).getX() - centX;
	            }
	            SWING[node.index()] = diffX / node.inDegree(); 
	        }else{
	            SWING[node.index()] = 0D;
	        }
		}
    }
	      
    void pendulumForceNodesSucc(Node[] layer){
        
	    for(int ii=0;ii<layer.length;ii++){
		    
	        Node node = layer[ii];
	    
	        if(node.outDegree()!=0){
	            double centX = graph.getCenter(node).getX();
	            double diffX = 0;
	            
	            for(NodeCursor succ = node.successors();succ.ok();succ.next()){
	                diffX += graph.getCenter(succ.node()).getX()-centX;
	            }
	            SWING[node.index()] = diffX / node.outDegree(); 
	        }else{
	            SWING[node.index()] = 0D;
	        }
	    }	
	}
			
	/**
	 * Resets the region list to one single-node region per node in row order, and maps each node
	 * to its region.
	 */
	void buildInitialRegionsFromNodes(Node[] layer){
        
	    regions = new YList();
	    Region region;
	    for(int ii=0; ii< layer.length; ii++){
	        Node node = layer[ii];	    	    
	        region = new Region(node);
	        AFFILIATED_REGION[node.index()] = region;
	        regions.addLast(region);
	    }	   
	}
	
	/**
	 * Merges the region to the right when the two already touch at minimal spacing and this region
	 * wants to move right at least as much as that one, so that they would collide. The merged
	 * nodes are appended in order, remapped and the absorbed region is dropped from the list.
	 */
	boolean absorbLayerNeighborOf(Region region,Node[] layer){
	    Node node = (Node)region.members.last();
	    boolean absorbed = false;
	    	    
	    if(POS[node.index()] < layer.length-1){
	        
	        Node neigh = layer[POS[node.index()]+1];
	        Region neighReg = AFFILIATED_REGION[neigh.index()];
	        if(nodeDistance(node,neigh) <= this.minimalNodeDistance && 
	           region.swingN() >= neighReg.swingN()){
	            absorbed = true;
	            for(YCursor curNeigh = neighReg.members.cursor();
	                curNeigh.ok();
	                curNeigh.next()){	
		            Node curNode = (Node) curNeigh.current();
		            region.members.addLast(curNode);
		            AFFILIATED_REGION[curNode.index()] = region;
	            }
	            regions.remove(neighReg);
	        }
	    }
	    return absorbed;
	}
	
	/**
	 * Free horizontal space between the right edge of left and the left edge of right; it is
	 * negative if they overlap. Example: left at x 0 with width 30 and right at x 40 give 10.
	 */
	double nodeDistance(Node left,Node right){
	    return graph.getLocation(right).getX() 
	            - (graph.getLocation(left).getX() + graph.getSize(left).getWidth());
	}
	
    
	private void bug(String s) {
	        System.out.println(s);
	}

	/**
	 * Resets temperatures and then runs exactly rubberbandMax pull passes.
	 */
	void rubberband(){
        initializeNodeTemperatures();
	    double oldQuality = Double.MAX_VALUE;
	    double quality = qualityOfBalance();
	    if(quality >= oldQuality)oldQuality = quality+1;
	    
	    for(int ii=0;ii<rubberbandMax;ii++){
	        pullingOnNodes();
	        quality = qualityOfBalance();
	    }
	    
	}
	
    /**
     * Every node starts at temperature 50 with no previous impulse.
     */
    void initializeNodeTemperatures(){
        tempGlobal = 50;
        tempThresh = 10;
        coolingFactor=0.5;

        for(int ii=graph.nodeCount()-1;ii>=0; ii--){
            TEMP[ii]=tempGlobal;
            IMPULSE[ii]=0D;
        }
	}
    
    /**
     * Nodes are moved one by one in layer and row order, so each node's clamp and force see the
     * positions already updated earlier in the same pass.
     */
    void pullingOnNodes(){
        
        for(int ii=0;ii<layers.length; ii++){
            
            Node[] layer = layers[ii];
            for(int jj=0;jj<layer.length;jj++){
                Node node = layer[jj];
                double diffX = rubberBandForceNodes(node);
                double realDiff = diffX;
                int oldTemp = TEMP[node.index()];
                int newTemp;

                if(diffX<0){
                    // Betrachte linken Nachbarn

                    if(POS[node.index()]>0){
                        Node neigh = layer[POS[node.index()]-1];

 	                    realDiff = Math.max(diffX, 
                                   - (nodeDistance(neigh,node)
                                      - minimalNodeDistance) 
	                                 );
	                }	            
                    
                // Betrachte rechten Nachbarn
	            } else {
                   if(POS[node.index()] < layer.length-1){
	                    Node neigh = layer[POS[node.index()]+1];
	                    realDiff = Math.min(diffX,
		                                 nodeDistance(node,neigh) 
                                         - minimalNodeDistance );
                   }	            
                }
                // The temperature drops to half when the node does not move or reverses direction,
                // and otherwise rises by half. Example: 50 becomes 75, and then 112, which is
                // clamped to 100.
                if(realDiff==0 || realDiff*IMPULSE[node.index()]<0){
                    newTemp = (int)((1 - coolingFactor) * oldTemp);
                } else{
                    newTemp =(int)((1 + coolingFactor) * oldTemp);
                }
                
                if(newTemp<0){
                    newTemp=0;
                } else if(newTemp>100){
                    newTemp=100;
                }
                
	            // Integer division, so with 10 nodes a change of 25 adds 2.
	            tempGlobal += (newTemp - oldTemp) / graph.nodeCount();    

	            graph.setLocation(node,
	                              graph.getLocation(node).moveBy(realDiff,0d));
	            IMPULSE[node.index()]=realDiff;
	            TEMP[node.index()]=newTemp;
			}	    
        }	    
	}    
	
    /**
     * Mean x offset from the node's centre over all its neighbours in either direction, or 0 for a
     * node without edges.
     */
    double rubberBandForceNodes(Node node){
	    double diffX=0D;
	    double centX =graph.getCenter(node).getX();
	    
	    if(node.degree()>0){
	        for(NodeCursor neigh = node.neighbors();neigh.ok(); neigh.next()){
	            diffX += graph.getCenter(neigh.node()).getX() - centX;
	        }
	        diffX/=node.degree();
	    }
	    return diffX;
	}
	
    /**
     * A run of adjacent nodes in one layer, kept left to right in members, that moves as one
     * block; it starts as a single node and grows only by appending the region to its right.
     */
    class Region{
	    
        YList members;
	    YList rightNeighbors;
	    YList leftNeighbors;
	    int rankMin;
	    int rankMax;
	    boolean tag;

	    Region(Node node){
	        members = new YList();
	        members.addLast(node);
	    }
	    
	    /**
	     * Average swing over all member nodes, so each node counts equally whatever block it
	     * joined from.
	     */
	    double swingN(){
	        double sum=0D;
	        for(YCursor nodes=members.cursor(); nodes.ok();nodes.next()){
	            sum += SWING[((Node)nodes.current()).index()];
	        }
	        return sum/members.size();
	    }
	    
	    void moveHorizontalN(double movement){
	        for(YCursor nodes = members.cursor();nodes.ok();nodes.next()){
	            Node node = (Node) nodes.current();
	            graph.setLocation(node, 
	                              graph.getLocation(node).moveBy(movement,0D)
	                             );
	        }
	    }
	    
	    /** 
	     *  make sure that two regions are only equal when they are the same.
	     */
	    
	    public boolean equals(Object o){
	        return o == this;
	    }
    }

}
