/*
 * Title-grid button fixed at (220, 290). On release it hands itself to TitleMenuScene.selectItem,
 * then calls super.onRelease.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class GridContinueButton extends TexturedSprite
{
    private TitleMenuScene screen;

    GridContinueButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(220., 290., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        this.screen.selectItem(this);
        super.onRelease();
    }
}
