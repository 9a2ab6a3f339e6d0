/*
 * Options button fixed at (739, 463); on release it has the OptionsScene toggle Action.Secret and
 * then runs the inherited release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SecretCategoryButton extends TexturedSprite {
    private OptionsScene scene;

    SecretCategoryButton(OptionsScene s, double x, double y, Texture texture,
            int z) {
        super(739.0, 463.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.toggleAction(Action.Secret);
        super.onRelease();
    }
}
