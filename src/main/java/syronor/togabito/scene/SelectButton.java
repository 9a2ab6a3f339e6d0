/*
 * Tap area at the given position with depth 60. A tap runs the title menu's action at
 * selectedIndex, which must lie within itemActions or the array lookup throws.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SelectButton extends TexturedSprite {
    private TitleMenuScene scene;

    SelectButton(TitleMenuScene parent, double x, double y, Texture texture, int depth) {
        super(x, y, (Texture)null, 60);
        this.scene = parent;
    }

    @Override
    public final void onTap() {
        this.scene.runAction(this.scene.itemActions[this.scene.selectedIndex]);
        super.onTap();
    }
}
