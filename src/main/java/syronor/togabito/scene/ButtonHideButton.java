/*
 * Options button fixed at (739, 323); on release it has the OptionsScene toggle Action.ButtonHide
 * and then runs the inherited release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ButtonHideButton extends TexturedSprite {
    private OptionsScene scene;

    ButtonHideButton(OptionsScene s, double x, double y, Texture texture,
            int z) {
        super(739.0, 323.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.toggleAction(Action.ButtonHide);
        super.onRelease();
    }
}
