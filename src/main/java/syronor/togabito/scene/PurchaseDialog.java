/*
 * Confirmation dialog for a story purchase. Confirming calls requestPurchase with the storyIndex
 * of the button that opened it.
 */
package syronor.togabito.scene;

import syronor.togabito.support.MessageScene;

final class PurchaseDialog extends MessageScene {

	@Override
	public final void onConfirm() {
		StoryListScene.requestPurchase(storyButton.storyIndex);
		super.onConfirm();
	};

	private PurchaseButton storyButton;

	PurchaseDialog(PurchaseButton purchasebutton, int i, String s) {
		super(100, s);
		storyButton = purchasebutton;
	}
}
