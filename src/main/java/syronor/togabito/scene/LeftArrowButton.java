/*
 * Gallery arrow fixed at (10, 550) that steps to the previous image on release. Its opacity pulses
 * as 0.6 + 0.4 sin(0.1 × frameCounter), between 0.2 and 1.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class LeftArrowButton extends TexturedSprite {

	private GalleryScene gallery;

	LeftArrowButton(GalleryScene galleryscene, double d, double d1, Texture texture,
			int i) {
		super(10D, 550D, texture, 30);
		gallery = galleryscene;
	}

	@Override
	public final void onRelease() {
		gallery.showPrevious();
		super.onRelease();
	}

	@Override
	public final void onFrame() {
		setOpacity((float) Math.abs(Math.sin(0.1D * (double) frameCounter) * 0.4D + 0.6D));
		super.onFrame();
	}
}
