/*
 * Invisible tap area at (-8, 552) with depth 31. A tap sets the news icon's dy to 30, turns off
 * the news button's override, re-enables the feed in saved settings and shows the close tab.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

final class NewsButton extends TexturedSprite {
    private TitleMenuScene scene;

    NewsButton(TitleMenuScene parent, double x, double y, Texture texture, int depth) {
        super(-8.0D, 552.0D, (Texture)null, 31);
        this.scene = parent;
    }

    @Override
    public final void onTap() {
        this.scene.newsIcon.dy = 30.0D;
        this.scene.newsButton.setOverrideEnabled(false);
        SaveData.feedDisabled = false;
        SaveData.saveSettings();
        this.scene.showCloseTab(true);
        super.onTap();
    }
}
