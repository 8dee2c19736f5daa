/*
 * Mirrors an OrthogonalLayouter's settings as six editable options. init reads the layouter's
 * current values into named options, and commit writes the edited values back through the matching
 * setters. commit reads the options by the same names that init adds, so a name changed in one
 * method must be changed in the other.
 */
package y.module;

import y.layout.orthogonal.OrthogonalLayouter;
import y.option.OptionHandler;

/**A custom OptionHandler for the OrthogonalLayoutModule.
 */
public class OrthogonalLayoutOptions extends OptionHandler {

	/**
	 * Each entry's position is the node model value it stands for: "Unchanged" is 0 and "Uniform"
	 * is 1.
	 */
	private final String[] nodeModelEnum = {
		"Unchanged", "Uniform"
	};

	/**Creates an empty <CODE>OrthogonalLayoutOptions</CODE> instance.
	*/
	public OrthogonalLayoutOptions() {
		super("Orthogonal Layouter");
	}

	/**Adds options for the <CODE>y.layout.orthogonal.OrthogonalLayouter</CODE>.
	*/
	public void init(OrthogonalLayouter layouter) {
		// The layouter's current node model selects which label of nodeModelEnum starts out
		// chosen.
		addEnum("Node Size", nodeModelEnum, layouter.getNodeModel());
		addInt("Grid", layouter.getGrid());
		addBool("Length Reduction", layouter.getUseLengthReduction());
		addBool("Crossing Postprocessing", layouter.getUseCrossingPostprocessing());
		addBool("Space Postprocessing", layouter.getUseSpacePostprocessing());
		addBool("Use Randomization", layouter.getUseRandomization());
	}

	/**Sets the parameters for the <CODE>y.layout.orthogonal.OrthogonalLayouter</CODE> as specified by the options.
	*/
	public void commit(OrthogonalLayouter layouter) {
		// Maps the chosen label back to its position, so picking "Uniform" passes 1 as the node
		// model.
		layouter.setNodeModel(OptionHandler.getIndex(nodeModelEnum, getString("Node Size")));
		layouter.setGrid(getInt("Grid"));
		layouter.setUseLengthReduction(getBool("Length Reduction"));
		layouter.setUseCrossingPostprocessing(getBool("Crossing Postprocessing"));
		layouter.setUseSpacePostprocessing(getBool("Space Postprocessing"));
		layouter.setUseRandomization(getBool("Use Randomization"));
	}
}
