/*
 * A CountdownTask whose update() advances the scene's script, but only while autoMode is NORMAL.
 */
package syronor.togabito.scene;

/** オートモード用 */
final class AutoModeTickAction extends CountdownTask {
	private ScriptScene scene;
	
	AutoModeTickAction(ScriptScene sc, int frames){
	    super(sc, frames);
	    scene = sc;
	}
		
	@Override
	public final void update() {
		if (scene.autoMode == SkipMode.NORMAL)
			scene.advanceScript();
	}
}
