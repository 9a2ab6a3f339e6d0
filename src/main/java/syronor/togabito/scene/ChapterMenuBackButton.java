/*
 * Back button fixed at (10, 10) that, on release, returns to the previous scene, but only while
 * the chapter menu's fade is idle, the same check ChapterMenu.onBackKey uses.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ChapterMenuBackButton extends TexturedSprite
{
    private ChapterMenu screen;

    ChapterMenuBackButton(ChapterMenu screen, double x, double y, Texture texture, int i) {
        super(10., 10., texture, 50);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        if(this.screen.fadeTimer <= 0) {
            this.screen.state.returnScene();
            super.onRelease();
        }
    }
}
