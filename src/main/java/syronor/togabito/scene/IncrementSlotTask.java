package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

final class IncrementSlotTask extends FrameAction {
    private OptionsScene scene;
    private final int slot;

    /**
     * Only slot is kept and value is ignored. Each run raises that slot by one.
     */
    IncrementSlotTask(OptionsScene s, SceneView view, int value, int slot) {
        super(view, 0);

        this.scene = s;
        this.slot = slot;
    }

    @Override
    public final void execute() {
        this.scene.adjustSlot(this.slot, 1);
    }
}
