package syronor.togabito;

import android.view.View;

final class VideoStopTask implements Runnable
{
    SceneView view;
    
    VideoStopTask(SceneView view)
    {
        this.view = view;
    }
    
    /**
     * The listener is dropped and video set to null, so later stopVideo calls post nothing. Ends
     * by queuing a switch to TitleMenuScene for the next frame.
     */
    public final void run()
    {
        if (this.view.video != null)
        {
        	this.view.video.stopPlayback();
            this.view.video.setOnCompletionListener(null);
            this.view.video = null;
        }
        
        this.view.setVisibility(View.VISIBLE);
        
        if(this.view.videoLayout != null)
        {
            this.view.activity.removeGameView(this.view.videoLayout);
        }
       this.view.addFrameAction(new PushSceneTask(this, this.view, 0));
        
    }
}
