/*
 * Keeps its owning MessageScene so that a tap calls onConfirm, whose default detaches the scene,
 * before the base TexturedSprite tap handling runs.
 */
package syronor.togabito.support;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Activating this button closes the owning MessageScene through owner.onConfirm().
 */
final class PrimaryButton extends TexturedSprite {
	private MessageScene owner;

	PrimaryButton(MessageScene owner, double x, double y, Texture texture, int type) {
		super(x, y, texture, type);
		this.owner = owner;
	}

	@Override
	public final void onTap() {
		owner.onConfirm();
		super.onTap();
	}

}
