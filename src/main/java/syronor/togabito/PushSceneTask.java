/*
 * Frame action queued by VideoStopTask after a video ends. On execute it asks that task's
 * SceneView to change to a new TitleMenuScene, using the normal fade.
 */
package syronor.togabito;

import syronor.togabito.scene.TitleMenuScene;

final class PushSceneTask extends FrameAction
{
    private VideoStopTask task;
    
    PushSceneTask(VideoStopTask task, SceneView view, int interval)
    {
        super(view, 0);
        this.task = task;
    }
    
    public final void execute()
    {
    	this.task.view.changeScene(new TitleMenuScene(this.task.view.activity,this.task.view));
    }
}
