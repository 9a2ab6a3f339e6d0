/*
 * Frame action that the save/load navigator runs when focus leaves the grid's right column. It
 * sends a LEFT swipe, which advances the scene one page.
 */
package syronor.togabito.scene;

import syronor.togabito.Direction;
import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class LeftArrowTask extends FrameAction {
    private PageChangeTask pageChange;

    LeftArrowTask(PageChangeTask pca, SceneView view, int instant) {
        super(view, 0);

        this.pageChange = pca;
    }

    @Override
    public final void execute() {
        this.pageChange.scene.onSwipe(Direction.LEFT);
    }
}
