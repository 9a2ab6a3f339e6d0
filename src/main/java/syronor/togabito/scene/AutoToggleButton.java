/*
 * A button fixed at (600, 540) with type 80, whatever position and type are passed. Each release
 * sets autoMode to AUTO when it is NORMAL, and to NORMAL from any other value.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * オートモードON/OFF。
 * 押すたびにオートモードと通常モードを切り替える。
 */
final class AutoToggleButton extends TexturedSprite {
	private ScriptScene scene;

	public AutoToggleButton(ScriptScene sc, double _x, double _y, Texture t, int _iType) {
		super(600, 540, t, 80);
		this.scene = sc;
	}
	
	public void onRelease(){
		if(scene.autoMode == SkipMode.NORMAL){
			scene.autoMode = SkipMode.AUTO;
		}else{
			scene.autoMode = SkipMode.NORMAL;
		}
		super.onRelease();
	}
}
