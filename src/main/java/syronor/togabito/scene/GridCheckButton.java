/*
 * Title-grid button fixed at (505, 350), ignoring its x, y and i arguments. On release it passes
 * itself to selectItem, then runs the base release handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class GridCheckButton extends TexturedSprite
{
    private TitleMenuScene screen;

    GridCheckButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(505., 350., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        this.screen.selectItem(this);
        super.onRelease();
    }
}
