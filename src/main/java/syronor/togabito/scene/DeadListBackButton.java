/*
 * Back button fixed at (10, 10) whose release queues a BackTransition frame action; screen is
 * package-visible so BackTransition can read its state and context.
 */
package syronor.togabito.scene;

import java.util.Objects;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class DeadListBackButton extends TexturedSprite
{
    final DeadListMenu screen;

    DeadListBackButton(DeadListMenu screen, double x, double y, Texture texture, int i) {
        super(10., 10., texture, 50);
        this.screen = screen;
    }

    @Override
    public final void onRelease() {
        // requireNonNull throws right away if state is null, so the failure shows here rather than
        // later inside the frame action.
        screen.state.addFrameAction(new BackTransition(this, Objects.requireNonNull(screen.state), 0));
    }
}
