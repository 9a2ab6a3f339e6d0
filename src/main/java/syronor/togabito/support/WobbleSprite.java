package syronor.togabito.support;

import android.util.FloatMath;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

/**
 * Sprite whose opacity swings with the frame counter.
 */
final class WobbleSprite extends Sprite {

	WobbleSprite(MessageScene owner, double x, double y, Texture texture, int type) {
		super(x, y, texture, type);
	}

	@Override
	public final void onFrame() {
		// Sets the opacity to a value between -1 and 1. One full cycle is about 79 frames (2π /
		// 0.08).
		this.setOpacity(FloatMath.sin(this.frameCounter * 0.08f));
		super.onFrame();
	}
}
