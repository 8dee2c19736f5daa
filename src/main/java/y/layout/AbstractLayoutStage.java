package y.layout;

/**
 * Implements a classic Decorator pattern for Layout stages, which holds a
 * reference to the core layouter.
 *
 */
public abstract class AbstractLayoutStage implements LayoutStage
{

    private Layouter coreLayouter;

    /**
     * Sets the inner core layouter the layout stage calls.
     * @param coreLayouter a Layouter instance.
     */
    public void setCoreLayouter(final Layouter coreLayouter)
    {
        this.coreLayouter = coreLayouter;
    }

	/**
	 * Returns the inner core layouter the layout stage calls.
	 * @return a Layouter instance.
	 */
    public Layouter getCoreLayouter()
    {
        return coreLayouter;
    }

	/**
	 * Do layout by calling the core layouter.
	 * @param graph the input Graph to be laid out.
	 */
    protected void doLayoutCore(final LayoutGraph graph)
    {
        // With no core layouter set, the stage's own core step does nothing and the graph is left
        // unchanged by it.
        if (coreLayouter != null)
        {
            coreLayouter.doLayout(graph);
        }
    }

	/**
	 * Returns a value indicating whether <code>graph</code> can be laid out by
	 * calling the inner core layouter.
	 * @param graph the input graph to be laid out.
	 * @return a value indicating whether <code>graph</code> can be laid out.
	 */
    protected boolean canLayoutCore(final LayoutGraph graph)
    {
        if (coreLayouter != null)
        {
            return coreLayouter.canLayout(graph);
        }
        else
        {
            // With no core layouter this reports true, which matches doLayoutCore doing nothing in
            // that case.
            return true;
        }
    }

	/**
	 * Performs the laying out.
	 */
	@Override
    abstract public void doLayout(final LayoutGraph graph);

	/**
	 * Returns true if this layouter can actually perform the layout operation
	 * on the given graph. For some graph structures (e.g. non-directed,
	 * non-solid) certain layout algorithms may not be able to produce a
	 * meaningful layout.
	 *
	 * @param graph the input graph that shall be laid out.
	 */
	@Override
    abstract public boolean canLayout(final LayoutGraph graph);
}
