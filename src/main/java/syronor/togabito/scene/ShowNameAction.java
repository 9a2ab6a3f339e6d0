/*
 * A frame action that redraws the speaker's name above the prompt window and records the name and
 * its colour on the scene. It also shows or hides the second window depending on whether the name
 * is empty.
 */
package syronor.togabito.scene;

import android.graphics.Color;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;
import syronor.togabito.TextureCache;

/** 話者の名前を表示する */
final class ShowNameAction extends FrameAction {
	private ScriptScene scene;
	private final CallSpec spec;

	public ShowNameAction(ScriptScene scene, SceneView r, int i2, CallSpec _cs) {
		super(r, 0);
		this.scene = scene;
		this.spec = _cs;
	}
	
	@Override
	public void execute() {
		// 以前のテキストは消す
		if(scene.nameSprite != null) scene.nameSprite.detach();

        int ci = 0; //No color
		try{
			// args[1] is an index into TEXT_COLORS and must lie inside it; a missing or
			// non-numeric value falls back to 0.
			if(spec.argCount >= 2)
				ci = Integer.parseInt(spec.args[1]);
		}catch(NumberFormatException e){
			ci = 0;
		}
		
		// The new name sprite is drawn at the prompt window's position, one type above it, and
		// replaces the old one even when the name is empty.
		scene.nameSprite = TextureCache.drawWrappedText(
				(int)scene.promptWindow.x, (int)scene.promptWindow.y,
				scene.promptWindow.type + 1,
				this.spec.args[0],
				32, ScriptScene.TEXT_COLORS[ci], 280, 55, false);
		scene.addChild(scene.nameSprite);
		scene.speakerName = this.spec.args[0];
		scene.nameColor = ScriptScene.TEXT_COLORS[ci];
		
		// 0 (transparent) and -1 (white) are replaced by a fixed blue for nameColor.
		if(scene.nameColor.intValue() == 0 || scene.nameColor.intValue() == -1){
			scene.nameColor = Color.rgb(96, 96, 255);
		}
		// An empty name hides the second window and clears nameVisible. Otherwise the second
		// window is shown with frame x08 or x07, chosen by speakerSide.
		if(scene.speakerName.equals("")){
			scene.promptWindow.setFrame(TextureCache.loadImage("x01"));
			scene.secondWindow.setVisible(false);
			scene.nameVisible = false;
			return;
		}else{
			scene.promptWindow.setFrame(TextureCache.loadImage("x01"));
			scene.secondWindow.setVisible(true);
			if(scene.speakerSide){
				scene.secondWindow.setFrameRaw(TextureCache.loadImage("x08"));
			}else{
				scene.secondWindow.setFrameRaw(TextureCache.loadImage("x07"));
			}
		}
		scene.nameVisible = true;
		return;
	}
}
