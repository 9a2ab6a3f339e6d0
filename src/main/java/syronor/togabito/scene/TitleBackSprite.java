package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

/**
 * Sprite at the origin whose opacity pulses between 0 and 0.7 each frame, following the absolute
 * sine of 0.02 times frameCounter.
 */
final class TitleBackSprite extends Sprite {
    TitleBackSprite(SaveLoadScene s, double x, double y, Texture texture, int z) {
        super(0.0, 0.0, texture, 0);
    }

    @Override
    public final void onFrame() {
        setOpacity((float) Math.abs((0.7 * Math.sin(0.02 * frameCounter))));
        super.onFrame();
    }
}
