/*
 * Base class whose two hooks, onAttach with a Stage and onFrame, do nothing unless overridden.
 */
package syronor.togabito;

public abstract class ActionHandler {

	public void onAttach(Stage stage) {
	}

	public void onFrame() {
	}
}
