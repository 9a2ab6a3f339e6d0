/*
 * Chapter-list button that carries a scene name and label and, when tapped, hands them to its
 * ChapterMenu and starts the menu's fade.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class ChapterButton extends TexturedSprite
{
    private ChapterMenu screen;
    private final String sceneName;
    private final String sceneLabel;

    ChapterButton(ChapterMenu screen, double x, double y, Texture texture, int i, String sceneName, String sceneLabel) {
        super(x, y, texture, 30);
        this.screen = screen;
        this.sceneName = sceneName;
        this.sceneLabel = sceneLabel;
    }

    @Override
    public final void onTap()
    {
        // Acts only while the fade is idle; during a fade the whole tap is dropped, super.onTap
        // included, so the scene already chosen is not replaced.
        if(this.screen.fadeTimer <= 0) {
            this.screen.sceneId = sceneName;
            this.screen.sceneLabel = sceneLabel;
            this.screen.startTransition();
            super.onTap();
        }
    }
}
