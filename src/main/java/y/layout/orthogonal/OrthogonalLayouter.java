package y.layout.orthogonal;

import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.Compactor;
import y.layout.orthogonal.kandinsky.Kandinsky;
import y.layout.orthogonal.kandinsky.KandinskyStatistics;
import y.layout.planar.CombinatorialEmbedder;

/**
 * This class implements an orthogonal graph layout algorithm.
 */

public class OrthogonalLayouter extends CanonicMultiStageLayouter {

    /**
     * A constant used to denote different state of the node model:
     * nodes keeps their current dimensions.
     * 
     * @see #setNodeModel
     */
    public final static int NODEMODEL_UNCHANGED = 0;
    
    /**
     * A constant used to denote different state of the node model:
     * nodes will be rendered as uniform rectangles.
     * 
     * @see #setNodeModel
     */
    public final static int NODEMODEL_UNIFORM   = 1;
    
    private int nodeModel;
    private int grid;
    private boolean lengthReduction, crossingsPostprocessing;
    private boolean spacePostprocessing, randomization;

    private Kandinsky kandinsky;
    private CombinatorialEmbedder embedder;

    /**
     * Constructs an OrthogonalLayouter object.
     *
     */
    public OrthogonalLayouter() {

        // Defaults: nodes keep their size, grid 25, and randomization, crossing postprocessing,
        // space postprocessing and length reduction all on.
        this.nodeModel = NODEMODEL_UNCHANGED;
        this.grid = 25;

        this.lengthReduction         = true;
        this.crossingsPostprocessing = true;
        this.spacePostprocessing     = true;
        this.randomization           = true;

        kandinsky = new Kandinsky();
        embedder  = new CombinatorialEmbedder();

        // Kandinsky works with this embedder, so the embedder settings made in doLayoutCore reach
        // the layout run.
        kandinsky.setEmbedderInstance( embedder );
        embedder.setRerouteIterations( -1 );       // max. number of iterations
        embedder.setUseBiconnectedComponents( true );

        // Switches off the optional stages of the multi-stage base, so by default only
        // doLayoutCore does work.
        enableOnlyCore();
    }


    /**
     * Specifies whether to use randomization or not.
     * 
     * @param randomization Boolean flag, if <code>true</code> algorithm 
     *          is randomized, else it is deterministic.
     * 
     */
    public void setUseRandomization(boolean randomization) {

        this.randomization = randomization;
    }


    /**
     * Returns whether randomization is used during the layout process,
     *   {@link #setUseRandomization(boolean)}.
     * 
     * @return True if randomization is used.
     * @see #setUseRandomization(boolean)
     */
    public boolean getUseRandomization() {

        return this.randomization;
    }


    /**
     * Specifies whether to perform post processing operations while 
     *   reducing the number of crossings.
     * 
     * @param crossingsPostprocessing Boolean flag, if <code>true</code> 
     *          post processing is used to reduce the number of crossings.
     * 
     */
    public void setUseCrossingPostprocessing(boolean crossingsPostprocessing) {

        this.crossingsPostprocessing = crossingsPostprocessing;
    }


    /**
     * Determines whether post processing operations of ones or another 
     *   type are used while reducing the number of crossings.
     * 
     * @return True if post processing operations of ones or another 
     *     type are used while reducing the number of crossings.
     * @see #setUseCrossingPostprocessing(boolean)
     */
    public boolean getUseCrossingPostprocessing() {

        return this.crossingsPostprocessing;
    }


    /**
     * Specifies the grid size, that is, the distance between the diagram's basic parts such as nodes and bends.
     * 
     * @param grid The grid size.
     * 
     */
    public void setGrid(int grid) {

        // The grid must be at least 1; zero or a negative value throws and the old grid is kept.
        if( grid >= 1 )
            this.grid = grid;
        else
            throw new IllegalArgumentException("Illegal value for grid size: "+grid);
    }


    /**
     * Determines the diagram's grid size.
     * 
     * @see #setGrid(int)
     * @return The grid size.
     */
    public int getGrid() {

        return this.grid;
    }


    /**
     * Specifies the node model.
     * 
     * @param nodeModel The node model, see {@link #setNodeModel(int)}.
     * @see #NODEMODEL_UNCHANGED
     * @see #NODEMODEL_UNIFORM
     */
    public void setNodeModel(int nodeModel) {

        // Values outside 0..2 throw before anything is stored, so the previous model stays in
        // place.
        if( nodeModel < 0 || nodeModel > 2 )
            throw new IllegalArgumentException("Illegal value for node model: "+nodeModel);

        this.nodeModel = nodeModel;
    }


    /**
     * Determines whether equal sized nodes to be used.
     * 
     * @return The node model.
     * @see #setNodeModel(int)
     * @see #NODEMODEL_UNCHANGED
     * @see #NODEMODEL_UNIFORM
     */
    public int getNodeModel() {

        return this.nodeModel;
    }


    /**
     * Specify the stategy of the edge length reduction.
     * 
     * @param spacePostprocessing Boolean flag, if <code>false</code>, no space compaction  
     *                   is done.
     * 
     */
    public void setUseSpacePostprocessing(boolean spacePostprocessing) {

        this.spacePostprocessing = spacePostprocessing;
    }


    /**
     * Returns whether the algorithm uses compaction algorithm in the process of reducing the 
     * total edge length.
     * 
     * @return True if space compaction is used.
     */
    public boolean getUseSpacePostprocessing() {

        return this.spacePostprocessing;
    }


    /**
     * Specifies whether edge length reduction is to be used in order to improve the appearance.
     * 
     * @param  lengthReduction True if modified compaction strategies should be used.
     * @see #setUseSpacePostprocessing(boolean)
     */
    public void setUseLengthReduction(boolean lengthReduction) {

        this.lengthReduction = lengthReduction;
    }


    /**
     * Determines whether a length reduction pass is done in addition 
     *    to the main layout method.
     * 
     * @see #setUseLengthReduction(boolean)
     * @return True if the length reduction pass is used, false otherwise.
     */
    public boolean getUseLengthReduction() {

        return this.lengthReduction;
    }


    /**
     * Checks whether the {@link #doLayoutCore(LayoutGraph)} method can be called for the given graph.
     * This implementation always returns <code>true</code>, i.e., the {@link #doLayoutCore(LayoutGraph)}
     * method can be called for the given graph in any case.
     *
     * @param  graph the graph to be laid out.
     * 
     * @return <code>true</code>, i.e., the layout algorithm can be executed on the specified graph.
     * @see    #doLayoutCore(LayoutGraph)
     */
    public boolean canLayoutCore(LayoutGraph graph) {

        return true;
    }


    /**
     * Starts the algorithm to process the graph.
     *
     * @param graph  the graph to be laid out.
     * @see    #canLayoutCore(LayoutGraph)
     */
    public void doLayoutCore(LayoutGraph graph) {

        // Options are copied into the embedder and Kandinsky only here, so a setter takes effect
        // at the next layout run, not at once.
        embedder.setAllowRandomization(this.randomization);
        embedder.setDoEdgeRerouting(this.crossingsPostprocessing);

        kandinsky.setGrid(this.grid);

        // Maps the public constants to Kandinsky's short codes; any other stored value leaves
        // Kandinsky's node model as it was.
        switch( nodeModel ) {

        case NODEMODEL_UNCHANGED:
            kandinsky.setNodeModel((short) 0);
            break;

        case NODEMODEL_UNIFORM:
            kandinsky.setNodeModel((short) 1);
            break;

        default:
            break;
        }

        // Space off gives POST_VIS_NONE; space on with length reduction gives POST_VIS_FLOW; space
        // on without it gives POST_VIS_PATH.
        if( this.spacePostprocessing ) {

            if( this.lengthReduction ) {

                kandinsky.setVisibilityPostprocessing(Compactor.POST_VIS_FLOW);
            }
            else {

                kandinsky.setVisibilityPostprocessing(Compactor.POST_VIS_PATH);
            }
        }
        else {

            kandinsky.setVisibilityPostprocessing(Compactor.POST_VIS_NONE);
        }

        // Length reduction also picks compaction algorithm 1 over 0, whether or not space
        // postprocessing is on.
        if( this.lengthReduction ) {

            kandinsky.setCompactionAlgorithm((short) 1);
        }
        else {

            kandinsky.setCompactionAlgorithm((short) 0);
        }
        kandinsky.doLayout(graph);
    }


    /**
     * Get some statistics on the layout process.
     * 
     * @return Statistics on the layout process.
     */
    public KandinskyStatistics getStatistics() {

        // Comes from the single Kandinsky instance, so it reflects the most recent layout run.
        return kandinsky.getStatistics();
    }
}
