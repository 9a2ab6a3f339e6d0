package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Closes the gallery on press without calling super.onRelease().
 */
final class GalleryCloseButton extends TexturedSprite {

	private GalleryScene gallery;

	/**
	 * Always placed at (20, 20) with 100; the d, d1 and i arguments are ignored.
	 */
	GalleryCloseButton(GalleryScene galleryscene, double d, double d1, Texture texture,
			int i) {
		super(20D, 20D, texture, 100);
		gallery = galleryscene;
	}

	@Override
	public final void onRelease() {
		// Release leaves the gallery by returning to the scene before it.
		gallery.state.returnScene();
	}
}
