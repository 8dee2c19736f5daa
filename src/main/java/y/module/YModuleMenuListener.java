package y.module;

/**
 * "callback" interface for the creation of menus.
 */
public interface YModuleMenuListener {
	/**
	 * This is called with the module that belongs to the chosen menu entry.
	 */
	void moduleSelected(YModule module);
}
