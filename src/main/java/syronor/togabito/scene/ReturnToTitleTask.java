package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

/* FrameAction used to switch back to the title screen. */
final class ReturnToTitleTask extends FrameAction {
	private TitleDialog screen;
	
	ReturnToTitleTask(TitleDialog screen, SceneView engine, int z) {
		super(engine,0);
		this.screen = screen;
	}

	public final void execute() {
		// Runs from the frame action queue rather than inside TitleDialog.onConfirm.
		screen.menu.state.changeScene(new TitleMenuScene(screen.menu.context,screen.menu.state));
	}
}
