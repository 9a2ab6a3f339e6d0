/*
 * Debug button fixed at (0, 420) that sets scene id debug_chapter3 with a non-ASCII label and
 * starts the menu's fade.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class DebugChapter3Button extends TexturedSprite
{
    private ChapterMenu screen;

    DebugChapter3Button(ChapterMenu screen, double x, double y, Texture texture, int i) {
        super(0.0, 420.0, texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onTap()
    {
        // Without a fadeTimer check, a tap during a running fade still overwrites both fields
        // before update reads them at 10.
        this.screen.sceneId = "debug_chapter3";
        this.screen.sceneLabel = "\u30b5\u30a6\u30f3\u30c9\u30b9\u30a4\u30c3\u30c1";
        this.screen.startTransition();
        super.onTap();
    }
}
