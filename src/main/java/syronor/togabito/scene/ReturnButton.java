/*
 * Button at (0, 0) with depth 100 that finishes its TitleScene when tapped, then runs the base tap
 * handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ReturnButton extends TexturedSprite {
    private TitleScene scene;

    ReturnButton(TitleScene parent, double x, double y, Texture texture, int depth) {
        super(0.0D, 0.0D, texture, 100);
        this.scene = parent;
    }

    @Override
    public final void onTap() {
        this.scene.finish();
        super.onTap();
    }
}
