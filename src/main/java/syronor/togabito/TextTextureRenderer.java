/*
 * Renders lines of text into a power-of-two bitmap and uploads it as the GL texture of a
 * TextTexture. run sets the texture's size, paint, scale and id, draws every line as a black
 * shadow plus the paint's own color, uploads with linear filtering, recycles the bitmap and marks
 * the texture loaded. GL calls use TextureCache.getGL(), so run needs to execute where that GL
 * context is current.
 */
package syronor.togabito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class TextTextureRenderer implements Runnable {
	private TextTexture target;
	private String[] lines;
	private int width;
	private int height;
	private Paint paint;
	/**
	 * Per-line x offsets stored as Float and matched to lines by index; null draws every line at x
	 * = 0.
	 */
	private ArrayList offsets;

	public TextTextureRenderer(TextTexture target, String[] lines,
			int width, int height, Paint paint, ArrayList offsets) {
		this.target = target;
		this.lines = lines;
		this.width = width;
		this.height = height;
		this.paint = paint;
		this.offsets = offsets;

	}

	@Override
	public final void run() {
		TextTexture texture = target;
		String[] l = lines;
		int width = this.width;
		int height = this.height;
		Paint paint = this.paint;
		ArrayList offsets = this.offsets;
		try {
			texture.paint = paint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			Bitmap bmTemp;
			int[] textureIds = new int[1];
			GL10 gl;

			texture.width = width;
			texture.height = height;

			// Zero or negative sizes become 1 before the bitmap is sized, while the scale below
			// still uses the values as passed in.
			if (width <= 0) {
				texture.width = 1;
			}
			if (height <= 0) {
				texture.height = 1;
			}

			// The extra 2 pixels leave room for the shadow, which is drawn 2 px right of and below
			// each line.
			texture.textureWidth = TextTexture.nextPowerOfTwo(texture.width + 2);
			texture.textureHeight = TextTexture.nextPowerOfTwo(texture.height + 2);
			bmTemp = Bitmap.createBitmap(texture.textureWidth,
					texture.textureHeight, Bitmap.Config.ARGB_4444);

			Canvas c = new Canvas(bmTemp);
			for (int i = 0; i < l.length; i++) {
				int textHeight = -(int) (fm.top - fm.bottom);
				if (offsets != null) {
					int color = paint.getColor();
					// The shadow goes first so the colored text covers it, and the paint's color
					// is restored afterwards.
					paint.setColor(Color.BLACK);
					c.drawText(l[i], ((Float) offsets.get(i)).floatValue() + 2,
							-fm.ascent + (i * textHeight) + 2, paint);
					paint.setColor(color);
					c.drawText(l[i], (((Float) offsets.get(i)).floatValue()),
							-fm.ascent + (i * textHeight), paint);
				} else {
					int color = paint.getColor();
					paint.setColor(Color.BLACK);
					c.drawText(l[i], 2, -fm.ascent + (i * textHeight) + 2, paint);
					paint.setColor(color);
					c.drawText(l[i], 0, -fm.ascent + (i * textHeight), paint);
				}
			}
			// The fraction of the texture the text covers: width 100 in a 128-wide texture gives
			// 0.78125.
			texture.scaleX = (1.0f * width) / texture.textureWidth;
			texture.scaleY = (1.0f * height) / texture.textureHeight;
			gl = TextureCache.getGL();
			gl.glGenTextures(1, textureIds, 0);
			texture.textureId = textureIds[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmTemp, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// GL now holds its own copy of the pixels, so the bitmap can be freed.
			bmTemp.recycle();
			texture.updateTexCoords();
		} catch (Exception ie) {
			ie.printStackTrace();
		}
		// The loaded flag is set to true whether drawing succeeded or failed.
		target.loaded = true;
	}
}
