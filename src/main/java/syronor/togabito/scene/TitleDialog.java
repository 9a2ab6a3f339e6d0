/*
 * Return-to-title confirmation: confirming stops the owner's script, detaches its UI sprites and
 * queues a ReturnToTitleTask instead of switching scenes at once.
 */
package syronor.togabito.scene;

import java.util.ArrayList;

import syronor.togabito.Sprite;
import syronor.togabito.support.MessageScene;

/* Confirmation message displayed before returning to the title. */
final class TitleDialog extends MessageScene {
	final MenuScreen menu;
	
	TitleDialog(MenuScreen menu, int z, String msg) {
		super(160,msg);
		this.menu = menu;
	}

	public final void onConfirm() {
		super.onConfirm();
		((ScriptScene) menu.owner.get()).messageWindow.skipReveal();
		((ScriptScene) menu.owner.get()).scriptRunning = false;
		for (Sprite s: (ArrayList<Sprite>) ((ScriptScene) menu.owner.get()).uiSprites) {
			s.detach();
		}
		menu.state.addFrameAction(new ReturnToTitleTask(this, menu.state, 0));
	}

	public final void detach() {
		// Any detach, confirmed or not, clears busy, so the menu can toggle and open a new dialog.
		menu.busy = false;
		super.detach();
	}
}
