/*
 * Toggle at (739, 113) with depth 20 on the options screen. Releasing it calls toggleAction, which
 * also vibrates for 300 ms when vibration turns on and redraws every toggle.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class VibrateButton extends TexturedSprite {
    private OptionsScene scene;

    VibrateButton(OptionsScene parent, double x, double y, Texture tex, int depth) {
        super(739.0D, 113.0D, tex, 20);
        this.scene = parent;
    }

    @Override
    public final void onRelease() {
        // Flips vibration before the base onRelease.
        this.scene.toggleAction(Action.Vibrate);
        super.onRelease();
    }
}
