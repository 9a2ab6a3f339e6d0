/*
 * A tappable sprite that switches the help screen's list to page one, then runs the base sprite's
 * tap handling.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class FirstPageButton extends TexturedSprite {

    private HelpScreen screen;


    FirstPageButton(HelpScreen scr, double xp, double yp, Texture t, int depth) {
        super(40.0, 120.0, t, 120);
        screen = scr;
    }


    @Override
    public final void onTap() {
        screen.showPageOne();
        super.onTap();
    }
}
