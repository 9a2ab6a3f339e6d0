/*
 * VideoView that ends playback on any touch by calling the owning SceneView's stopVideo, then lets
 * VideoView handle the event as usual.
 */
package syronor.togabito;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

final class TouchVideoView extends VideoView
{
    private VideoStarter starter;
    
    TouchVideoView(VideoStarter starter, Context context)
    {
        super(context);
        this.starter = starter;
    }
    
    
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        this.starter.view.stopVideo();
        
        return super.onTouchEvent(motionEvent);
    }
}
