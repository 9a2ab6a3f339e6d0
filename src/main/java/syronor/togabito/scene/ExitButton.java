/*
 * Button at (10, 10) with depth 50 that, on release, asks the title menu to show its exit dialog
 * before the base release handling runs.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ExitButton extends TexturedSprite {
    private TitleMenuScene scene;

    ExitButton(TitleMenuScene parent, double x, double y, Texture texture, int depth) {
        super(10.0D, 10.0D, texture, 50);
        this.scene = parent;
    }

    @Override
    public final void onRelease() {
        this.scene.showExitDialog();
        super.onRelease();
    }
}
