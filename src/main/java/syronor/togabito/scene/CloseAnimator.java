/*
 * Invisible sprite the menu uses as a large tap area; releasing it starts the menu's closing
 * slide.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Button that triggers closing animation and hides the menu. */
final class CloseAnimator extends TexturedSprite {
	private MenuScreen menu;
		
	CloseAnimator(MenuScreen menu, double x, double y, Texture tex, int z) {
		super(0,-640,null,100);
		this.menu = menu;
	}

	public final void onRelease() {
		// Only a fully shown menu that is not busy closes; the 9 frames match toggleState.
		if (menu.menuState == MenuState.SHOW && !menu.busy) {
			menu.menuState = MenuState.CLOSING;
			menu.animFrames = 9;
		}
		super.onRelease();
	}
}
