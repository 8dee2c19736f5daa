package y.layout;

import y.base.GraphInterface;
import y.layout.labeling.GreedyMISLabeling;

/**
 * Implements the template method pattern for layout with optional stages.
 * Enabled stages are wrapped around the core layout in the order:
 * <ol>
 * <li>{@link y.layout.SelfLoopLayouter}</li>
 * <li>{@link y.layout.ParallelEdgeLayouter}</li>
 * <li>{@link y.layout.OrientationLayouter}</li>
 * <li>{@link y.layout.ComponentLayouter}</li>
 * <li>{@link y.layout.SubgraphLayouter}</li>
 * <li>{@link y.layout.labeling.GreedyMISLabeling}</li>
 * </ol>
 * The subgraph and label stages are disabled by default, all others are
 * enabled. They can be switched with the <code>set...Enabled</code> methods.
 *
 */
public abstract class CanonicMultiStageLayouter implements Layouter
{

    private LayoutStage selfLoopLayouter;
    private LayoutStage parallelEdgeLayouter;
    private LayoutStage componentLayouter;
    private LayoutStage subgraphLayouter;
    private LayoutStage orientationLayouter;
    private LayoutStage labelingAlgorithm;

    /**
     * Defaults: every stage is on except the subgraph and label stages, which start off.
     */
    boolean handleParallelEdges = true;
    boolean handleSelfLoops = true;
    boolean handleComponents = true;
    boolean handleSubgraph = false;
    boolean handleOrientation = true;
    boolean handleLabels = false;


    /**
     * Creates a new CanonicMultiStageLayouter with the default layout stages.
     */
    public CanonicMultiStageLayouter()
    {
        // All stage instances are created up front, even for disabled stages, so turning a flag on
        // later needs no setter call. If a setter stores null while that stage's flag is on,
        // building the pipeline throws a NullPointerException.
        selfLoopLayouter = new SelfLoopLayouter();
        parallelEdgeLayouter = new ParallelEdgeLayouter();
        componentLayouter = new ComponentLayouter();
        subgraphLayouter = new SubgraphLayouter();
        orientationLayouter = new OrientationLayouter();
        labelingAlgorithm = new GreedyMISLabeling();
    }

    /**
     * Lays out the input graph with the core layout algorithm. To be
     * overridden.
     *
     * @param graph the graph to be laid out.
     */
    protected abstract void doLayoutCore(LayoutGraph graph);

    /**
     * Returns true if the input graph can be laid out by the core layout
     * algorithm.
     *
     * @param graph the graph to be laid out.
     * @return a boolean value.
     */
    protected abstract boolean canLayoutCore(LayoutGraph graph);

    /**
     * Returns the layouter which handles the label placement. The default is an
     * instance of GreedyMISLabeling.
     *
     * @return the labeling algorithm used for the label placement.
     */
    public LayoutStage getLabelLayouter()
    {
        return labelingAlgorithm;
    }

    /**
     * Sets the custom label algorithm.
     *
     * @param labelingAlgorithm the labeling algorithm which handles the labels.
     */
    public void setLabelLayouter(final LayoutStage labelingAlgorithm)
    {
        this.labelingAlgorithm = labelingAlgorithm;
    }

    /**
     * Returns the layouter which handles the self loop placement.
     *
     * @return a LayoutStage which handles self-loop placement.
     */
    public LayoutStage getSelfLoopLayouter()
    {
        return selfLoopLayouter;
    }

    /**
     * Sets the layouter which handles the self loop placement.
     *
     * @param selfLoopLayouter a LayoutStage to handle self-loop placement.
     */
    public void setSelfLoopLayouter(final LayoutStage selfLoopLayouter)
    {
        this.selfLoopLayouter = selfLoopLayouter;
    }

    /**
     * Returns the layouter which handles the parallel edge placement.
     *
     * @return a LayoutStage which handles parallel edge placement.
     */
    public LayoutStage getParallelEdgeLayouter()
    {
        return parallelEdgeLayouter;
    }

    /**
     * Sets the layouter which handles the parallel edge placement.
     *
     * @param parallelEdgeLayouter a LayoutStage which handles parallel edge placement.
     */
    public void setParallelEdgeLayouter(final LayoutStage parallelEdgeLayouter)
    {
        this.parallelEdgeLayouter = parallelEdgeLayouter;
    }

    /**
     * Returns the layouter which handles the component placement.
     * @return a LayoutStage which handles the component placement.
     */
    public LayoutStage getComponentLayouter()
    {
        return componentLayouter;
    }

    /**
     * Sets the layouter which handles the component placement.
     *
     * @param componentLayouter a LayoutStage which handles component placement.
     */
    public void setComponentLayouter(final LayoutStage componentLayouter)
    {
        this.componentLayouter = componentLayouter;
    }

    /**
     * Returns the placement strategy for the subgraphs in the input graph.
     * @return a LayoutStage instance.
     */
    public LayoutStage getSubgraphLayouter()
    {
        return subgraphLayouter;
    }

    /**
     * Returns the layouter which handles the orientation of the layout.
     * The default is an instance of OrientationLayouter.
     *
     * @return a LayoutStage which handles the layout orientation.
     */
    public LayoutStage getOrientationLayouter()
    {
        return orientationLayouter;
    }

    /**
     * Specifies if the library should use the OrientationLayouter.
     * @param flag a boolean value.
     */
    public void setOrientationLayouterEnabled(final boolean flag)
    {
        handleOrientation = flag;
    }

    /**
     * Determines if the library should use the OrientationLayouter.
     *
     * @return a boolean value.
     */
    public boolean isOrientationLayouterEnabled()
    {
        return handleOrientation;
    }

    /**
     * Specifies if the library should use the SelfLoopLayouter.
     * @param selfLoopLayouterEnabled a boolean value.
     */
    public void setSelfLoopLayouterEnabled(final boolean selfLoopLayouterEnabled)
    {
        this.handleSelfLoops = selfLoopLayouterEnabled;
    }

    /**
     * Determines if the library should use the SelfLoopLayouter.
     * @return a boolean value.
     */
    public boolean isSelfLoopLayouterEnabled()
    {
        return handleSelfLoops;
    }

    /**
     * Specifies if the LabelLayouter should perform the label positioning.
     * @param labelLayouterEnabled a boolean value.
     */
    public void setLabelLayouterEnabled(final boolean labelLayouterEnabled)
    {
        this.handleLabels = labelLayouterEnabled;
    }

    /**
     * Determines if the LabelLayouter should perform the label positioning.
     * @return a boolean value.
     */
    public boolean isLabelLayouterEnabled()
    {
        return handleLabels;
    }

    /**
     * Specifies if the CoreLayouter should use the ComponentLayouter.
     * @param layoutComponents a boolean value.
     */
    public void setComponentLayouterEnabled(final boolean layoutComponents)
    {
        this.handleComponents = layoutComponents;
    }

    /**
     * Determines if the CoreLayouter should use the ComponentLayouter.
     * @return a boolean value.
     */
    public boolean isComponentLayouterEnabled()
    {
        return handleComponents;
    }

    /**
     * Specifies if the library should use the ParallelEdgeLayouter.
     * @param parallelEdgeLayouterEnabled a boolean value.
     */
    public void setParallelEdgeLayouterEnabled(final boolean parallelEdgeLayouterEnabled)
    {
        this.handleParallelEdges = parallelEdgeLayouterEnabled;
    }

    /**
     * Determines if the library should use the ParallelEdgeLayouter.
     * @return a boolean value.
     */
    public boolean isParallelEdgeLayouterEnabled()
    {
        return handleParallelEdges;
    }

    /**
     * Specifies if the library should use the SubgraphLayouter.
     * @param subgraphLayouterEnabled a boolean value.
     */
    public void setSubgraphLayouterEnabled(final boolean subgraphLayouterEnabled)
    {
        this.handleSubgraph = subgraphLayouterEnabled;
    }

    /**
     * Determines if the library should use the SubgraphLayouter.
     * @return a boolean value.
     */
    public boolean isSubgraphLayouterEnabled()
    {
        return handleSubgraph;
    }

    /**
     * Sets all extra layout stage enabled flags to false, for only the
     * core layouter to be called.
     */
    public void enableOnlyCore()
    {
        // Only the flags change here; the stage instances stay, so re-enabling a flag brings back
        // the same configured stage.
        this.handleSubgraph = false;
        this.handleParallelEdges = false;
        this.handleLabels = false;
        this.handleSelfLoops = false;
        this.handleComponents = false;
        this.handleOrientation = false;
    }

    /**
     * Builds the pipeline anew on every doLayout, calcLayout and canLayout call. Each enabled
     * stage wraps whatever was built so far, so the first stage wrapped runs innermost and the
     * label stage, if enabled, runs outermost. The stage objects are shared across calls and get
     * their core layouter reassigned each time. A disabled stage keeps its last link but is not
     * reachable from the returned layouter.
     */
    private Layouter getUnbufferedLayoutPipeline()
    {
        // A fresh CoreLayouter is always the innermost element, so the abstract core methods run
        // last, inside every enabled stage.
        Layouter layouter = new CoreLayouter();
        // start with the innermost layouter: The CoreLayouter

        // handle SelfLoops next
        if (handleSelfLoops)
        {
        	// wrap the selfloopstage around the core layouter
            selfLoopLayouter.setCoreLayouter(layouter);
            layouter = selfLoopLayouter;
        }

        // handle parallel edges
        if (handleParallelEdges)
        {
            parallelEdgeLayouter.setCoreLayouter(layouter);
            layouter = parallelEdgeLayouter;
        }

        // handle the layout orientation
        if (handleOrientation)
        {
            // Orientation wraps the stages built so far, and the component stage wraps
            // orientation. Each component is therefore oriented before the components are arranged
            // next to each other.
            orientationLayouter.setCoreLayouter(layouter);
            layouter = orientationLayouter;
        }

        // place the components next to each other
        if (handleComponents)
        {
            componentLayouter.setCoreLayouter(layouter);
            layouter = componentLayouter;
        }

        // place the subgraph-layouted components
        if (handleSubgraph)
        {
            subgraphLayouter.setCoreLayouter(layouter);
            layouter = subgraphLayouter;
        }

        // label placement is performed last
        if (handleLabels)
        {
            labelingAlgorithm.setCoreLayouter(layouter);
            layouter = labelingAlgorithm;
        }

        // With every flag off, as after enableOnlyCore, this is the bare CoreLayouter.
        return layouter;
    }



    /**
     * Does the layout directly on the input graph, running it through all
     * enabled layout stages.
     * @param layoutGraph the LayoutGraph to be laid out.
     */
    @Override
    public void doLayout(final LayoutGraph layoutGraph)
    {
        // Works in place: stages and core layout write directly into layoutGraph.
        getUnbufferedLayoutPipeline().doLayout(layoutGraph);
    }

    /**
     * Does the layout by means of a {@link y.layout.BufferedLayouter}, writing
     * the result into <code>layout</code>.
     * This does not require that <code>graph</code> implement the
     * {@link y.layout.LayoutGraph} interface.
     * @param layout the GraphLayout of the graph.
     * @param graph the graph to layout.
     */
    public void doLayout(final GraphInterface graph, final GraphLayout layout)
    {
        new BufferedLayouter(getUnbufferedLayoutPipeline()).doLayout(graph,
                layout);
    }

    /**
     * Calculates the layout of <code>graph</code> and returns it as a
     * GraphLayout.
     * @param graph the layout graph.
     * @see #calcLayout(y.base.GraphInterface, y.layout.GraphLayout)
     * @return a GraphLayout object enclosing the layout info of <code>graph</code>.
     */
    public GraphLayout calcLayout(final LayoutGraph graph)
    {
        // A LayoutGraph serves both as the graph structure and as the layout to read and write.
        return calcLayout(graph, graph);
    }

    /**
     * Calculates the layout of <code>graph</code> by means of a
     * {@link y.layout.BufferedLayouter} and returns it as a GraphLayout.
     *
     * @param graph the graph.
     * @param layout the graph layout of the graph.
     * @return a GraphLayout object enclosing the layout info of <code>graph</code>.
     * @see #calcLayout(y.layout.LayoutGraph)
     * @see #canLayout(y.layout.LayoutGraph)
     */
    public GraphLayout calcLayout(final GraphInterface graph, final GraphLayout layout)
    {
        return new BufferedLayouter(getUnbufferedLayoutPipeline()).calcLayout(
                graph, layout);
    }

    /**
     * Returns true if this layouter can actually perform the layout operation
     * on the given graph. For some graph structures e.g. non-directed graphs
     * certain layout algorithms may not be able to produce a meaningful layout.
     *
     * @param graph the LayoutGraph to be laid out.
     * @return a boolean value.
     */
    @Override
    public boolean canLayout(final LayoutGraph graph)
    {
        // Asks the same pipeline doLayout would build, so the answer depends on the current flags.
        // Each stage decides whether to consult the layouter inside it.
        return getUnbufferedLayoutPipeline().canLayout(graph);
    }



    /**
     * This class calls the overridden core layout methods, so that the core
     * algorithm forms the innermost element of the layout pipeline.
     */
    class CoreLayouter implements Layouter
    {
        /**
         * Inner, non-static class: each instance forwards to the enclosing layouter's core
         * methods.
         */
        @Override
        public void doLayout(final LayoutGraph graph)
        {
            CanonicMultiStageLayouter.this.doLayoutCore(graph);
        }

        @Override
        public boolean canLayout(final LayoutGraph graph)
        {
            return CanonicMultiStageLayouter.this.canLayoutCore(graph);
        }
    }

}
