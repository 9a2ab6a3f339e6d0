package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Menu button that opens the options screen. */
final class MenuOptionsButton extends TexturedSprite {
	private MenuScreen menu;
	
	MenuOptionsButton(MenuScreen menu, double x, double y, Texture tex, int z) {
		// Only x is kept; y is fixed at 0 and z at 30.
		super(x,0,tex,30);
		this.menu = menu;
	}

	public final void onRelease() {
		// Each release switches to an OptionsScene with false.
		menu.state.changeScene(new OptionsScene(menu.context,menu.state,false));
		super.onRelease();
	}
}
