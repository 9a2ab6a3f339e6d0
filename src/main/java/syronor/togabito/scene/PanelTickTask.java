/*
 * Frame action that a screen tap queues to step the script scene: it calls skipReveal and advances
 * the script only if that returns false, brings hidden UI back once waitFrames runs out, and
 * leaves skip mode.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;
import syronor.togabito.support.SaveData;

/* FrameAction used to step script processing from the main menu panel. */
final class PanelTickTask extends FrameAction {
	private ScreenTapPanel panel;
	
	PanelTickTask(ScreenTapPanel panel, SceneView engine, int z) {
		super(engine,0);
		this.panel = panel;
	}

	public final void execute() {
		if (panel.owner.autoActive) return;

		if (!panel.owner.messageWindow.skipReveal()) panel.owner.advanceScript();
		if (panel.owner.uiState == UiState.HIDE && panel.owner.waitFrames <= 0) {
			panel.owner.showUi();
			panel.owner.uiState = UiState.NORMAL;
		}
		if (panel.owner.autoMode == SkipMode.SKIP) panel.owner.autoMode = SkipMode.NORMAL;
		if (SaveData.buttonHide) panel.owner.startButtonHide();
	}
}
