package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class GridBuyButton extends TexturedSprite
{
    private TitleMenuScene screen;

    GridBuyButton(TitleMenuScene screen, double x, double y, Texture texture, int i) {
        // Fixed at (220, 500), below GridInquiryButton at 410. The x, y and i arguments are ignored.
        super(220., 500., texture, 30);
        this.screen = screen;
    }

    @Override
    public final void onRelease()
    {
        TitleMenuScene.buyFullGame();
        super.onRelease();
    }
}
