/*
 * Runnable posted by SceneView.playVideo. It builds a TouchVideoView for directory plus file name
 * and wraps it in a centred LinearLayout added through the activity. It then starts playback,
 * hides the GL view and pauses background music. The video and layout are stored on the SceneView
 * so stopVideo and VideoStopTask can undo this.
 */
package syronor.togabito;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

final class VideoStarter implements Runnable
{
    private final String directory;
    SceneView view;
    private final String fileName;
    
    VideoStarter(SceneView view, String path, String aFileName)
    {
        this.view = view;
        this.directory = path;
        this.fileName = aFileName;
    }
    
    public final void run()
    {
        this.view.video = new TouchVideoView(this, this.view.activity);
        VideoView video = this.view.video;
        // Plain concatenation, so directory must end with a separator; playVideo's default is "/".
        String path = directory + fileName;
        video.setVideoPath(path);
        Log.d("VideoView", "動画を再生します" + directory + fileName);
        
        this.view.video.setFocusable(true);
        this.view.video.setOnCompletionListener(new VideoCompletionListener(this));
        
        this.view.videoLayout = new LinearLayout(this.view.activity);
        this.view.videoLayout.addView(this.view.video);
        
        this.view.videoLayout.setGravity(Gravity.CENTER);
        this.view.activity.addGameView(this.view.videoLayout);
        this.view.setClearColor(0f, 0f, 0f);
        this.view.video.start();
        
        // The GL view is hidden while the video shows; VideoStopTask makes it visible again.
        this.view.setVisibility(View.INVISIBLE);
        SoundManager.pauseBgm();
    }
}
