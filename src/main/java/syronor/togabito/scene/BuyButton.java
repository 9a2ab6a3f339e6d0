/*
 * Button fixed at (780, 10) whose release calls the static TitleMenuScene.buyFullGame; the screen
 * it stores is not read in this class.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class BuyButton extends TexturedSprite
{
    private TitleMenuScene screen;

    BuyButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        super(780., 10., texture, 50);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        // super.onRelease is not called here.
        TitleMenuScene.buyFullGame();
    }
}
