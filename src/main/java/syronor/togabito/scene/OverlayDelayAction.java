/*
 * A countdown fixed at 6 frames, whatever int is passed, whose update() sets the flash overlay's
 * opacity to 0.
 */
package syronor.togabito.scene;

/** 画面効果のレイヤを透明にする */
final class OverlayDelayAction extends CountdownTask {
	private ScriptScene scene;

	OverlayDelayAction(ScriptScene sc, int i){
		super(sc,6);
		scene = sc;
	}

	@Override
	protected final void update() {
		scene.flashEffect.setOpacity(0);
	}

}
