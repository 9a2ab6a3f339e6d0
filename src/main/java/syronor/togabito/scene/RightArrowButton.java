/*
 * Gallery arrow fixed at (870, 550) that steps to the next image on release. Its opacity pulses
 * between 0.2 and 1, about every 63 frames.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class RightArrowButton extends TexturedSprite {

	private GalleryScene gallery;

	RightArrowButton(GalleryScene galleryscene, double d, double d1, Texture texture,
			int i) {
		super(870D, 550D, texture, 30);
		gallery = galleryscene;
	}

	@Override
	public final void onRelease() {
		gallery.showNext();
		super.onRelease();
	}

	@Override
	public final void onFrame() {
		setOpacity((float) Math.abs(Math.sin(0.1D * (double) frameCounter) * 0.4D + 0.6D));
		super.onFrame();
	}
}
