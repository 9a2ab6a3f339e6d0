package syronor.togabito.scene;

/* Menu screen animation state */
enum MenuState {
	HIDE,
	/**
	 * OPENING and CLOSING last while animFrames counts down, then become SHOW and HIDE.
	 */
	OPENING,
	CLOSING,
	SHOW,
}
