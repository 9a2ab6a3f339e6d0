/*
 * Frame action that the navigator runs when focus leaves the grid's left column. It sends a RIGHT
 * swipe, which moves the scene back one page.
 */
package syronor.togabito.scene;

import syronor.togabito.Direction;
import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class RightArrowTask extends FrameAction {
    private PageChangeTask pageChange;

    RightArrowTask(PageChangeTask pca, SceneView view, int instant) {
        super(view, 0);

        this.pageChange = pca;
    }

    @Override
    public final void execute() {
        this.pageChange.scene.onSwipe(Direction.RIGHT);
    }
}
