/*
 * Button built at the origin with no texture and depth 0. On release it asks its TextPanel to
 * close the panel, then runs the base release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ClosePanelButton extends TexturedSprite {
    private TextPanel scene;

    ClosePanelButton(TextPanel parent, double x, double y, Texture texture, int depth) {
        super(0.0D, 0.0D, (Texture)null, 0);
        this.scene = parent;
    }

    @Override
    public final void onRelease() {
        this.scene.closePanel();
        super.onRelease();
    }
}
