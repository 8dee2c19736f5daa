package y.module;

import y.layout.labeling.AbstractLabelingAlgorithm;
import y.layout.labeling.SALabeling;

/**An YModule which runs SALabeling.
 * @see SALabeling
 */

public class SimulatedAnnealingLabelingModule extends LabelingModule {

	/**
	 * The same instance is returned on every call, so its settings persist across runs.
	 */
	private SALabeling annealer;

	/**creates an SALabelingModule with the specified information.
	*/
	public SimulatedAnnealingLabelingModule() {
		super("Simulated Annealing Labeling","Jane Doe","Labeling with simulated annealing");
		annealer = new SALabeling();
	}

	protected AbstractLabelingAlgorithm getLabelingAlgorithm() {
		return annealer;
	}
}
