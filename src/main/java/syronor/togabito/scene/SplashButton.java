/*
 * Splash image at the origin with depth 60. A tap hides the title menu's overlays and then resets
 * the menu before the base tap handling runs.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SplashButton extends TexturedSprite {
    private SplashSetup owner;

    SplashButton(SplashSetup parent, double x, double y, Texture texture, int depth) {
        super(0.0D, 0.0D, texture, 60);
        this.owner = parent;
    }

    @Override
    public final void onTap() {
        this.owner.scene.hideOverlays();
        this.owner.scene.resetMenu();
        super.onTap();
    }
}
