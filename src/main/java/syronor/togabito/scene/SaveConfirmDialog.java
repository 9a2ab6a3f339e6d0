/*
 * Save confirmation for one slot. Confirming stores the script scene's state in that slot, shows a
 * message and rebuilds the current page so it shows the new entry.
 */
package syronor.togabito.scene;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.support.MessageScene;
import syronor.togabito.support.SaveData;

final class SaveConfirmDialog extends MessageScene {
    private SaveLoadScene scene;
    private final int slot;

    SaveConfirmDialog(SaveLoadScene s, int z, String text, int slot) {
        super(100, text);

        this.scene = s;
        this.slot = slot;
    }

    @Override
    public final void onConfirm() {
        // This is cleared before changePage because changePage does nothing while confirming is
        // true.
        this.scene.confirming = false;
        this.scene.novelScene.saveState();
        SaveData.saveSlot(this.slot);
        NovelGameActivity.showMessage("保存完毕");
        this.scene.changePage(this.scene.currentPage, true);

        super.onConfirm();
    }

    @Override
    public final void detach() {
        this.scene.confirming = false;
        super.detach();
    }
}
