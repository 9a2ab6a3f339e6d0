/*
 * MessageScene.detach queues this action to finish closing on a later frame: it removes the dim
 * layer, clears and removes the input navigator, and re-enables scenes.
 */
package syronor.togabito.support;

import syronor.togabito.SceneView;
import syronor.togabito.FrameAction;

final class ReturnAction extends FrameAction {
	private MessageScene owner;

	ReturnAction(MessageScene owner, SceneView engine, int delay) {
		super(engine, 0);
		this.owner = owner;
	}

	@Override
	public final void execute() {
		owner.fade.detach();
		owner.parent.getState().getInputState().clear();
		owner.parent.removeChild(owner.parent.getState().getInputState());
		owner.parent.getState().scenesEnabled = true;
	}

}
