package y.layout.circular;

import y.algo.NodeSequencer;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Layouts all nodes on a cycle.
 *
 * The sequence in which the nodes are put on the cycle can be
 * defined by a NodeSequencer. Every node is treated as a circle.
 * <b>NOTE that the orientation of this layouter is left-handed and makes
 * therefore nodes begin left from center as partner of the horizontal line.<b>
 *
 * @see y.algo.NodeSequencer
 */

public class SingleCycleLayouter extends CanonicMultiStageLayouter
{
    private LayoutGraph graph;

    private NodeSequencer sequencer;

    private double fixedRadius = 200;

    private int minimalNodeDistance = 30;

    private boolean automaticRadius;

    /**
     * The radius that got applied to the last layout result.
     */
    private double lastAppliedRadius;

    /**
     * This is the minimum radius that will be accepted.
     */
    private double minimalRadius;

    public SingleCycleLayouter()
    {
        this.sequencer = new OuterplanarNodeSequencer();
        this.automaticRadius = true;
        this.minimalRadius = 5;
    }

    /**
     * This property is only considered if the automatic radius is used.
     * @see #setAutomaticRadius(boolean b)
     */
    public void setMinimalNodeDistance(int dist)
    {
        this.minimalNodeDistance = dist;
    }

    /**
     * This property is only considered if the automatic radius is used.
     * @see #setAutomaticRadius(boolean b)
     */
    public int getMinimalNodeDistance( ) {
        return this.minimalNodeDistance;
    }

    /**
     * This property is only considered if the fixed radius is used.
     * @see #setAutomaticRadius(boolean b)
     */
    public void setFixedRadius(double r)
    {
        // Negative radii are clamped to 0, which would put every node on the origin.
        if(r < 0)
            r = 0;
        this.fixedRadius = r;
    }

    /**
     * This property is only considered if the fixed radius is used.
     * @see #setAutomaticRadius(boolean b)
     */
    public double getFixedRadius()
    {
        return this.fixedRadius;
    }

    /**
     * This property is only considered if the automatic radius is used.<br>
     * It defines the minimum radius that will be used. Its default value is <code>5</code>.
     * @see #setAutomaticRadius(boolean b)
     */
    public void setMinimalRadius(double r)
    {
        this.minimalRadius = r;
    }

    /**
     * This property is only considered if the automatic radius is used.<br>
     * It defines the minimum radius that will be used. Its default value is <code>5</code>.
     * @see #setAutomaticRadius(boolean b)
     */
    public double getMinimalRadius()
    {
        return this.minimalRadius;
    }

    /**
     * If this property is set to true, the nodesize and the minimal nodedistance (setter: setMinimalNodeDistance())
     * property is measured and an optimal radius is computed and used.
     *
     * If this property is set to false, the radius will be set to the fixedRadius (setter: setFixedRadius()) property.
     *
     * @param   b  true for automatic radius, false for fixed radius
     * @see #setMinimalNodeDistance(int i)
     * @see #setFixedRadius(double r)
     */
    public void setAutomaticRadius(boolean b)
    {
        this.automaticRadius = b;
    }

    /**
     * If this property is set to true, the nodesize and the minimal nodedistance (setter: setMinimalNodeDistance())
     * property is measured and an optimal radius is computed and used.
     *
     * If this property is set to false, the radius will be set to the fixedRadius (setter: setFixedRadius()) property.
     *
     * @return  is automatic radius property active
     * @see #setMinimalNodeDistance(int i)
     * @see #setFixedRadius(double r)
     */
    public boolean getAutomaticRadius()
    {
        return this.automaticRadius;
    }

    public void setNodeSequencer( NodeSequencer sequencer ) {
        this.sequencer = sequencer;
    }

    public NodeSequencer getNodeSequencer() {
        return sequencer;
    }

    /**
     * @return the last applied radius
     */
    public double getLastAppliedRadius()
    {
        return lastAppliedRadius;
    }

    public boolean canLayoutCore( LayoutGraph graph ) {
        return true;
    }

    public void doLayoutCore( LayoutGraph graph )
    {
        // Stored before the helpers run, since getExtent and doLayoutRadiusFixed read this field
        // rather than a parameter.
        this.graph = graph;

        // Existing bends are cleared so edges become straight lines between the new centers.
        LayoutTool.resetPaths( graph );

        NodeCursor nc = sequencer.nodes( graph );

        if ( getAutomaticRadius() )
        {
      //measure the extent of the largest node
            double span = 0;
            for ( NodeCursor nc2=graph.nodes(); nc2.ok(); nc2.next() )
            {
                span = Math.max( span , getExtent( nc2.node() ) );
            }

            // The largest node side, raised to at least minimalRadius, becomes the lower bound of
            // the automatic radius, so the circle is never smaller than the biggest node.
            if(span < minimalRadius)
                span = minimalRadius;

	    // In automatic mode the reported radius is the computed one, not fixedRadius.
	    lastAppliedRadius = doLayoutRadiusAutomatic(nc, span);
        } else {
	    lastAppliedRadius = fixedRadius;
            doLayoutRadiusFixed(nc);
        }
    }

    // returns the resulting radius
    double doLayoutRadiusAutomatic( NodeCursor nc0, double minimumRadius )
    {
//      instead of looking for max we use the avg node extend.
//      This is possible, since arc is exactly node/circumference * circle radius.
         int n = nc0.size();
         // With no nodes this is infinite and avg below is NaN, but both loops are skipped and
         // minimumRadius is returned.
         double arc = Math.toRadians( 360.0 / n );
         double ext = 0;
         double[] extents = new double[ n ];

         nc0.toFirst();
         for ( int i = 0; i < n; ++i )
         {
            extents[ i ] = getExtent( nc0.node() ) + minimalNodeDistance;
            ext += extents[ i ];
            nc0.next();
         }

         double avg = (1.0 * ext) / n;
         // The circumference equals the sum of all extents including spacing, e.g. extents 60, 60
         // and 120 give 240 / 2π ≈ 38.2.
         double radius = ext / (2 * Math.PI);

         if ( radius < minimumRadius )
            radius = minimumRadius;

         nc0.toFirst();
         double angle = 0.0;

         for ( int i = 0; i < n; ++i )
         {
            // This equals 2π * extents[i] / ext, so the arcs add up to one full turn, e.g. 90°,
            // 90° and 180° for extents 60, 60 and 120.
            double nodeArc = arc / avg * extents[i]; // arc for node i
            double halfArc = 0.5 * nodeArc; // arc to middle of node i
            // Each node is centered in its own arc, so the first center lies at half its arc (45°
            // above), not at 0.
            double teta =  angle + halfArc;
            //compute the nodecenter with left handed orientation
            double x = Math.cos( teta ) * radius;
            double y = Math.sin( teta ) * radius;
            // move to end of arc for node i
            angle = teta + halfArc;
            // Centers are placed around the origin.
            graph.setCenter( nc0.node(), x, y );
            nc0.next();
         }

       return radius;
    }

    void doLayoutRadiusFixed( NodeCursor nc0 )
    {
         // The step uses the graph's node count, not the cursor size, and gives every node the
         // same arc whatever its size.
         double arc = Math.toRadians( 360.0 / graph.nodeCount() );
         double angle = 0.0;

         for ( nc0.toFirst(); nc0.ok(); nc0.next() )
         {
            // The first node sits one step past 0 and the last at a full turn.
            double teta =  angle + arc; //compute the nodecenter with left handed orientation
            double x = Math.cos( teta ) * fixedRadius;
            double y = Math.sin( teta ) * fixedRadius;
            angle = teta;
            graph.setCenter( nc0.node(), x, y );
         }
    }

    double getExtent( Node n )
    {
        double w = graph.getWidth( n );
        double h = graph.getHeight( n );
        // The larger side serves as the node's diameter on the circle.
        return (w > h)? w: h;
    }

}
