package syronor.togabito.scene;

/* skip mode */
enum SkipMode {
	/**
	 * SKIP is reset to NORMAL by PanelTickTask on each tick.
	 */
	NORMAL,
	AUTO,
	SKIP,
}
