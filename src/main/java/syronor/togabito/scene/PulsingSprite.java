/*
 * Sets its opacity each frame to 0.3·sin(0.08·updateCount) + 0.3, which ranges from 0 to 0.6.
 * Example: updateCount 0 gives 0.3.
 */
package syronor.togabito.scene;

import android.util.FloatMath;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;

/** 透明度が周期的に変わるSprite */
final class PulsingSprite extends Sprite {
	private ScriptScene scene;

	public PulsingSprite(ScriptScene scene, double _x, double _y, Texture t, int _iType) {
		// x is fixed at 0 and the type at 81; _x and _iType are not used.
		super(0,_y,t, 81);
		this.scene = scene;
	}
	
	public void onFrame(){
		setOpacity( FloatMath.sin(0.08f * scene.updateCount ) * 0.3f + 0.3f);
		super.onFrame();
	}
}
