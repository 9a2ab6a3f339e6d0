/*
 * Base for one-shot work queued with SceneView.addFrameAction and run by execute inside
 * onDrawFrame.
 */
package syronor.togabito;

public abstract class FrameAction extends ActionHandler 
{

	public FrameAction(SceneView scene, int interval) 
	{
	}

	public abstract void execute();
}
