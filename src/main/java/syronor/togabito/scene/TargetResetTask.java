/*
 * Frame action created with delay 0. When executed, it clears the title menu's sub-menu flag and
 * clears the input handler's selection by selecting null.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class TargetResetTask extends FrameAction {
    private TitleMenuScene scene;

    TargetResetTask(TitleMenuScene parent, SceneView gameView, int delay) {
        super(gameView, 0);
        this.scene = parent;
    }

    @Override
    public final void execute() {
        this.scene.inSubMenu = false;
        this.scene.inputHandler.select(null);
    }
}
