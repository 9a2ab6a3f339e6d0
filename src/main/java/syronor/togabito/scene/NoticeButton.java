package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Button whose onRelease() calls refreshPurchases(), which shows the website prompt. The scene's
 * onMenuKey() also calls onRelease().
 */
final class NoticeButton extends TexturedSprite {

	private StoryListScene owner;

	NoticeButton(StoryListScene storylistscene, double d, double d1, Texture texture, int i) {
		super(460D, 20D, texture, 50);
		owner = storylistscene;
	}

	@Override
	public final void onRelease() {
		StoryListScene.refreshPurchases();
		super.onRelease();
	}
}
