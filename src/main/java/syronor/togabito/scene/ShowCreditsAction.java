/*
 * A task whose update() switches the view to a new CreditScene, built from this scene's context
 * and view and given this scene.
 */
package syronor.togabito.scene;

/** クレジットを表示する */
final class ShowCreditsAction extends Task{
	private ScriptScene scene;
    
	ShowCreditsAction(ScriptScene sc){
		super(sc);
		scene = sc;
	}
	
	@Override
	protected final void update() {
		scene.state.changeScene(new CreditScene(scene.context, scene.state,
                scene));
	}
}
