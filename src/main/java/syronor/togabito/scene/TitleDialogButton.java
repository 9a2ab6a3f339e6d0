package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Menu button that returns to the title screen after confirming. */
final class TitleDialogButton extends TexturedSprite {
	private MenuScreen menu;
	
	TitleDialogButton(MenuScreen menu, double x, double y, Texture tex, int z) {
		super(x,0,tex,30);
		this.menu = menu;
	}

	public final void onRelease() {
		// busy blocks a second dialog; TitleDialog.detach clears it, and toggleState and
		// CloseAnimator wait on it.
		if (!menu.busy) {
			menu.busy = true;
			TitleDialog msg = new TitleDialog(menu,160,"タイトルに戻りますか？");
			((ScriptScene) menu.owner.get()).addChild(msg);
			menu.hideMenu();
		}
		super.onRelease();
	}
}
