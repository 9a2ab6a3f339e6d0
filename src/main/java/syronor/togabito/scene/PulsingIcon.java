/*
 * Full-screen sprite at (0, 0) whose opacity is |sin(0.02 × frame)| × 0.7, ranging from 0 to 0.7
 * and repeating about every 157 frames.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

final class PulsingIcon extends Sprite
{
    PulsingIcon(DeadListMenu screen, double x, double y, Texture texture, int i) {
        super(0., 0., texture, 0);
    }

    @Override
    public final void onFrame()
    {
        // For example, at frame 50, sin(1) ≈ 0.841, times 0.7 gives about 0.59.
        setOpacity((float) Math.abs(Math.sin(0.02 * frameCounter) * 0.7));
        super.onFrame();
    }
}
