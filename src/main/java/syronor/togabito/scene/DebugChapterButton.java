/*
 * Debug button fixed at (0, 220) that points ChapterMenu at debug_chapter for both id and label,
 * then starts the fade.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class DebugChapterButton extends TexturedSprite
{
    private ChapterMenu screen;

    DebugChapterButton(ChapterMenu screen, double x, double y, Texture texture, int i) {
        super(0., 220., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onTap()
    {
        // There is no fadeTimer guard, so during a fade this still replaces the scene fields that
        // update reads.
        this.screen.sceneId="debug_chapter";
        this.screen.sceneLabel = "debug_chapter";
        this.screen.startTransition();
        super.onTap();
    }
}
