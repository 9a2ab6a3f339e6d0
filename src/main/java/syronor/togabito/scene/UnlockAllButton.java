/*
 * Debug button fixed at (0, 520) that sets SaveData's activate flag and five episode flags, shows
 * a message and calls saveSettings.
 */
package syronor.togabito.scene;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

final class UnlockAllButton extends TexturedSprite
{
    UnlockAllButton(ChapterMenu screen, double x, double y, Texture texture, int i) {
        super(0., 520., texture, 30);
    }

    @Override
    public final void onTap()
    {
        SaveData.activate = true;
        SaveData.episode1 = true;
        SaveData.episode2 = true;
        SaveData.episode3 = true;
        SaveData.episode4 = true;
        SaveData.episode5 = true;
        NovelGameActivity.showMessage("\u30a8\u30af\u30b9\u30c8\u30e9\u3092\u4e00\u6642\u89e3\u653e\u3057\u307e\u3057\u305f");
        // saveSettings is called only after all six fields are set and the message has been shown.
        SaveData.saveSettings();
        super.onTap();
    }
}
