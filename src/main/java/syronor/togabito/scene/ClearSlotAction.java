/*
 * A frame action that hides the body, face and mouth sprites in one slot without detaching or
 * clearing them, so they stay in the arrays. Null entries are skipped, and the slot comes from the
 * last constructor argument.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;

/** 指定スロットにある顔・全身絵・口パクを非表示にする */
final class ClearSlotAction extends FrameAction {
	private ScriptScene scene;
	private final int slot;

	public ClearSlotAction(ScriptScene scene, SceneView r, int i2, int i3) {
		super(r, 0);
		this.scene = scene;
		this.slot = i3;
	}
	
	@Override
	public void execute() {
		if(scene.bustSprites[slot] != null){
			scene.bustSprites[slot].setVisible(false);
		}
		if(scene.faceSprites[slot] != null){
			scene.faceSprites[slot].setVisible(false);
		}
		if(scene.mouthSprites[slot] != null){
			scene.mouthSprites[slot].setVisible(false);
		}
	}
}
