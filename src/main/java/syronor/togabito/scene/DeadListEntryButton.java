/*
 * Dead-list entry that, on release, opens a new ScriptScene at its scene name in demo mode and
 * switches the scene manager to it.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class DeadListEntryButton extends TexturedSprite
{
    private DeadListMenu screen;
    private final String sceneName;

    DeadListEntryButton(DeadListMenu screen, double x, double y, Texture texture, int i, String sceneName) {
        super(x, y, texture, 40);
        this.screen = screen;
        this.sceneName = sceneName;
    }

    @Override
    public final void onRelease()
    {
        ScriptScene script = new ScriptScene(screen.context, screen.state);
        script.jumpTo(this.sceneName, "null");
        // demoMode is set after jumpTo and before changeScene hands the script over.
        script.demoMode=true;
        this.screen.state.changeScene(script);
        super.onRelease();
    }
}
