package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.Sprite;
import syronor.togabito.TexturedSprite;

import java.util.Objects;

//選択肢用ボタン

final class ChoiceButton extends TexturedSprite {
	final HelpScreen screen; //親Stage
	private final String choice;

	ChoiceButton(HelpScreen hs, Sprite test, String _choice) {
		super(test);
		screen = hs;
		choice = _choice;
	}
	
	public void onRelease(){
		// Fails fast if renderer is null, before anything is queued. showEntry runs later, when the
		// renderer executes the action, not during this touch.
		FrameAction tsa = new ChoiceSelectAction(this, Objects.requireNonNull(screen.state), 0, this.choice);
		//一旦終了してから次へ
		screen.state.addFrameAction(tsa);
		super.onRelease();
	}
}
