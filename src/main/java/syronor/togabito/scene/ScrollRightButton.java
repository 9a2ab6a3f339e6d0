/*
 * A button fixed at (754, 20) with type 110. Each tap runs super.onTap() first, then moves the
 * named selection on the help screen forward by one.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * 選択を一つ先へ進めるボタン。
 */
final class ScrollRightButton extends TexturedSprite {
	private HelpScreen screen; //親Stage
	private final String name;
	
	public ScrollRightButton(HelpScreen _screen, double _x, double _y, Texture t, int _iType, String _name) {
		super(754, 20, t, 110);
		screen = _screen;
		name = _name;
	}
	
	public void onTap(){
		super.onTap();
		screen.moveSelection(name, 1);
	}
}
