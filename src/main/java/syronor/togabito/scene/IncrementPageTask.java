package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class IncrementPageTask extends FrameAction {
    private OptionsScene scene;
    private final int slot;

    /**
     * Only page is kept and value is ignored. Each run raises that slot by one.
     */
    IncrementPageTask(OptionsScene s, SceneView view, int value, int page) {
        super(view, 0);

        this.scene = s;
        this.slot = page;
    }

    @Override
    public final void execute() {
        this.scene.adjustSlot(this.slot, 1);
    }
}
