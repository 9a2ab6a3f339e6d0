/*
 * Story entry in the list at x 0. A tap shows that story's detail and records the button as
 * focusedButton for StoryListScene.onSelectKey.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class StoryButton extends TexturedSprite {

	private StoryListScene owner;
	int storyIndex;

	StoryButton(StoryListScene storylistscene, double d, double d1,
			Texture texture, int i) {
		super(0.0D, d1, texture, 20);
		owner = storylistscene;
	}

	@Override
	public final void onTap() {
		owner.showStoryDetail(storyIndex);
		owner.focusedButton = this;
		super.onTap();
	}

}
