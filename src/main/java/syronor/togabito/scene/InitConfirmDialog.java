/*
 * Reset dialog opened from the options screen. Confirming wipes save data and settings, reapplies
 * the package-name unlocks, shows a message and switches to the title menu.
 */
package syronor.togabito.scene;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.SoundManager;
import syronor.togabito.support.MessageScene;
import syronor.togabito.support.SaveData;

final class InitConfirmDialog extends MessageScene {
    private OptionsScene scene;

    InitConfirmDialog(OptionsScene s, int z, String text) {
        super(100, text);
        this.scene = s;
    }

    @Override
    public final void onConfirm() {
        SaveData.resetSaveData();

        // These package-name checks match the ones in TitleScene.init, so builds that unlock
        // episodes or set activate at launch keep that state after a reset.
        if (NovelGameActivity.getAppContext().getPackageName().contains("ausp")) {
            SaveData.unlockAllEpisodes();
        }

        if (NovelGameActivity.getAppContext().getPackageName().contains("pay")) {
            SaveData.activate = true;
        }
        if (NovelGameActivity.getAppContext().getPackageName().contains("htv")) {
            SaveData.unlockAllEpisodes();
        }

        NovelGameActivity.showMessage("初期化しました");

        this.scene.state.changeScene(
                new TitleMenuScene(this.scene.context, this.scene.state));

        SoundManager.setVolume(-1.0F);
        super.onConfirm();
    }

    @Override
    public final void detach() {
        super.detach();
    }
}
