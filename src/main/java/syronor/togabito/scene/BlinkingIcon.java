/*
 * Sprite fixed at (254, 368), ignoring its x and y arguments, that flips visibility every 30
 * frames, so it shows for 30 frames and hides for 30.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

final class BlinkingIcon extends Sprite
{
    BlinkingIcon(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(254., 368., texture, 10);
    }

    @Override
    public final void onFrame()
    {
        if(frameCounter % 30==0) {
            visible=!visible;
        }
        super.onFrame();
    }
}
