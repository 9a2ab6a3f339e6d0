package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class BackTransition extends FrameAction
{
    private DeadListBackButton button;

    BackTransition(DeadListBackButton button, SceneView state, int i) {
        // i is ignored, and 0 is always passed to FrameAction.
        super(state, 0);
        this.button = button;
    }

    @Override
    public final void execute()
    {
        // Reaches the scene manager through the button's screen field and builds a fresh
        // TitleMenuScene.
        this.button.screen.state.changeScene(new TitleMenuScene(button.screen.context, button.screen.state));
    }
}
