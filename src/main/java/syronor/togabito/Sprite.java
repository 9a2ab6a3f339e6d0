/*
 * Holds a drawable's position, scale, tint, animation frames and per-frame velocity. Every colour
 * or opacity change rebuilds a direct buffer of per-corner colours. onFrame advances a counter and
 * applies dx and dy, and currentFrame uses that counter to step through the frames.
 */
package syronor.togabito;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Sprite extends ActionHandler {

	public double x;
	public double y;	
	public double drawOffsetY = 0;
	public double drawOffsetX = 0;
	
	public double scaleX = 1;
	public double scaleY = 1;	
	
	public boolean attached = false;
	public int angle;
	public int width;
	public int height;
	public int type;
	public boolean visible;
	public double drawScaleX;
	public double drawScaleY;
	
	public double dx;
	public double dy;
	
	protected float red = 1;
	protected float green = 1;
	protected float blue = 1;
	protected float opacity = 1;	
	
	public float pivotX = 0;
	public float pivotY = 0;
	
	public Stage parent;		
	
	private Texture[] frames;
	public int frameInterval;	
	public int frameCounter;
	private double startX;
	public double startY;
	
	protected FloatBuffer vertexBuffer;		
	
	public Sprite(double x, double y, Texture texture, int type) {
		this.x = x;
		this.y = y;
		// The starting position is kept so reset() can return to it.
		startX = x;
		startY = y;		
		frames = new Texture[1];
		frames[0] = texture;		
		if (texture != null) {
			width = texture.width;
			// A null texture leaves width and height at 0.
			height = texture.height;
		}		
		this.type = type;
		visible = true;
		drawScaleX = 1;
		drawScaleY = 1;		
		frameInterval = 0;		
		
		updateVertices();
	}
	
	// Per-vertex colours for the four corners, premultiplied by opacity
	private void updateVertices() {
		float[] vertices = { red * opacity, green * opacity, blue * opacity, opacity, red * opacity, green * opacity, blue * opacity, opacity, red * opacity, green * opacity, blue * opacity, opacity, red * opacity, green * opacity, blue * opacity, opacity };
		
		// A new direct buffer in native byte order is allocated on every colour change.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}
	
	public void setX(double x) {
		this.x = x;	
	}	
	
	public final void setOpacity(float _opacity){
		opacity = _opacity;
		updateVertices();
	}
	
	public final void setColor(float _red, float _green, float _blue) {
		red = _red;
		green = _green;
		blue = _blue;
		updateVertices();
	}
	
	public final void setColorAlpha(float _red, float _green, float _blue, float _opacity) {
		red = _red;
		green = _green;
		blue = _blue;
		opacity = _opacity;
		updateVertices();
	}
	
	@Override
	public void onAttach(Stage scene) {
		super.onAttach(scene);
		parent = scene;
		attached = true;
	}	
	
	public final void setFrames(Texture[] _frames, int interval) {
		frames = _frames;		
		frameInterval = interval;
	}
	/**
	 * Inclusive bounds test that uses the scaled size but ignores the draw offsets and pivot; for
	 * example x=10, width=20 and scaleX=2 accept _x from 10 to 50.
	 */
	public final boolean contains2(int _x, int _y) {
		if (x > _x)
		return false;
		
		if (x + width * scaleX < _x)
		return false;
		
		if (y > _y)
		return false;
		
		if (y + height * scaleY < _y)
		return false;
		
		return true;
		}
	public void setY(double y)  {
		this.y = y;		
	}
	/**
	 * Replaces only the first frame and takes its size, ignoring null; setFrameRaw below skips the
	 * size update and accepts null.
	 */
	public final void setFrame(Texture frame) {
		if (frame != null) {			
		frames[0] = frame;		
			width = frame.width;
			height = frame.height;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;		
	}
	
	public final void setFrameRaw(Texture frame) {
		frames[0] = frame;
	}
	
	@Override
	public void onFrame() {
		super.onFrame();		
		frameCounter++;
		
		if (dx != 0) 
			x += dx;
		
		if (dy != 0)
			y += dy;		
	}
	
	/**
	 * Clears attached even when there is no parent.
	 */
	public void detach() {
		if (parent != null) {
			parent.removeChild(this);
		}		
		attached = false;
	}
	
	public final void reset() {
		x = startX;
		y = startY;
	}	
	
	public final Texture currentFrame() {
		if (frames == null)
			return null;

		// With an interval of 5 and 3 frames, counter values 0 to 4 show frame 0, 5 to 9 show
		// frame 1, and 15 wraps back to frame 0; an interval of 0 or less keeps the first frame.
		if (frameInterval > 0) {
			return frames[(frameCounter / frameInterval) % frames.length];
		} else {
			return frames[0];
		}		
	}
	public final float getAlpha() {
		return opacity;
	}
}
