/*
 * A frame action that puts a body image into a character slot. Ids from 1 to CHARACTER_IDS.length
 * use that table's entry id-1, and larger ids are looked up in LabelTable.imageNames. The sprite's
 * type is slot*2 + 40, so slot 0 gives 40 and slot 2 gives 44. Any body, face and mouth already in
 * the slot are detached and cleared, so a face has to be shown again afterwards. The id is kept in
 * bustIds, where ShowFaceAction reads it.
 */
package syronor.togabito.scene;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.support.LabelTable;

/** 全身の画像を表示する */
final class ShowCharacterAction extends FrameAction{
	private ScriptScene scene;
	private final int characterId;
	private final int posX;
	private final int posY;
	private final boolean alignBottom;
	private final int slot;
	
	public ShowCharacterAction(ScriptScene scene,
			SceneView view, int i1, int _img, int _x, int _y, int _slot, boolean alignBottom) {
		super(view, 0);
		this.scene = scene;
		this.characterId = _img;
		this.posX = _x;
		this.posY = _y;
		this.slot = _slot;
		this.alignBottom = alignBottom;
	}

	@Override
	public void execute() {
		Texture image;
		if (characterId <= ScriptScene.CHARACTER_IDS.length) {
			image = TextureCache
					.loadImage(ScriptScene.CHARACTER_IDS[characterId - 1]);
		} else {
			image = TextureCache.loadImage((String) LabelTable.imageNames
					.get(characterId));
		}

		// A new slot type of 40 + 2·slot leaves one type for the face above it; the mouth, at +2,
		// shares the next slot's body type.
		Sprite f = new Sprite(posX, posY, image, (slot << 1) + 40);

		// 画面下端に揃える
		if (alignBottom) {
			// With alignBottom set, posY is not used.
			f.y = 640 - image.getHeight();
		}

		if (scene.bustSprites[slot] != null) {
			scene.bustSprites[slot].detach();
			scene.bustSprites[slot] = null;
		}
		if (scene.faceSprites[slot] != null) {
			scene.faceSprites[slot].detach();
			scene.faceSprites[slot] = null;
		}
		if (scene.mouthSprites[slot] != null) {
			scene.mouthSprites[slot].detach();
			scene.mouthSprites[slot] = null;
		}

		scene.bustSprites[slot] = f; // スロットに人物画像を保存
		scene.bustIds[slot] = characterId;

		scene.addChild(f);
	}
}
