package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Invisible panel that resets the log, skip and auto buttons and then removes itself. */
final class ResetPanel extends TexturedSprite {
	private ScriptScene owner;
	
	ResetPanel(ScriptScene owner, double x, double y, Texture tex, int z) {
		// x, texture and z are ignored; only y is kept, z fixed at 100.
		super(0,y,null,100);
		this.owner = owner;
	}

	public final void onRelease() {
		owner.menuButton.dy = 0;
		owner.menuButton.reset();
		owner.skipButton.dy = 0;
		owner.skipButton.reset();
		owner.autoButton.dy = 0;
		owner.autoButton.reset();
		owner.idleFrames = 0;
		// Detaches on its first release, so the resets run once.
		detach();
		super.onRelease();
	}
}
