/*
 * Slot button built by addSlot. In save mode a tap opens a save dialog for any slot; in load mode
 * it opens a load dialog only for an occupied slot while no load is pending. Either way it sets
 * confirming, so the scene holds paging and navigation until the dialog detaches.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

final class SlotEntryButton extends TexturedSprite {
    private SaveLoadScene scene;
    private final int slot;

    SlotEntryButton(SaveLoadScene s, double x, double y, Texture texture, int z, int slot) {
        super(x, y, texture, 30);

        this.scene = s;
        this.slot = slot;
    }

    @Override
    public final void onTap() {
        // Taps during the first six updates after onEnter open nothing.
        if (this.scene.idleFrames < 0) {
            if (this.scene.saveMode) {
                SaveLoadScene confirm = this.scene;
                int slot = this.slot;
                confirm.addChild(new SaveConfirmDialog(confirm, 100,"是否保存游戏", slot));
                confirm.confirming = true;
            } else if (SaveData.isSlotActive(this.slot) && this.scene.loadCountdown < 0) {
                SaveLoadScene confirm = this.scene;
                int slot = this.slot;
                confirm.addChild(new LoadConfirmDialog(confirm, 100,"是否读取游戏", slot));
                confirm.confirming = true;
            }
        }
        super.onRelease();
    }
}
