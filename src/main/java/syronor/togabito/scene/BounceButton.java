package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

/**
 * 押すたびに大きさと位置を二つの状態で切り替えるボタン。
 */
final class BounceButton extends TexturedSprite {

	public BounceButton(HelpScreen _screen, double _x, double _y, Texture t, int _iTypev) {
		super(_x,100,t,100);
	}
	
	/**
	 * drawScaleX below 0.5 counts as the small state: it switches to 1 and moves x left by 0.6·width
	 * (60 for width 100). Otherwise it goes back to 0.4 and moves right by the same amount.
	 */
	public void onTap(){
		if(drawScaleX < 0.5){
			drawScaleX = 1;
			drawScaleY = 1;
			x -= width * 0.6f;
		}else{
			drawScaleX = 0.4000000059604645;
			drawScaleY = 0.4000000059604645;
			x += width * 0.6f;	
		}
		super.onTap();
	}

}
