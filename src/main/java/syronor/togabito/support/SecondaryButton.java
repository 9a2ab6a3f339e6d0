/*
 * A tap detaches the owning MessageScene directly, without going through onConfirm, and then runs
 * the base tap handling.
 */
package syronor.togabito.support;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SecondaryButton extends TexturedSprite {
	private MessageScene owner;

	SecondaryButton(MessageScene owner, double x, double y, Texture texture, int type) {
		super(x, y, texture, type);
		this.owner = owner;
	}

	@Override
	public final void onTap() {
		owner.detach();
		super.onTap();
	}
}
