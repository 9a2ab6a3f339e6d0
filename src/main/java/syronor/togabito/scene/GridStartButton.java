/*
 * Title-grid button fixed at (220, 230), the left column's top row. On release it hands itself to
 * selectItem before the base release.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class GridStartButton extends TexturedSprite
{
    private TitleMenuScene screen;

    GridStartButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(220., 230., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        this.screen.selectItem(this);
        super.onRelease();
    }
}
