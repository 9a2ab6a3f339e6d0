/*
 * Options button at (750, 560). Its release opens an InitConfirmDialog over the options scene,
 * which resets save data and settings if the player confirms.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class InitDataButton extends TexturedSprite {
    private OptionsScene scene;

    InitDataButton(OptionsScene s, double x, double y, Texture texture, int z) {
        super(750.0, 560.0, texture, 20);

        this.scene = s;
    }

    @Override
    public final void onRelease() {
        this.scene.addChild(new InitConfirmDialog(this.scene, 100,
                "セーブデータと設定を@n初期化しますが@nよろしいですか？"));
        super.onRelease();
    }
}
