package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * メニューの開閉ボタン。
 * 待機中でなく通常状態のときだけ働き、押されるとオートモードを解除してメニュー用のボタンを全て非表示にする。
 */
final class MenuToggleButton extends TexturedSprite {
	private ScriptScene scene;

	public MenuToggleButton(ScriptScene sc, double _x, double _y, Texture t, int _iType) {
		super(20, 540, t, 80);
		this.scene = sc;
	}
	
	/**
	 * Does nothing, not even super.onRelease(), while waitFrames is positive or the UI is in any state
	 * other than NORMAL.
	 */
	public void onRelease(){
		if(scene.waitFrames > 0 || scene.uiState != UiState.NORMAL){
			return;
		}

		MenuState mstate = scene.menuPanel.toggleState();
		// A hidden menu puts the scene into MENU state; a shown one returns it to NORMAL.
		if(mstate == MenuState.HIDE){
			scene.uiState = UiState.MENU;
		}else if(mstate == MenuState.SHOW){
			if(scene.uiState == UiState.MENU){
				scene.uiState = UiState.NORMAL;
			}
		}
		// Pressing always turns auto mode off and hides every menu button.
		scene.autoMode = SkipMode.NORMAL;
        for (Object menuButton_object : scene.menuButtons) {
            Sprite s = (Sprite) menuButton_object;
            s.setVisible(false);
        }
		
		super.onRelease();
	}
}
