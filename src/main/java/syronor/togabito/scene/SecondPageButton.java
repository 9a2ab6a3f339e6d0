/*
 * A tappable sprite that switches the help screen's list to page two, then runs the base sprite's
 * tap handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SecondPageButton extends TexturedSprite {

    private HelpScreen screen;


    SecondPageButton(HelpScreen scr, double xp, double yp, Texture t, int depth) {
        super(160.0, 120.0, t, 120);
        screen = scr;
    }


    @Override
    public final void onTap() {
        screen.showPageTwo();
        super.onTap();
    }
}
