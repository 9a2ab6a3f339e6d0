/*
 * Text texture that exposes the Paint it was drawn with; its uploadBitmap does nothing because
 * TextTextureRenderer uploads the pixels itself.
 */
package syronor.togabito;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class TextTexture extends Texture {

	Paint paint;

	public final Paint getPaint() {
		return paint;
	}

	@Override
	final void uploadBitmap(Bitmap bitmap) {
	}
}
