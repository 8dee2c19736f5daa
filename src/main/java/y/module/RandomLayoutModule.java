package y.module;

import y.layout.random.RandomLayouter;

/**
 * This class is a module for the yfiles demo that uses the
 * <code>y.layout.random.RandomLayouter</code>
 *
 * @see y.layout.random.RandomLayouter
 */
public class RandomLayoutModule extends LayoutModule {

	private RandomLayouter random;

 	/**
  	 * Instantiates a new RandomLayoutModule
  	 */
	public RandomLayoutModule() {
		super(
			"Random",
			"John Roe",
			"Produces a random node layout"
		);
		random = new RandomLayouter();
	}

	/**
	 * Each run places nodes within the currently visible area. Without a Graph2DView, the previous
	 * bounds are kept.
	 */
	public void init() {
		if (getGraph2DView() != null) {
			random.setLayoutBounds(getGraph2DView().getVisibleRect());
		}
	}

	public void dispose() {
	}

	public void mainrun() {
		launchLayouter(random);
	}
}
