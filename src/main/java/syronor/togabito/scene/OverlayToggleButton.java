/*
 * Tap area with no texture for GalleryScene. The gallery sets its size, and each tap switches the
 * controls through toggleOverlay.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class OverlayToggleButton extends TexturedSprite {

	private GalleryScene gallery;

	OverlayToggleButton(GalleryScene galleryscene, double d, double d1, Texture texture,
			int i) {
		super(0.0D, 0.0D, null, 20);
		gallery = galleryscene;
	}

	@Override
	public final void onTap() {
		// super.onTap() is not called here.
		gallery.toggleOverlay();
	}
}
