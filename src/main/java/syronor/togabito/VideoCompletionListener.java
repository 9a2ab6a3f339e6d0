/*
 * Completion listener that, when the video plays to its end, takes the same stopVideo path that a
 * touch takes.
 */
package syronor.togabito;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
    private VideoStarter starter;
    
    VideoCompletionListener(VideoStarter starter)
    {
        this.starter = starter;
    }
    
    public final void onCompletion(MediaPlayer mp)
    {
        this.starter.view.stopVideo();
    }
}
