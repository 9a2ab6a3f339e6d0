package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * Options button fixed at (739, 253); on release it has the OptionsScene toggle Action.Movie and
 * then runs the inherited release handling.
 */
final class MovieCategoryButton extends TexturedSprite {
    private OptionsScene scene;

    MovieCategoryButton(OptionsScene s, double x, double y, Texture texture,
            int z) {
        super(739.0, 253.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.toggleAction(Action.Movie);
        super.onRelease();
    }
}
