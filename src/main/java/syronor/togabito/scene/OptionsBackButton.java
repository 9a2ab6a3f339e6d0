/*
 * Options back button. Its release writes the settings with SaveData.saveSettings before returning
 * to the previous scene, so changes made on the options screen persist.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

final class OptionsBackButton extends TexturedSprite {
    private OptionsScene scene;

    OptionsBackButton(OptionsScene s, double x, double y, Texture texture, int z) {
        super(40.0, 10.0, texture, 30);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        SaveData.saveSettings();

        this.scene.state.returnScene();
        super.onRelease();
    }
}
