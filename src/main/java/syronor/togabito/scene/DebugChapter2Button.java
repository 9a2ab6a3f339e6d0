/*
 * Debug button fixed at (0, 320) that points ChapterMenu at debug_chapter2 and starts its fade.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class DebugChapter2Button extends TexturedSprite
{
    private ChapterMenu screen;

    DebugChapter2Button(ChapterMenu screen, double x, double y, Texture texture, int i) {
        super(0.0, 320.0, texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onTap()
    {
        // There is no fadeTimer check here, unlike ChapterButton, so a tap during a fade still
        // replaces the fields update reads.
        this.screen.sceneId = "debug_chapter2";
        this.screen.sceneLabel = "debug_chapter2";
        this.screen.startTransition();
        super.onTap();
    }
}
