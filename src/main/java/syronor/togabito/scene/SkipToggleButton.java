package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Button whose onRelease() switches the script scene between NORMAL and SKIP. Any mode other than
 * NORMAL returns to NORMAL.
 */
final class SkipToggleButton extends TexturedSprite {
    private ScriptScene scene;

    SkipToggleButton(ScriptScene s, double x, double y, Texture texture,
            int z) {
        super(820.0, 540.0, texture, 80);
        this.scene = s;
    }

    @Override
    public final void onRelease() {
        if (this.scene.autoMode == SkipMode.NORMAL) {
            this.scene.autoMode = SkipMode.SKIP;
        } else {
            this.scene.autoMode = SkipMode.NORMAL;
        }
        super.onRelease();
    }
}
