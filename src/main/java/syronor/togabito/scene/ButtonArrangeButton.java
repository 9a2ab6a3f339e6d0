/*
 * Options button fixed at (739, 393); on release it has the OptionsScene toggle
 * Action.ButtonArrange and then runs the inherited release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ButtonArrangeButton extends TexturedSprite {
    private OptionsScene scene;

    ButtonArrangeButton(OptionsScene s, double x, double y, Texture texture,
            int z) {
        super(739.0, 393.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.toggleAction(Action.ButtonArrange);
        super.onRelease();
    }
}
