package y.module;

import y.layout.orthogonal.OrthogonalLayouter;
import y.option.OptionHandler;

/**A custom YModule for the orthogonal layout demo.
 */
public class OrthogonalLayoutModule extends LayoutModule {

	/**
	 * One layouter lives as long as the module, so committed settings carry over from one run to
	 * the next.
	 */
	private OrthogonalLayouter layouter;

	/**Creates a new OrthogonalLayoutModule with the specified Module Information.
	*/
	public OrthogonalLayoutModule() {
		super("Orthogonal","Jane Doe","Orthogonal Layouter");
		layouter = new OrthogonalLayouter();
	}

	public OptionHandler createOptionHandler() {
		// The options start from the layouter's current values, not from fixed defaults.
		OrthogonalLayoutOptions options = new OrthogonalLayoutOptions();
		options.init(layouter);
		return options;
	}

	public void mainrun() {
		((OrthogonalLayoutOptions) getOptionHandler()).commit(layouter);
		launchLayouter(layouter, true);
	}
}
