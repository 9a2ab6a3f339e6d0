/*
 * GL-thread job queued by the Texture constructor. It uploads the bitmap, sets loaded only after
 * the upload, then recycles the source bitmap.
 */
package syronor.togabito;

import android.graphics.Bitmap;

final class TextureUploader implements Runnable 
{
    private Texture texture;
    private Bitmap bitmap;
    
    public TextureUploader(Texture tex, Bitmap bmp) 
    {
        this.texture = tex;
        this.bitmap = bmp;
    }
    

    public final void run() {
        this.texture.uploadBitmap(this.bitmap);
        this.texture.loaded = true;
        bitmap.recycle();
    }
}
