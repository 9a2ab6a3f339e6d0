/*
 * Frame action queued by GalleryScene.update when a slide ends. execute resets the three slots,
 * clears their dx and reloads their textures for the new slideIndex.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class GalleryTransition extends FrameAction {

	private GalleryScene gallery;

	GalleryTransition(GalleryScene galleryscene, SceneView scenerenderer, int i) {
		super(scenerenderer, 0);
		gallery = galleryscene;
	}

	@Override
	public final void execute() {
		gallery.centerSlot.reset();
		gallery.centerSlot.dx = 0.0D;
		gallery.rightSlot.reset();
		gallery.rightSlot.dx = 0.0D;
		gallery.leftSlot.reset();
		gallery.leftSlot.dx = 0.0D;
		gallery.loadImages();
	}
}
