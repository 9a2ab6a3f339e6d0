/*
 * A frame action queued by ChoiceButton. When executed, it asks that button's help screen to show
 * the entry named by the stored choice string.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class ChoiceSelectAction extends FrameAction{

	private ChoiceButton button;
	private final String choice;

	ChoiceSelectAction(ChoiceButton b, SceneView r, int i1, String choice) {
		super(r, 0);
		this.button = b;
		this.choice = choice;
	}

	@Override
	public void execute() {
		button.screen.showEntry(choice);
	}
}
