/*
 * Options button fixed at (739, 183); on release it has the OptionsScene toggle Action.Horror and
 * then runs the inherited release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class HorrorCategoryButton extends TexturedSprite {
    private OptionsScene scene;

    HorrorCategoryButton(OptionsScene s, double x, double y, Texture texture,
            int z) {
        super(739.0, 183.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.toggleAction(Action.Horror);
        super.onRelease();
    }
}
