/*
 * A button fixed at (216, 20) with type 110. Each tap runs super.onTap() first, then moves the
 * named selection on the help screen back by one.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * 選択を一つ前へ戻すボタン。
 */
final class ScrollLeftButton extends TexturedSprite {
	private HelpScreen screen; //親Stage
	private final String name;
	
	public ScrollLeftButton(HelpScreen _screen, double _x, double _y, Texture t, int _iType, String _name) {
		super(216, 20, t, 110);
		screen = _screen;
		name = _name;
	}
	
	public void onTap(){
		super.onTap();
		screen.moveSelection(name, -1);
	}
}
