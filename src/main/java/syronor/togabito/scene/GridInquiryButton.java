/*
 * Title-grid button fixed at (220, 410), above GridBuyButton. On release it hands itself to
 * selectItem, then runs the base release.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class GridInquiryButton extends TexturedSprite
{
    private TitleMenuScene screen;

    GridInquiryButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(220., 410., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        this.screen.selectItem(this);
        super.onRelease();
    }
}
