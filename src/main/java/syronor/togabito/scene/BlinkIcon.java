/*
 * Blinking icon drawn at a fixed (900, 580). Each frame its opacity is set to sin(0.08 ×
 * frameCounter), so one cycle takes about 79 frames.
 */
package syronor.togabito.scene;

import android.util.FloatMath;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

final class BlinkIcon extends Sprite {

	@Override
	public final void onFrame() {
		setOpacity(FloatMath.sin(0.08F * (float) frameCounter));
		super.onFrame();
	}

	BlinkIcon(GalleryScene galleryscene, double d, double d1, Texture texture, int i) {
		super(900D, 580D, texture, 30);
	}
}
