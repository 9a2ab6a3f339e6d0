/*
 * Holds the frame rate, frame count and window start that SceneView.onDrawFrame updates.
 * Construction stamps the window start.
 */
package syronor.togabito;

final class FpsCounter
{
        float fps;
        long lastFpsTime;
        int frameCount;
        
        public FpsCounter(SceneView sceneView)
        {
            lastFpsTime = System.currentTimeMillis();
        }
}
