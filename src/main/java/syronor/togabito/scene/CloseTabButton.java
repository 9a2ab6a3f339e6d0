/*
 * Tab button at (860, -100) with depth 35. On release it turns the news feed off, saves settings
 * so the choice persists, and resets the title menu before the base release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

final class CloseTabButton extends TexturedSprite {
    private TitleMenuScene scene;

    CloseTabButton(TitleMenuScene parent, double x, double y, Texture texture, int depth) {
        super(860.0D, -100.0D, texture, 35);
        this.scene = parent;
    }

    @Override
    public final void onRelease() {
        SaveData.feedDisabled = true;
        SaveData.saveSettings();
        this.scene.resetMenu();
        super.onRelease();
    }
}
