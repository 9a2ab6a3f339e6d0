package syronor.togabito.scene;

/* User interface state */
enum UiState {
	NORMAL,
	MENU,
	BACKLOG,
	/**
	 * HIDE returns to NORMAL in PanelTickTask once waitFrames runs out.
	 */
	HIDE,
}
