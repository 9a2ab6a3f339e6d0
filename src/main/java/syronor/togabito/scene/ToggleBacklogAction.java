/*
 * A frame action that opens the backlog, but only while uiState is NORMAL. It loads the recorded
 * lines and their colours into the backlog panel, finishes the current message reveal, hides the
 * UI and sets uiState to BACKLOG. Running it again does nothing until the state returns to NORMAL.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

/** バックログを表示する */
final class ToggleBacklogAction extends FrameAction {
	private ScriptScene scene;

	public ToggleBacklogAction(ScriptScene scene, SceneView r, int i1) {
		super(r, 0);
		this.scene = scene;
	}
	
	@Override
	public void execute() {
		if(scene.uiState == UiState.NORMAL){
			// backlogEntries must hold only Strings and backlogColors only Integers, or toArray
			// throws ArrayStoreException.
			scene.backlogPanel.loadLines((String[]) scene.backlogEntries.toArray(new String[0]), (Integer[]) scene.backlogColors.toArray(new Integer[0]), scene);
			scene.backlogPanel.onDrag(0, 0, 0, 0, 0, 0, 0, 0);
			scene.messageWindow.skipReveal();

			scene.hideUi();
			scene.uiState = UiState.BACKLOG;
		}
	}
}
