package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Menu button that opens a HelpScreen with its flag set. */
final class MenuHelpButton extends TexturedSprite {
	private MenuScreen menu;
	
	MenuHelpButton(MenuScreen menu, double x, double y, Texture tex, int z) {
		// Only x is kept; y is fixed at 0 and z at 30.
		super(x,0,tex,30);
		this.menu = menu;
	}

	public final void onRelease() {
		// Each release switches to a HelpScreen with true.
		menu.state.changeScene(new HelpScreen(menu.context,menu.state,true));
		super.onRelease();
	}
}
