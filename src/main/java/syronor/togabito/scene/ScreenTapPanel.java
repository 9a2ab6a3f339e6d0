package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Sprite whose onRelease() schedules a PanelTickTask. */
final class ScreenTapPanel extends TexturedSprite{
	final ScriptScene owner;
	
	ScreenTapPanel(ScriptScene owner, double x, double y, Texture tex, int z) {
		// Position and z arguments are ignored; always at 0,0 with z 70.
		super(0,0,tex,70);
		this.owner = owner;
	}

	/* queue a frame action that steps the script */
	public final void onRelease() {
		// Every release queues a fresh PanelTickTask.
		owner.state.addFrameAction(new PanelTickTask(this, owner.state, 0));
		super.onRelease();
	}
}
