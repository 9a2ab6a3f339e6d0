package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * バックログを開閉するボタン。リストパネルがスクロール可能かどうかで、動作が変わる。
 */
final class HelpBackButton extends TexturedSprite {
	private HelpScreen screen; //親Stage

	public HelpBackButton(HelpScreen hs, double _x, double _y, Texture t,
			int _iType) {
		super(20, 20, t, 30);
		screen = hs;
	}

	/**
	 * If the list can scroll, returns to the previous scene. Otherwise refreshes textPanel and
	 * turns list scrolling back on. super.onRelease() runs in both cases.
	 */
	public void onRelease(){
		if(screen.listPanel.scrollEnabled){
			//リストなら、戻す
			screen.state.returnScene();
		}else{
			//文書なら最後の状態でログを表示
			screen.textPanel.refreshItems();
			screen.listPanel.scrollEnabled = true;
		}
		super.onRelease();
	}
}
