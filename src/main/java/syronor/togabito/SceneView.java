/*
 * Runs the OpenGL render loop and routes input to a stack of Stage scenes. onDrawFrame updates and
 * draws each stage from the current one up through getParent, then steps a 30-frame overlay fade.
 * When changeScene or returnScene has armed the fade, the scene swaps at its midpoint. It also
 * runs queued FrameActions, deletes GL textures listed by TextureCache, and sleeps to hold about
 * 30 frames per second. The touch, gesture and key handlers walk the same parent chain and are
 * ignored while a fade runs. Video playback is handed to VideoStarter and VideoStopTask, which
 * hide and then restore this view.
 */
package syronor.togabito;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import syronor.togabito.scene.TitleScene;

public final class SceneView extends GLSurfaceView implements GLSurfaceView.Renderer ,GestureDetector.OnGestureListener
{    
    private int viewHeight;
    private int viewWidth;
    /**
     * Scene set by changeScene and made current by applyPendingScene, either at the fade midpoint
     * or at once on a fast change. It is null again after the swap.
     */
    private Stage pendingScene;
    /**
     * Start of every parent-chain walk. It is first set in onSurfaceCreated.
     */
    private Stage currentScene;
    
    /**
     * Fade counter. It is set to 30 when a change is accepted and decremented once per frame while
     * overlay is set. While it is above 0, input and new scene changes are refused. A fast change
     * leaves it at -1.
     */
    private int transitionFrames;
    
    private long sleepNanos;
    private long elapsedNanos;
    /**
     * Expected start of the next frame: after each frame it is set to now plus the planned sleep.
     */
    private long lastFrameStart;
    /**
     * One thirtieth of a second, 33,333,333 ns after integer division.
     */
    private long framePeriodNanos;
    private long frameCounter;
    private FpsCounter fpsCounter;
    private GestureDetector gestureDetector;
    private SceneNavigator inputState;
    NovelGameActivity activity;
    
    /**
     * Sprite drawn over the scene for fades. While it is null the fade counter never advances, so
     * only a fast changeScene can swap scenes.
     */
    public Sprite overlay;
    /**
     * Letterbox offsets in pixels and pixels per design unit, all set in onSurfaceChanged;
     * screenToWorld inverts them.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * GL texture name last bound by drawSprite, kept so repeat glBindTexture calls are skipped. It
     * is reset to 0 for each new context.
     */
    private int boundTexture;
    private float clearRed, clearGreen, clearBlue;
    
    /**
     * Set true as the last constructor step. onDrawFrame runs queued actions only when it is true.
     * It is volatile because the GL thread reads it.
     */
    public volatile boolean ready;
    
    /**
     * Scene history: applyPendingScene appends, returnSceneNow pops and clearScenes empties it.
     */
    private LinkedList sceneStack;
    public boolean scenesEnabled;
    /**
     * Selects the fade midpoint step: true pops through returnSceneNow, false switches to
     * pendingScene.
     */
    private boolean returning; 
    /**
     * While positive, frames clear to black and no sprites are drawn.
     */
    private int blackFrames;
        private Paint paint;
    
    VideoView video;
    LinearLayout videoLayout;
    
    /**
     * Copy-on-write, so other threads can add while onDrawFrame iterates a snapshot and removes
     * entries.
     */
    private CopyOnWriteArrayList pendingActions;
    
    /**
     * Unit quad corners from -1 to 1 in triangle-strip order, matching the texture coordinates
     * built in Texture.updateTexCoords.
     */
    private static float[] quadVertices;
    private static final long oneSecondNanos;
    private static final long oneMillisecondNanos;
    
    /**
     * Maps a touch pixel into the 960x640 design space. Example: on a 1200x720 surface, scale is
     * 1.125 and offsetX is 60, so x=600 maps to (600-60)/1.125 = 480.
     */
    private PointF screenToWorld(float x, float y)
    {
        return new PointF((x - offsetX) / scale, (y - offsetY) / scale);
    }
    
    /**
     * Draws one sprite as a textured quad and returns early while its frame is missing or not yet
     * uploaded. The two 180° rotations together flip y and z, so design y grows downward and y=0
     * lands at the top edge.
     */
    private void drawSprite(GL10 gl, Sprite sprite, Stage stage)
    {
         Texture tex = sprite.currentFrame();
        if(tex == null)
        {
            return;
        }
        else if(tex.loaded == false)
        {
            return;
        }
        
        gl.glLoadIdentity();
        
        gl.glRotatef(180, 0, 1, 0);
        gl.glRotatef(180, 0, 0, 1);
        
        // 1.5 matches the x half-width of the glOrthof box, so x from 0 to 960 spans -1.5..1.5
        // while y from 0 to 640 spans -1..1.
        float parallax = 1.5f;
       
        double zoom = stage.zoom;
        // Example at zoom 1 with no offsets: x=240 gives (240-480)/480*1.5 = -0.75, and x=480 is
        // the centre.
        float panX = (float) ((sprite.x + sprite.drawOffsetX + 0.0) * zoom - 480.0) / 480.0f * parallax;
        float panY = (float) ((sprite.y + sprite.drawOffsetY + stage.offsetY) * zoom - 320.0) / 320.0f;
        
        
        // Shifts by half the scaled size so that (x, y) becomes the top-left corner. drawScaleX and
        // drawScaleY act as size factors here and in glScalef.
        float offsetX = (float) (sprite.drawScaleX * zoom * sprite.width) / 960f * parallax;
        float offsetY = (float) (sprite.drawScaleY * sprite.height * zoom) / 640f;
        
        
        gl.glTranslatef(panX, panY, 0);
        gl.glTranslatef(offsetX , offsetY, 0);
        
        // Rotation, in degrees, is applied only for angle above 0. It turns about the quad's
        // centre because it comes after the translations.
        if(sprite.angle > 0)
        {
            gl.glRotatef((float) sprite.angle, 0,0, 1);
        }
        
        gl.glScalef((float) (sprite.width * 1.0f / 640.0f * sprite.drawScaleX), (float) (sprite.height * 1.0f / 640.0f * sprite.drawScaleY), 1);
        
        // 5126 is GL_FLOAT; the coordinates come from Texture.updateTexCoords.
        gl.glTexCoordPointer(2, 5126, 0, tex.texCoords);
        
        if(this.boundTexture != tex.textureId)
        {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
        this.boundTexture = tex.textureId;
        }
        
        // Per-vertex colour comes from sprite.vertexBuffer as four floats per vertex;
        // GL_COLOR_ARRAY is enabled in onSurfaceChanged.
        gl.glColorPointer(4, 5126, 0, sprite.vertexBuffer);
        // Blending is GL_ONE with GL_ONE_MINUS_SRC_ALPHA. The quad is drawn as a 4-vertex
        // GL_TRIANGLE_STRIP (mode 5).
        gl.glBlendFunc(1, 771);
        gl.glDrawArrays(5, 0, 4);
    }
    
        /**
         * Leaves the current scene, enters pendingScene and pushes it on sceneStack.
         * TextureCache.clearCaches then runs after every switch. It shares the object lock with
         * changeScene and returnScene.
         */
        private synchronized void applyPendingScene() 
        {
        	this.currentScene.onLeave();
            this.currentScene = this.pendingScene;
            this.currentScene.onEnter();
            this.sceneStack.add(this.pendingScene);
            
            
            if(NovelGameActivity.isDebuggable(activity))
            {
            	Log.d("changeSceneNow", pendingScene.toString());
            }
            // Cleared only after the debug log, which reads it.
            this.pendingScene = null;
            TextureCache.clearCaches();
        }
        
        /**
         * Pops the current scene and makes the one below it current. With one scene or none on
         * the stack, currentScene stays as it is.
         */
        private synchronized void returnSceneNow()
        {
        	this.currentScene.onLeave();
        	
        	// The popped entry was the current scene, so getLast then yields the one beneath it.
        	// With a single entry, the scene still gets onLeave but no matching onEnter.
        	if(this.sceneStack.size() > 1)
        	{
        		this.sceneStack.removeLast();
        		this.currentScene = (Stage)this.sceneStack.getLast();
        		 this.currentScene.onEnter();
        	}
                    
            TextureCache.clearCaches();
            
            if(NovelGameActivity.isDebuggable(activity))
            {
            	Log.d("ReturnSceneNow", sceneStack.toString());
            }
        }
        /**
         * Only arms the fade; onDrawFrame does the pop when transitionFrames reaches 15. A second
         * call while the return fade runs is ignored.
         */
        public final synchronized void returnScene()
        {
            // During a forward fade (returning false) this condition still passes. The call
            // restarts the count at 30 and turns that fade into a return.
            if(!this.returning || this.transitionFrames <= 0)
            {
                this.transitionFrames = 30;
                this.returning = true;
                
                if(NovelGameActivity.isDebuggable(activity))
                {
                	Log.d("ReturnScene", sceneStack.toString());
                }
            }
        }
        
        /**
         * Colour cleared to every frame unless blackFrames is positive; VideoStarter sets it to
         * black.
         */
        public final void setClearColor(float r, float g, float b)
        {
            this.clearRed = r;
            this.clearGreen = g;
            this.clearBlue = b;
        }
        
        /**
         * Reads the base directory from the FILE_PATH preference (private mode, default "/"). It
         * then posts a VideoStarter that builds and starts the player.
         */
        public final void playVideo(String aFileName)
{
final SharedPreferences prefs = this.activity.getSharedPreferences("TAGABITO", 0);
final String path = prefs.getString("FILE_PATH", "/");
NovelGameActivity.post(new VideoStarter(this, path, aFileName));
}
        
       
        /**
         * May be called from any thread. The action runs once during a later onDrawFrame, after
         * that frame's drawing and fade step.
         */
        public final void addFrameAction(FrameAction e)
        {
            pendingActions.add(e);
        }
        /**
         * Ignored during a fade. Otherwise inputState moves first, then each stage from current to
         * root gets onKey when scenesEnabled. The do-while needs a non-null currentScene.
         */
        public final void dispatchInput(KeyAction pressedKey)
        {
            
            if( transitionFrames <= 0 )
            {
                this.inputState.move(pressedKey);
            
            if (this.scenesEnabled ) 
            {
                Stage curScene = this.currentScene;
                
                do {
                    
                    curScene.onKey(pressedKey);
                    curScene = curScene.getParent();
                    
                }
                while ( curScene != null );
            
            }
            }
        }
        
        /**
         * Fading path. returning also ends false when the request is refused because a fade is
         * already running.
         */
        public final synchronized void changeScene(Stage newScene)
        {
            this.changeScene(newScene, false);
            this.returning = false;
        }
        /**
         * Accepted only when no fade runs; a refused request is dropped, not queued. With
         * fastTransition the swap happens now and the counter becomes -1, so onDrawFrame's fade
         * branches are skipped and input opens at once.
         */
        public final synchronized void changeScene(final Stage nextScene, boolean fastTransition)
        {
            if( this.transitionFrames <= 0 ) 
            {
                this.transitionFrames = 30;
                this.pendingScene = nextScene;
                this.returning = false;
                
                if( fastTransition == true ) 
                {
                    this.applyPendingScene();
                    this.transitionFrames = -1;
                }
            }
        }
        
        /**
         * Empties the history but leaves currentScene as it is, so a later pop finds only scenes
         * added after this call. System.gc asks for collection of textures no scene holds any
         * more.
         */
        public final void clearScenes()
        {
            this.sceneStack.clear();
            TextureCache.clearCaches();
            System.gc();
        }
        
        /**
         * Calls onBackKey on each stage from current to root, only outside a fade and when
         * scenesEnabled.
         */
        public final void dispatchBack() 
        {
            if ( transitionFrames <= 0 )
            {
                if ( scenesEnabled )
                {
                    Stage curScene = this.currentScene;
                    
                    do 
                    {
                        curScene.onBackKey();
                        curScene = curScene.getParent();
                    }
                    while ( curScene != null );
                    
                }
            }
        }
        /**
         * Calls onMenuKey on each stage from current to root, only outside a fade and when
         * scenesEnabled.
         */
        public final void dispatchMenu()
        {
            if ( transitionFrames > 0 ) 
            {
                return;
            }
            
            if ( scenesEnabled )
            {
            	Stage curScene = this.currentScene;
                
            	do
                {
                    curScene.onMenuKey();
                    curScene = curScene.getParent();
                    
                }
                while (curScene != null );   
            }    
        }
        
        /**
         * Outside a fade: stops any video, updates the navigator, then calls onSelectKey from current
         * to root when scenesEnabled.
         */
        public final void dispatchSelect()
        {
        	 if(transitionFrames <= 0)
        	 {
        		            if(this.video != null)
        		            {
        		            	// stopVideo only posts the teardown. The same select still reaches
        		            	// inputState and the stages in this call.
        		            	stopVideo();
        		            }
        		            inputState.updateAll();
        		            
        		            if(scenesEnabled)
        		            {
        		                Stage curScene = this.currentScene;
        		                
        		                do 
        		                {
        		                    curScene.onSelectKey();
        		                    curScene = curScene.getParent();
        		                }
        		                while (curScene != null);  
        		            }
        	 }
        	
        }
        public final SceneNavigator getInputState()
        {
            return this.inputState;
        }
        /**
         * Calls onDestroy on each stage from current to root; currentScene must be set.
         */
        public final void resumeScenes()
        {
            Stage curScene = this.currentScene;
            
            
            do
            {
                curScene.onDestroy();
                curScene = curScene.getParent();
            }
            while (curScene != null);
            
        }
        
        public final void pauseVideo()
        {
            if ( this.video != null ) 
            {
                this.video.pause();
            }
        }
        /**
         * Restarts playback only while this view has window focus, the same rule
         * onWindowFocusChanged applies.
         */
        public final void resumeVideo()
        {
            if ( this.hasWindowFocus() ) 
            {
                if (this.video != null) 
                {
                    this.video.start();
                }
            }
        }
        /**
         * The teardown runs later in VideoStopTask through NovelGameActivity.post, while
         * background music is paused here at once. Touches before that task runs can post more
         * than one stop.
         */
        public final void stopVideo()
        {
            if ( this.video != null ) 
            {
                NovelGameActivity.post(new VideoStopTask(this));
            	SoundManager.pauseBgm();
            	
            }
        }
        
        /**
         * Registers itself as its own renderer and marks ready only after the gesture detector and
         * navigator exist. The first scene is made in onSurfaceCreated, not here.
         */
        public SceneView(NovelGameActivity activity)
{
            super(activity);
            framePeriodNanos = oneSecondNanos / 30;
            transitionFrames = 0;
            frameCounter = 0;
            lastFrameStart = System.nanoTime();
            pendingActions = new CopyOnWriteArrayList();
            elapsedNanos = 0;
            viewHeight = 0;
            sleepNanos = 0;
            scale = 1.0f;
            offsetX = 0.0f;
            offsetY = 0.0f;
            viewWidth = 0;
            ready = false;
            boundTexture = 0;
            clearRed = 0.0f;
            clearGreen = 0.0f;
            clearBlue = 0.0f;
            blackFrames = 0;
            returning = false;
            scenesEnabled = true;
            
    	this.setRenderer(this);   
    	this.sceneStack = new LinkedList();
    	
        this.activity = activity;
        this.paint = new Paint();
        // -16777216 is 0xFF000000, opaque black.
        this.paint.setColor(-16777216);
        this.paint.setTextSize(24.0F);
        this.paint.setAntiAlias(true);
        this.fpsCounter = new FpsCounter(this);
        
        this.gestureDetector = new GestureDetector(this.activity.getApplicationContext(), this);
        this.inputState = new SceneNavigator();
        this.ready = true;
}
        
        public final boolean onDown(MotionEvent motionEvent)
        {
            return false;
        }
        
        /**
         * Any exception from the clear through the texture deletion is printed, and the frame
         * pacing below still runs.
         */
        public final void onDrawFrame(GL10 gl) 
        {    
        	try
        	{        
        		if(this.blackFrames > 0)
        		{
        			gl.glClearColor(0f, 0f, 0f, 1f);
        		}
        		else
        		{
        			gl.glClearColor(this.clearRed, this.clearGreen, this.clearBlue, 1.0f);
        		}
     	
        		// 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
        		gl.glClear(16640);
        		// The decrement falls between the clear and the sprite check. So with blackFrames
        		// at 1, this frame clears to black but its sprites are still drawn.
        		--this.blackFrames;
        		Stage curStage = this.currentScene;
                
        		Stage parent;
        		// Stages go from current to root with later draws on top, so a parent's sprites
        		// cover its child's. update runs even when blackFrames hides the sprites.
        		do {
        			curStage.update();
        			
        			Iterator spriteIter = curStage.children.iterator();

        			while (spriteIter.hasNext()) {
        				Sprite sprite = (Sprite) spriteIter.next();
        				
        				if (sprite.visible && sprite.currentFrame() != null && this.blackFrames <= 0)
        				{
        					this.drawSprite(gl, sprite, curStage);
        				}
        			}

        			if (curStage.getParent() != null) 
        			{
        				parent = curStage.getParent();
        				curStage = parent;
        			} 
        			else
        			{
        				break;
        			}
    	} while (parent != null);
          
          
          // Fade over 30 frames: 29..16 raise overlay opacity from 1/15 to 14/15, 15 swaps the
          // scene, and 14..0 lower it again to 0. transitionFrames counts down only while overlay
          // is set.
          if(this.overlay != null)
          {
        	  // The first frame after an accepted change sees 30 and sets opacity 0.
        	  if(this.transitionFrames > 15)
        	  {
                  this.overlay.setOpacity((1.0f * (30 - this.transitionFrames))/15f);
              }
              else if(this.transitionFrames == 15 && this.returning == false)
              {
                  this.applyPendingScene();
              }
              else if(this.transitionFrames == 15 && this.returning == true)
              {
            	  this.returnSceneNow();
              }
              else if(this.transitionFrames < 15 && this.transitionFrames >= 0)
              {
                  this.overlay.setOpacity((1.0f  * transitionFrames)/15f);
              }
              
              // After the swap, the overlay is placed with the new scene's zoom and offset.
              if(this.overlay.visible && this.overlay.currentFrame() != null && this.blackFrames <= 0)
              {
                  drawSprite(gl, this.overlay, this.currentScene);
              }
              // Locked because changeScene and returnScene read and set this counter under the
              // same lock.
              synchronized (this) {
                  --this.transitionFrames;
              }
          }
                
          // Each action runs once and is removed. Actions added meanwhile are not in this snapshot
          // and run next frame.
          if (this.ready)
          {
        	  Iterator actionIter = this.pendingActions.iterator();
          
        	  while(actionIter.hasNext())
        	  {
        		  FrameAction action = (FrameAction)actionIter.next();
        		  action.execute();
        		  this.pendingActions.remove(action);
        	  }
          }
            
          
          // GL names are deleted here because this is the thread that owns the context. Each
          // Texture is locked while its name is deleted and it is dropped from the list.
          TextureCache.getInstance(this.getContext());
          Iterator texIter = TextureCache.getTextures().iterator();
          
        	  while ( texIter.hasNext() )
        	  {
        		  Texture tex = (Texture)texIter.next();
                
        		  synchronized(tex) 
        		  {
        			  gl.glDeleteTextures(1, new int[] { tex.textureId }, 0);
        			  TextureCache.getInstance(getContext());
        			  TextureCache.getTextures().remove(tex);
        		  }
        	  }
        } 
        catch (Exception ex) 
{
            ex.printStackTrace();
}
        
        frameCounter++;
        if( frameCounter > 30L ) 
        {
            frameCounter = 0;
        }
        
        // Sleeps the rest of the 1/30 s period, but at least 1 ms. A 20 ms frame sleeps about 13.3
        // ms; a 40 ms frame sleeps 1 ms.
        elapsedNanos = System.nanoTime() - lastFrameStart;
        
        sleepNanos = framePeriodNanos - elapsedNanos;
        
        if( sleepNanos < oneMillisecondNanos )
            sleepNanos = oneMillisecondNanos;
        
        // Stamped as the expected wake time, so the next frame's elapsed time measures only that
        // frame's work.
        lastFrameStart = System.nanoTime() + sleepNanos;
        
        try {
            // Dividing by 10^6 truncates to whole milliseconds, so 13,333,333 ns sleeps 13 ms.
            Thread.sleep(sleepNanos/1000L/1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        FpsCounter counter = this.fpsCounter;
        counter.frameCount++;
        long currentTimeMillis = System.currentTimeMillis();
        // Once at least a second has passed, fps is frames × 1000 / elapsed ms; 31 frames in 1,010
        // ms gives about 30.7. The window then restarts.
        if (currentTimeMillis - counter.lastFpsTime >= 1000L)
        {
            counter.fps = (float) (counter.frameCount * 1000) / (currentTimeMillis - counter.lastFpsTime);
            String.valueOf(counter.fps);
            counter.lastFpsTime = currentTimeMillis;
            counter.frameCount = 0;
        }
        
        }
        
        /**
         * Maps fling velocity in pixels per second to a direction, with 960 as the threshold.
         * Horizontal is checked first; vertical overrides only when its magnitude is larger.
         * Example: vx 1500 and vy -2000 give RIGHT, then UP. Slower flings still send
         * onSwipe(NEUTRAL) to every stage.
         */
        public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY)
        {
            if( this.transitionFrames > 0 )
            {
                return false;
            }
            
            Stage curStage = this.currentScene;
            float pixelsPerSecond = 960.0f;
            Direction flingDirection = Direction.NEUTRAL;
            
            if( velocityX > pixelsPerSecond )
            {
                flingDirection = Direction.RIGHT;
            }
            
            if( velocityX < -pixelsPerSecond )
            {
                flingDirection = Direction.LEFT;
            }
            
            if( velocityY > pixelsPerSecond && ( Math.abs(velocityX) < Math.abs(velocityY) ) )
            {
                flingDirection = Direction.DOWN;
            }
            
            if( velocityY < -pixelsPerSecond && ( Math.abs(velocityX) < Math.abs(velocityY) ) )
            {
                flingDirection = Direction.UP;
            }
            
            do {
                
                curStage.onSwipe(flingDirection);
                curStage = curStage.getParent();
            }
            while( curStage != null );
            
            return false;
        }
        
        public final void onLongPress(MotionEvent e)
        {
        
        }
        
        /**
         * TextureCache.reset runs before the GL thread resumes.
         */
        public final void onResume()
        {
        	TextureCache.reset();
        	super.onResume();
        }
        
        /**
         * Each stage from current to root gets onDrag with the raw start and current points, the
         * step divided by scale, and the current point in design units. Returns true only for a
         * null event or a null current scene.
         */
        public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY)
        {
            if ( transitionFrames > 0 ) 
            {
                return false;
            }
            
            if((motionEvent == null) || (motionEvent1 == null))
            {
                return true;
            }
            
            Stage curScene = this.currentScene;
            
            if (curScene != null) 
            {
                do 
                {
                    PointF pointF = this.screenToWorld(motionEvent1.getX(), 
                                                       motionEvent1.getY());
                    
                    curScene.onDrag(motionEvent.getX(), motionEvent.getY(), 
                                    motionEvent1.getX(), 
                                    motionEvent1.getY(), distanceX/this.scale, 
                                    distanceY/this.scale, pointF.x, pointF.y);
                    
                    if (curScene.getParent() == null) 
                    {
                        return false;
                    }
                    
                    curScene = curScene.getParent();
                } 
                while (curScene != null);
                
                return false;
            }
            return true;
        }
        
        public final void onShowPress(MotionEvent motionEvent)
        {
        
        }
        
        /**
         * The tap point in design units goes to onTouchUpCancel from current to root; a stage
         * returning false ends the walk. The result is false on every path.
         */
        public final boolean onSingleTapUp(MotionEvent motionEvent)
        {
            if( transitionFrames > 0 )
            {
                return false;
            }
            
            Stage curScene = this.currentScene;
            
            PointF pointF = this.screenToWorld(motionEvent.getX(), motionEvent.getY());
            
            do 
            { 
                if ( !curScene.onTouchUpCancel(pointF.x, pointF.y) )
                {
                    return false;
                }
        
                curScene = curScene.getParent();
            } 
            
            while ( curScene != null );
            
            return false;
        }
        
        public final void onSurfaceChanged(GL10 gl, int width, int height)
        {
            int viewWidth = width;
            int viewHeight = height;
            
            // Fit a 960x640 area into the surface, letterboxing the remaining space
            if( viewWidth * 640 <= viewHeight * 960 &&
                viewWidth >= viewHeight )
            {
                scale = ((float)viewWidth )/ 960.0f;
                offsetY = ( (int) ( viewHeight - (640.0f )*(scale) ) ) / 2;
                offsetX = 0.0f;
            }
            else
            {
                scale = ((float)viewHeight )/ 640.0f;
                offsetX = ( (int) ( viewWidth - (960.0f )*( scale ) ) ) / 2;
                offsetY = 0.0f;
            }
            
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            
            // The viewport covers only the fitted 960x640 area, so the ortho box of -1.5..1.5 by
            // -1..1 maps onto it at 3:2.
            gl.glViewport((int)offsetX, (int)offsetY,
                          (int)(width-offsetX * 2.0f), 
                          (int)(height - offsetY * 2.0f));
            
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(-1.5f, 1.5f, -1.0f,1.0f, -1, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            // Reinitialises TextureCache only when the context object differs from the one it
            // holds.
            if( TextureCache.getGL() != gl )
            {
                TextureCache.init(gl, this );
            }
            
            // glVertexPointer needs a direct, native-order buffer; this one quad serves every
            // drawSprite call.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(quadVertices.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            FloatBuffer vertexBuf = byteBuf.asFloatBuffer();
            vertexBuf.put(quadVertices);
            vertexBuf.position(0);
            gl.glVertexPointer(2, 5126, 0, vertexBuf);
            // 32886 is GL_COLOR_ARRAY and 3042 is GL_BLEND.
            gl.glEnableClientState(32886);
            gl.glBlendFunc(1, 771);
            gl.glEnable(3042);
        }
        
        public final void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
        {
            // Texture names from an earlier context are not valid in a new one, so the cache is
            // reinitialised and reset.
            if( TextureCache.getGL() != gl )
            {
                TextureCache.init(gl, this);
                TextureCache.reset();
            }
            
            // 3553 is GL_TEXTURE_2D. The new context has no texture bound yet.
            gl.glEnable(3553);
            this.boundTexture = 0;
            
            // The title scene is made only once, so a recreated surface keeps the existing scene
            // and stack.
            if( currentScene == null)
            {
                this.currentScene = new TitleScene(this.activity.getApplicationContext(), this);
                this.sceneStack.add(this.currentScene);
            }
        }
        
        /**
         * Feeds the gesture detector first and then handles raw down (0) and up (1) itself. Stages
         * are collected from current to root and visited in reverse, root first, until one returns
         * false. Returning false during a fade makes the framework skip the rest of that gesture.
         */
        public final boolean onTouchEvent(MotionEvent motionEvent)
        {
            if(this.transitionFrames > 0)
            {
                return false;
            }
            try
            {
            this.gestureDetector.onTouchEvent(motionEvent);
            PointF pointF = this.screenToWorld(motionEvent.getX(), motionEvent.getY());
            
            Stage curScene = this.currentScene;
            
            if( curScene==null )
            {
                return true;  
            }
            
            CopyOnWriteArrayList stageList = new CopyOnWriteArrayList();
            
            do
            {
                stageList.add( curScene );
                curScene = curScene.getParent();
            }
            
            while( curScene != null );
            
            switch( motionEvent.getAction() )
            {
                case 0 :
                    for( int i=stageList.size()-1; i>=0; i-- )
                    {
                        if(!((Stage)stageList.get(i)).onTouchDown(pointF.x, pointF.y))
                        {
                            break;
                        }
                    }
                    break;
                case 1 :
                    for( int i=stageList.size()-1; i>=0; i-- )
                    {
                        if( !( (Stage) stageList.get( i ) ).onTouchUp( pointF.x, pointF.y ) )
                        {
                            break;
                        }
                    }
                    break;
            }
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
            return true;
        }
        
        
        
        /**
         * Tells every stage first, then pauses the video on focus loss and restarts it on gain.
         * With no current scene it returns before touching the video.
         */
        public final void onWindowFocusChanged(boolean hasFocus)
        {
            Stage curScene = this.currentScene;
            
            if(curScene==null)
            {
                return;
            }
            
            do
            {
                curScene.onFocusChanged(hasFocus);
                curScene = curScene.getParent();
            }
            
            while( curScene != null);
            
            if(hasFocus == false)
            {
                if(this.video != null)
                {
                    this.video.pause();
                }
            }
            else
            {
                if(this.video != null)
                {
                    this.video.start();
                }
            }
        }
        

        static 
        {
            final long secondNanos = TimeUnit.SECONDS.toNanos(1L);
            quadVertices = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
            oneSecondNanos = secondNanos;
            oneMillisecondNanos = TimeUnit.MILLISECONDS.toNanos(1L);
        }

}
