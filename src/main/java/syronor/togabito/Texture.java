/*
 * Wraps one GL texture made from a Bitmap. The constructor records sizes and queues a
 * TextureUploader on the GLSurfaceView's GL thread. The uploader pads the image into a
 * power-of-two bitmap, uploads it and builds texture coordinates covering only the image. loaded
 * turns true only after that, and drawSprite skips the texture until then. When the object is
 * finalized it passes itself to TextureCache.addTexture.
 */
package syronor.togabito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture
{
    
    public FloatBuffer texCoords;
    
     int height;
     int textureWidth;
     int textureHeight;
     
    private boolean dirty;
    private int filter;
    
   public boolean loaded;
   public int textureId;
    
   float scaleX;
    float scaleY;
    private float offsetX;
    private float offsetY;
    
    
    int width;
    
    protected Texture()
    {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.dirty = false;
        // 9729 is GL_LINEAR, used for both the min and mag filters in uploadBitmap.
        this.filter = 9729;
    }
    
    protected Texture(Bitmap bmp, GLSurfaceView view) 
    {
        this();
        
        view.queueEvent(new TextureUploader(this, bmp));
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        // Set now so getWidth and getHeight have values before the queued upload runs.
        this.textureWidth = nextPowerOfTwo(this.width);
        this.textureHeight = nextPowerOfTwo(this.height);
    }
    
    /**
     * Rounds up to a power of two by spreading the top set bit of v-1 into all lower bits, then
     * adding one. 600 becomes 599, then 1023, then 1024; 512 stays 512; 0 and negatives give 0.
     */
    public static int nextPowerOfTwo(int v) 
    {
        if (v < 0) return 0;
        
        v--;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v++;
        
        return v;
    }
    
     /**
      * Issues GL calls through TextureCache.getGL, so it runs on the GL thread; TextureUploader
      * reaches it through queueEvent.
      */
     void uploadBitmap(Bitmap bmp) 
     {
    	 this.width = bmp.getWidth();
    	 this.height = bmp.getHeight();
         int[] textures = new int[1];
         
         if(this.width < this.height)
         {
        	 int larger = this.height;
         }
         
         this.textureWidth = nextPowerOfTwo(this.width);
         this.textureHeight = nextPowerOfTwo(this.height);
         // Copies the image into the top-left of a power-of-two ARGB bitmap; a 600x400 image lands
         // in a 1024x512 texture.
         Bitmap bitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         canvas.drawBitmap(bmp, 0.0f, 0.0f, null);
         
         
         this.offsetX = 0.0f;
         this.offsetY = 0.0f;
         // Fraction of the padded texture the image fills, e.g. 600/1024 ≈ 0.586 and 400/512 =
         // 0.78125. updateTexCoords uses these so the padding is never sampled.
         this.scaleX = (this.width * 1.0f) / this.textureWidth;
         this.scaleY = (this.height * 1.0f) / this.textureHeight;
         
         // For width 0, nextPowerOfTwo also gives 0 and the division yields NaN, so the scale is
         // forced to 0.
         if(this.width == 0)
         {
        	 this.scaleX = 0;
         }
         if(this.height == 0)
         {
        	 this.scaleY = 0;
         }
         
         GL10 gl = TextureCache.getGL();
         gl.glGenTextures(1, textures, 0);
         textureId = textures[0];
         gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
         

         GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
         
         gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, this.filter);
         gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, this.filter);
         // 10242 and 10243 are GL_TEXTURE_WRAP_S and GL_TEXTURE_WRAP_T, and 33071 is
         // GL_CLAMP_TO_EDGE, so edge texels do not wrap around.
         gl.glTexParameterf(3553, 10242, 33071.0f);
         gl.glTexParameterf(3553, 10243, 33071.0f);
         // texImage2D has already copied the pixels to GL, so the padded copy is released.
         bitmap.recycle();
         this.updateTexCoords();
     }
     
        /**
         * Builds a direct, native-order buffer of four (s, t) pairs in the same corner order as
         * SceneView's quad. It spans 0..scaleX and 0..scaleY.
         */
        public final void updateTexCoords() 
        {
			float[] texCoordArray = { 0f, 0f, scaleX * 1f, 0f, 0f, scaleY * 1f,
					scaleX * 1f, scaleY * 1f };

			ByteBuffer byteBuf = ByteBuffer.allocateDirect(texCoordArray.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			texCoords = byteBuf.asFloatBuffer();
			texCoords.put(texCoordArray);
			texCoords.position(0);
		}
        
        
        public final int getWidth()
        {
        	return this.width;
        }
        
        public final int getHeight()
        {
        	return this.height;
        }
        

        /**
         * Runs on the finalizer thread. Exceptions from addTexture are printed so that
         * super.finalize still runs.
         */
        protected void finalize() throws Throwable 
        {
            try
            {
                TextureCache.addTexture(this);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                super.finalize();
            }
        }
}
