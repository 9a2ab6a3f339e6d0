/*
 * A frame action that puts a face, and optionally a mouth overlay, on top of the body in slot 0 to
 * 4. It looks up the character through bustIds and picks one of 10 tiles (5 by 2) from the
 * character's A or B sheet; the alternate flag chooses B. The face uses the body's type + 1 and
 * the mouth + 2, offset from the body by FACE_X and FACE_Y.
 */
package syronor.togabito.scene;

import android.util.Log;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;

/** 顔の表情画像を表示する */
final class ShowFaceAction extends FrameAction{
    private ScriptScene scene;
    private final int slot;
    private final int pose;
    private final boolean alternate;
    private final boolean withOverlay;

    ShowFaceAction(ScriptScene sc, SceneView r, int i2,
                   int _slotnum, int _val, boolean _alt, boolean _y) {
		super(r, 0);
		this.scene = sc;
		this.slot = _slotnum;
		this.pose = _val;
		this.alternate = _alt;
		this.withOverlay = _y;
	}
	
	@Override
	public void execute() {
		if(slot < 0 || slot > 4) return;
		Log.d("imgFaceTaskRun", System.currentTimeMillis()+"");

		int mode = pose;

		// 以前の立ち絵と口オーバーレイが残っていたら消す
		if(scene.faceSprites[slot] != null) scene.faceSprites[slot].detach();
		// The old face and mouth are detached but stay in the arrays until a new sprite replaces
		// them, so an early return below leaves the detached sprites referenced.
		if(scene.mouthSprites[slot] != null) scene.mouthSprites[slot].detach();

		int spos = scene.bustIds[slot] - 1;
		// A slot with no body recorded has bustId 0, which gives -1 here and shows nothing.
		if( spos < 0 ) return;
		Sprite base = scene.bustSprites[slot];
		// Pose 0 means the character's default taken from DEFAULT_FACES.
		if(mode == 0) mode = ScriptScene.DEFAULT_FACES[spos] + 1; //デフォルト表情に
		
		// The B sheet name must be non-empty even when the A sheet is used, and the body must
		// exist and be visible.
		if(base != null && !ScriptScene.FACE_IMAGES_B[spos].equals("") && base.visible){
			Texture[] img;
			if(alternate){
				img = TextureCache.loadTiles(ScriptScene.FACE_IMAGES_B[spos], 5, 2);
			}else{
				img = TextureCache.loadTiles(ScriptScene.FACE_IMAGES_A[spos], 5, 2);
			}
			// Placed at the character's offset from FACE_X and FACE_Y relative to the body, one
			// type above it.
			Sprite fb = new Sprite(
					ScriptScene.FACE_X[spos] + base.x,
					ScriptScene.FACE_Y[spos] + base.y,
					img[mode - 1],
					base.type+1);
			
			scene.addChild(fb);
			fb.setVisible(base.visible);

            scene.faceSprites[slot] = fb;
			
			if(withOverlay){
				if(alternate){
					img = TextureCache.loadTiles(ScriptScene.FACE_IMAGES_B2[spos], 5, 2);
				}else{
					img = TextureCache.loadTiles(ScriptScene.FACE_IMAGES_A2[spos], 5, 2);
				}
				Sprite so = new Sprite(
						ScriptScene.FACE_X[spos] + base.x,
						ScriptScene.FACE_Y[spos] + base.y,
						img[mode - 1], //value:1-10
						base.type + 2);  //前景

				scene.addChild(so);
				so.setVisible(base.visible); //初期時点で
				
				scene.mouthSprites[slot] = so;
			}
		}
	}
}
