package syronor.togabito.scene;

import java.util.ArrayList;

import syronor.togabito.Sprite;

/* TimedTask that drives shake effects for message text. */
final class ShakeEffect extends TimedTask {
	private ScriptScene owner;
	
	ShakeEffect(ScriptScene owner, int frames) {
		// frames is ignored; always 4 ticks.
		super(owner,4);
		this.owner = owner;
	}

	protected final void update() {
		for (Sprite s: (ArrayList<Sprite>) owner.messageWindow.getChars()) {
			// remaining runs 3, 2, 1, 0, giving 20, 0, 20, 0, so the last tick leaves drawOffsetX and
			// drawOffsetY at 0.
			s.drawOffsetX = (remaining % 2)*20;
			s.drawOffsetY = (remaining % 2)*20;
		}
		owner.textWindow.drawOffsetX = (remaining % 2)*20;
		owner.textWindow.drawOffsetY = (remaining % 2)*20;
		owner.promptWindow.drawOffsetX = (remaining % 2)*20;
		owner.promptWindow.drawOffsetY = (remaining % 2)*20;
	}
}
