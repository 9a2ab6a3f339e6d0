package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Back button. It returns from the scene only once the owner's fadeTimer has run out.
 */
final class StoryListBackButton extends TexturedSprite {

	private StoryListScene owner;

	StoryListBackButton(StoryListScene storylistscene, double d, double d1, Texture texture,
			int i) {
		super(780D, 20D, texture, 50);
		owner = storylistscene;
	}

	@Override
	public final void onRelease() {
		// While fadeTimer is still positive, the press is dropped without calling super.onRelease().
		if (owner.fadeTimer <= 0) {
			owner.state.returnScene();
			super.onRelease();
		}
	}
}
