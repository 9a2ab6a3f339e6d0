/*
 * One answer button of an in-script choice. select() records the result value and the paired
 * sprite that should fade with it. A tap closes the choice menu and removes the other options. It
 * then queues a fade of this button and its pair, stores the value in compareResult and resumes
 * the script.
 */
package syronor.togabito.scene;

import syronor.togabito.Sprite;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;
import syronor.togabito.SoundManager;

final class SelectionButton extends TexturedSprite {
	private int choice;
	private ScriptScene scene;
	/**
	 * @uml.property  name="target"
	 * @uml.associationEnd  
	 */
	private final Sprite target;
	Sprite activeSprite;
	TexturedSprite activeButton;

	public SelectionButton(ScriptScene sc, double _x, double _y, Texture t, int _iType, Sprite _target) {
		// x is fixed at 0 and the type at 80; _x and _iType are not used.
		super(0, _y, t, 80);
		this.scene = sc;
		this.target = _target;
	}

	public final TexturedSprite select(int _t, Sprite target) {
		choice = _t;
		activeSprite = target;
		activeButton = this;
		return this;
	}

	public void onTap() {
		scene.choiceMenu.detach();
		SoundManager.playSe(scene.settings.se1);

        for (Object uiSprite_object : scene.uiSprites) {
            Sprite s = (Sprite) uiSprite_object;
            //もう一つの選択肢以外のボタンを画面から消す
            if (!s.equals(this) && !s.equals(activeSprite)) s.detach();
            if (s instanceof TexturedSprite)
                ((TexturedSprite) s).setOverrideEnabled(false);
        }
		scene.effects.add(new SelectionFadeAction(this,scene,30,target)); //あとで消す

		// Cleared after the loop, so the fading button and its pair are no longer listed, but they
		// stay attached until the fade removes them.
		scene.uiSprites.clear();

		scene.compareResult = choice;
		scene.scriptRunning = true;
		scene.advanceScript();

		super.onTap();
	}
}
