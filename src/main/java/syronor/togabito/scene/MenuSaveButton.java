package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/* Menu button that opens a SaveLoadScene with its flag set. */
final class MenuSaveButton extends TexturedSprite {
	private MenuScreen menu;
	
	MenuSaveButton(MenuScreen menu, double x, double y, Texture tex, int z) {
		// Only x is kept; y is fixed at 0 and z at 30.
		super(x,0,tex,30);
		this.menu = menu;
	}

	public final void onRelease() {
		// Each release switches to a SaveLoadScene with true and the owning scene.
		menu.state.changeScene(new SaveLoadScene(menu.context,menu.state,true,(ScriptScene) menu.owner.get()));
		super.onRelease();
	}
}
