/*
 * Load confirmation for one slot. Confirming pauses music, plays se1 and sets loadCountdown to 30
 * with pendingSlot, so that SaveLoadScene.update performs the load.
 */
package syronor.togabito.scene;

import syronor.togabito.SoundManager;
import syronor.togabito.support.MessageScene;

final class LoadConfirmDialog extends MessageScene {
    private SaveLoadScene scene;
    private final int slot;

    LoadConfirmDialog(SaveLoadScene s, int z, String text, int slot) {
        super(100, text);

        this.scene = s;
        this.slot = slot;
    }

    @Override
    public final void onConfirm() {
        SoundManager.pauseBgm();
        SoundManager.playSe(this.scene.settings.se1);
        this.scene.loadCountdown = 30;
        this.scene.pendingSlot = this.slot;
        super.onConfirm();
    }

    @Override
    public final void detach() {
        // Clearing confirming here re-enables paging and slot navigation once the dialog goes.
        this.scene.confirming = false;
        super.detach();
    }
}
