/*
 * Ramps a coloured overlay in over 30 steps by setting the flash effect's colour and alpha each
 * update.
 */
package syronor.togabito.scene;

/** 画面をフェードインさせる */
final class FadeInOverlayAction extends TimedTask {
	private ScriptScene scene;
	private final CallSpec spec;

	public FadeInOverlayAction(ScriptScene scene, int _conf, CallSpec _cs) {
		super(scene, 30);
		this.scene = scene;
		this.spec = _cs;
	}
	
	@Override
	protected final void update() {
		// rt rises as remaining counts down, so remaining 15 gives 0.5. args[0] picks which colour
		// channels follow alpha: "0" none, "1" all three, "2" the first, "3" the second, "4" the
		// third. Any other value changes nothing.
		float rt = (30-remaining) / 30.0f;
		if(spec.args[0].equals("0")){
			scene.flashEffect.setColorAlpha(0, 0, 0, rt);
		}else if(spec.args[0].equals("1")){
			scene.flashEffect.setColorAlpha(rt, rt, rt, rt);
		}else if(spec.args[0].equals("2")){
			scene.flashEffect.setColorAlpha(rt, 0, 0, rt);
		}else if(spec.args[0].equals("3")){
			scene.flashEffect.setColorAlpha(0, rt, 0, rt);
		}else if(spec.args[0].equals("4")){
			scene.flashEffect.setColorAlpha(0, 0, rt, rt);
		}
	}
}
