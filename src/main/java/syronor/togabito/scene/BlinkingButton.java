/*
 * Blinking sprite for the splash overlay, fixed at (910, 590) with depth 101. It sets its angle to
 * 90 when attached and toggles its own visibility every frame.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;

final class BlinkingButton extends Sprite {
    BlinkingButton(SplashSetup parent, double x, double y, Texture texture, int depth) {
        super(910.0D, 590.0D, texture, 101);
    }

    @Override
    public final void onAttach(Stage stage) {
        this.angle = 90;
        super.onAttach(stage);
    }

    @Override
    public final void onFrame() {
        // With a 50-frame cycle, frames 0 to 24 show it and 25 to 49 hide it; frame 60 gives 10,
        // so it is visible.
        if (this.frameCounter % 50 < 25) {
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }

        super.onFrame();
    }
}
