package y.module;

import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;

/**
 * this module tries to find parallel edges and arrange them
 * so that they don't lie upon another
 */

public class ParallelEdgeLayoutModule extends LayoutModule {
	public ParallelEdgeLayoutModule() {
		super("Parallel Edges","John Roe","layout parallel edges");
		
	}
	
	public void mainrun() {
		// The core does nothing and accepts any graph, so only the parallel edge stage can move
		// anything.
		CanonicMultiStageLayouter msl = new CanonicMultiStageLayouter() {
			protected void doLayoutCore(LayoutGraph graph) {
				;
			}
			
			protected boolean canLayoutCore(LayoutGraph graph) {
				return true;
			}
		};
		
		msl.enableOnlyCore();
		// This is set after enableOnlyCore so that this stage stays on.
		msl.setParallelEdgeLayouterEnabled(true);
		launchLayouter(msl, false);
	}
}
