/*
 * Sprite at the given position whose opacity is sin(0.08 × frame), passed unclamped, so it swings
 * from -1 to 1 about every 78.5 frames.
 */
package syronor.togabito.scene;

import android.util.FloatMath;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

final class WaveIcon extends Sprite
{
    WaveIcon(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(x, y, texture, 50);
    }

    @Override
    public final void onFrame()
    {
        // For example, at frame 10, sin(0.8) ≈ 0.717; from about frame 39 to 78 the value is
        // negative.
        setOpacity(FloatMath.sin(0.080000f * (float)frameCounter ));
        super.onFrame();
    }
}
