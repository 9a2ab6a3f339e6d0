/*
 * Close button for the save/load scene. On release it returns to the previous scene only while
 * loadCountdown is zero or below, so a confirmed load cannot be abandoned.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class CloseButton extends TexturedSprite {
    private SaveLoadScene scene;

    CloseButton(SaveLoadScene s, double x, double y, Texture texture, int z) {
        super(10.0, 10.0, texture, 50);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        if (this.scene.loadCountdown <= 0) {
            this.scene.state.returnScene();
        }
    }
}
