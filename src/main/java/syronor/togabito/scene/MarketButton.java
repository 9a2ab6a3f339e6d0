package syronor.togabito.scene;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class MarketButton extends TexturedSprite {
    MarketButton(OptionsScene s, double x, double y, Texture texture, int z) {
        super(770.0, 15.0, texture, 100);
    }

    @Override
    public final void onRelease() {
        // Opens the market. Unlike the other buttons, this one never calls super.onRelease().
        NovelGameActivity.getInstance().openMarket();
    }
}
