package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class MenuTransition extends FrameAction
{
    private DeadListMenu screen;

    MenuTransition(DeadListMenu screen, SceneView state, int i) {
        // i is ignored, and 0 is always passed to FrameAction.
        super(state, 0);
        this.screen = screen;
    }

    @Override
    public final void execute()
    {
        // Builds a new TitleMenuScene from the menu's context and state each time it runs.
        this.screen.state.changeScene(new TitleMenuScene(screen.context, this.screen.state));
    }
}
