/*
 * Background at (0, 0) whose opacity is |0.7 sin(0.02 × frameCounter)|, going from 0 to 0.7 and
 * back about every 157 frames.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

final class PulseSprite extends Sprite {

	@Override
	public final void onFrame() {
		setOpacity((float) Math.abs(Math.sin(0.02D * (double) frameCounter) * 0.7D));
		super.onFrame();
	};

	PulseSprite(StoryListScene storylistscene, double d, double d1, Texture texture,
			int i) {
		super(0.0D, 0.0D, texture, 0);
	}
}
