/*
 * Untextured touch area for one page tab. Its page field is set by its creator, and a tap calls
 * changePage with instant true, which snaps the cursor to that tab.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class PageTabButton extends TexturedSprite {
    int page;
    private SaveLoadScene scene;

    PageTabButton(SaveLoadScene s, double x, double y, Texture texture, int z) {
        super(x, 535.0, null, 50);

        this.scene = s;
    }

    @Override
    public final void onTap() {
        this.scene.changePage(this.page, true);
        super.onTap();
    }
}
