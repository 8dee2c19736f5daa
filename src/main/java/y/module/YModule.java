package y.module;

import y.option.OptionHandler;
import y.util.Timer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.View;

/**
 * A <CODE>YModule</CODE> is a piece of code, that has access to a 
 * <CODE>Graph2D</CODE> and is able to read and modify it 
 * for any reasons. The usage of modules allows implementing visual 
 * graph algorithms in a very easy manner.
 * <BR>
 * A <CODE>YModule</CODE> could be independent from user-interaction or it could be an
 * interactive <CODE>YModule</CODE> the user is able to wait for.
 * <BR><BR>
 * The internal work-flow is split into three parts:
 * <BR><BR>
 * In the first part, the <CODE>YModule</CODE> asks for input, which is stored 
 * into an <CODE>OptionHandler</CODE>.
 * <BR>
 * In the second part, the <CODE>YModule</CODE> does what it is intended to do. 
 * <BR>
 * In the third part, the <CODE>YModule</CODE> terminates its work-flow and 
 * possibly cleans up used resources.
 * <BR><BR>
 * The method <CODE>YModule.init()</CODE> is supposed to provide that what was designed
 *  as the first part, the method <CODE>YModule.mainrun()</CODE> is supposed to do what
 * was desgined in the second part and <CODE>YModule.dispose()</CODE> is supposed 
 * to do stuff designed to be done in the third part.
 * <BR><BR>
 * By calling <CODE>startAsThread</CODE>, <CODE>YModule</CODE>s can be run within a dedicated thread.
 */

public abstract class YModule { 

	/** <CODE>SUCCESS</CODE> denotes exit status after successful run. */
	public final static short SUCCESS = 0;
	/** <CODE>FAILED</CODE> denotes exit status after failed run. */ 
	public final static short FAILED = 1;
	/** <CODE>PRECONDITION_VIOLATED</CODE> denotes exit status after violated precondition. */
	public final static short PRECONDITION_VIOLATED = 2;

	/**
	 * This is reset to SUCCESS at every start. Only mainrun, through setExitStatus, can report
	 * anything else.
	 */
	private short    exitStatus;
	private String   moduleName;
	private String   authorName;
	private String   description;  

	/**
	 * There is one timer per module instance, and it is shared by all of its runs.
	 */
	private Timer timer = new Timer();

	private Graph2D currentGraph;

	private OptionHandler optionHandler;


	/**
	* Constructs a new module using a set of attributs.
	* @param moduleName the name of the module
	* @param authorName the name of the author of the module
	* @param description a description of the module
	*/
	public YModule( String moduleName,
				    String authorName,
				    String description
				    ) {

		this.moduleName       = moduleName; 
		this.authorName       = authorName;
		this.description      = description;
	}


	/** 
	* Gets the name of the module.
	* @return the name of the module
	*/
	public String getModuleName() { 
		return moduleName;
	}


	/** Sets the name of the module.
	* @param moduleName the name of the module
	*/
	public void setModuleName(String moduleName) { 
		this.moduleName = moduleName;
	}


	/** 
	* Gets the name of the author of the module.
	* @return the name of the author of the module
	*/
	public String getAuthor() { 
		return authorName;
	}

	
	/**
	* Gets a description of the module.
	* @return a description
	*/
	public String getDescription() { 
		return description;
	}

	/**
	 * Gets the timer for the module.
	 * @return the timer
	 */
	protected Timer getTimer() {
		return timer;
	}


	/** 
	* Sets the current graph.
	* @param currentGraph a graph to which this module applies
	*/
	public void setGraph2D(Graph2D currentGraph) {
		this.currentGraph = currentGraph;
	}

	/**
	 * Gets the current graph.
	 * @return the current graph
	 * @see #setGraph2D(Graph2D)
	 * @see #getView()
	 */
	protected Graph2D getGraph2D() {
		return currentGraph;
	}

	/** 
	* Returns the view, the module applies to.
	* @return the view, the module applies to
	* @see Graph2D#getCurrentView()
	*/
	protected View getView() {
		// This requires a graph set by start or setGraph2D first.
		return getGraph2D().getCurrentView();
	}

	/** 
	* Returns the <CODE>Graph2DView</CODE>, the module applies to.
	* @return the view, the module applies to
	* @see Graph2D#getCurrentView()
	*/
	protected Graph2DView getGraph2DView() {

		// This returns null rather than throwing when the current view is not a Graph2DView, so
		// callers must check the result.
		View view = getGraph2D().getCurrentView();

		if (view != null && view instanceof Graph2DView)
			return (Graph2DView) view;
		else
			return null;
	}

	/** 
	* Shortcut for fitting the underlying graph to the view, in case this
	* module applies to a <CODE>Graph2DView</CODE>.
	* @see Graph2DView#fitContent
	*/
	protected void fitGraph2DView() {
		// This does nothing unless the current view is a Graph2DView.
		View view = getGraph2D().getCurrentView();

		if (view != null && view instanceof Graph2DView)
			((Graph2DView)view).fitContent();
	}


	/** Creates a new option handler.
	 * The created option handler is not yet related to the module.
	 * @see #getOptionHandler
	 */
	protected OptionHandler createOptionHandler() {
		// With this default, getOptionHandler returns null unless a handler is set explicitly.
		return null;
	}

	/**
	 * Sets an option handler which provides input to this module.
	 * @param optionHandler handler that is used to set the parameters for this module
	 */
	public void setOptionHandler(OptionHandler optionHandler) {
		this.optionHandler = optionHandler;
	}

	/** Gets the option handler which provides input to this module.
	 * @see #setOptionHandler
 	 */
	public OptionHandler getOptionHandler() {
		// The handler is created lazily. A null result leaves the field unset, so the next call
		// asks createOptionHandler again. A handler given through setOptionHandler is never
		// replaced.
		if (optionHandler == null)
			optionHandler = createOptionHandler();
		return optionHandler;
	}

	/** Runs this module */
	public void start(Graph2D graph) {
		start(graph, false);
	}

	/** Runs this module within a dedicated thread.
	 * If the module is running in a separate thread
	 * it has to be terminated by appropriate calls
 	 * to event handling methods in the underlying graph instance
	 * {@link Graph2D#firePreEvent} and {@link Graph2D#firePostEvent}.
	 */
	public void startAsThread(Graph2D graph) {
		start(graph, true);
	}

	/**
	 * The graph is set and the status reset before either path, so getters and getExitStatus refer
	 * to this run.
	 */
	private void start(Graph2D graph, boolean doThreaded) {
		this.setGraph2D(graph);

		exitStatus = SUCCESS;

		if (doThreaded) {
			// The threaded path fires no pre or post event and makes no realizer backup; the
			// caller has to bracket the run. start returns at once, so getExitStatus read right
			// afterwards may still show SUCCESS.
			Thread thread = new Thread(new ModuleRunnable());
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else {
			// Pre and post events enclose both the backup and the run, so listeners see them as
			// one change.
			getGraph2D().firePreEvent();

			// make a roll-back point ..
			getGraph2D().backupRealizers();

			// If run throws, firePostEvent is not reached.
			this.run();

			getGraph2D().firePostEvent();
		}
	}


	/**
	 * A module is never abortable.
	 */
	public boolean isAbortable() {
		return false;
	}

	/**
	* Gets the exit status of the module. Use this to determine
	* wether the module terminated successfully or not.
	*/
	public short getExitStatus() {
		return exitStatus;
	}


	/**
	 * Sets the exit status for this module.
	 * @param exitStatus the new exit status
	 */
	protected void setExitStatus(short exitStatus) {
		this.exitStatus = exitStatus;
	}


	/**
	 * Initializes this module.
	 * Prepare all objects of this module for the computation.
	 * The default behavior is to do nothing.
	 */
	protected void init() {}


	/**
	 * Does the real computations.
	 */
	protected abstract void mainrun();


	/**
	* Free all used resources.
	* The default behavior is to do nothing.
	*/
	protected void dispose() {};


	/**
	* Runs successively the involved steps.
	* In the case it should not be executed in its own Thread,
	* this method should be called within
	* {@link Graph2D#firePreEvent firePreEvent} and
	* {@link Graph2D#firePostEvent firePostEvent}
	*/
	protected void run() {
		// The order is fixed: init, mainrun, dispose. dispose is skipped if an earlier step
		// throws.
		init();
		mainrun();
		dispose();
	}


	/**
	 * The dedicated thread that runs this module.
	 */
	class ModuleRunnable implements Runnable {
		/**
		 * This repeats the steps of run instead of calling it, so an override of run is ignored on
		 * the threaded path.
		 */
		public void run() {
			YModule.this.init();
			YModule.this.mainrun();
			YModule.this.dispose();
		}
	}
}
