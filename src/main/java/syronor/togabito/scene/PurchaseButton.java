/*
 * When isStoryRead is true, a tap sets the owner's sceneId to the story's unlock key, clears
 * sceneLabel and starts the transition. Otherwise it adds a PurchaseDialog showing the story title
 * plus a fixed suffix.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class PurchaseButton extends TexturedSprite {

	@Override
	public final void onTap() {
		if (StoryListScene.isStoryRead(storyIndex)) {
			owner.sceneId = StoryListScene.unlockKeys[storyIndex];
			owner.sceneLabel = "";
			owner.startTransition();
		} else {
			PurchaseDialog purchasedialog = new PurchaseDialog(this, 100,
					(new StringBuilder(String
							.valueOf(StoryListScene.storyTitles[storyIndex])))
					.append("@n\u306E\u8CFC\u5165\u30DA\u30FC\u30B8\u306B\u98DB\u3073\u307E\u3059")
					.toString());
			PurchaseDialog dialog = purchasedialog;
			owner.addChild(dialog);
		}
		super.onTap();
	};

	final StoryListScene owner;
	/**
	 * Set by showStoryDetail after construction; it stays 0 until then.
	 */
	int storyIndex;

	PurchaseButton(StoryListScene storylistscene, double d, double d1, Texture texture,
			int i) {
		super(520D, 520D, texture, 40);
		owner = storylistscene;
	}
}
