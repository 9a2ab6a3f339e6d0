/*
 * Sets its opacity each frame to |0.5·sin(0.02·frameCounter)|, so it swings between 0 and 0.5
 * about every 157 frames. It is always placed at (0, 0) with type 0, whatever arguments are
 * passed.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

/**
 * フェードするだけのSprite。
 */
final class SwingingSprite extends Sprite {

	public SwingingSprite(HelpScreen _screen, double _x, double _y, Texture t, int _iTypev) {
		super(0,0,t,0);
	}
	
	public void onFrame(){
		setOpacity((float)Math.abs(0.5 * Math.sin(0.02 * frameCounter)));
		super.onFrame();
	}
}
