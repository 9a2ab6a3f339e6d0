/*
 * Builds a vertical gauge from child sprites in one of two modes. In image mode, a draggable
 * handle held between y and height minus its own height reports its position to the listener.
 * Otherwise, a translucent white bar slides over a black back as setProgress is called.
 */
package syronor.togabito.support;

import java.lang.ref.WeakReference;

import syronor.togabito.BoundedNode;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.TextureCache;

/** ゲージスプライト。 */
public final class Gauge extends Sprite {
	private Sprite fill;
	BoundedNode sprite;
	/**
	 * Held weakly so the gauge does not keep the listener reachable; GaugeSprite checks for null
	 * before each call.
	 */
	WeakReference listener;
	private double fillWidth;
	private Sprite back;
	private boolean useImage;

	public Gauge(double x, double y, double width, double height, int z, ProgressListener listener,
			boolean useImage, double gain) {
		super(x, y, null, z);
		// gain is raised to at least height + 20, so height 100 with gain 50 gives gain 120.
		if (height + 20 > gain) gain = height + 20;
		if (useImage) {
			sprite = new GaugeSprite(this, (int) (x - 50), (int) (y - 30), TextureCache.loadImage("q01"), z + 3);
			sprite.movableX = false;
			sprite.maxY = (int) height - sprite.height;
			sprite.minY = (int) y;
			fill = new Sprite((int) (x - 25), (int) (y - 30), TextureCache.loadImage("black"),
					z + 1);
			fill.drawScaleX = 3.125;
			fill.drawScaleY = 1.875 + height;
			fill.setOpacity(1.0f);
		} else {
			back = new Sprite(x, y, TextureCache.loadImage("black"), z + 1);
			back.drawScaleY = height / 16.0;
			back.setOpacity(0.6f);
			fill = new Sprite(x, y, TextureCache.loadImage("white"), z + 2);
			fill.drawScaleY = height / gain * height / 16.0;
			fill.setOpacity(0.6f);
			// Bar length: height 100 with gain 120 gives about 83.3.
			fillWidth = Math.abs(height / gain * height);
		}
		this.listener = new WeakReference(listener);
		this.width = (int) width;
		this.height = (int) height;
		this.useImage = useImage;
	}

	@Override
	public final void onAttach(Stage n) {
		if (fill != null) n.addChild(fill);
		if (back != null) n.addChild(back);
		if (sprite != null) {
			n.addChild(sprite);
		}
		super.onAttach(n);
	}

	public final void setProgress(double progress) {
		if (!useImage) {
			// progress 0 puts the bar's top at y, and progress 1 puts its bottom at y + height;
			// with the numbers above, the top moves down about 16.7.
			fill.y = y + (height - fillWidth) * progress;
		} else {
			sprite.y = y + (height - sprite.height) * progress;
		}
	}

	@Override
	public final void detach() {
		if (fill != null) fill.detach();
		if (back != null) back.detach();
		if (sprite != null) sprite.detach();
		super.detach();
	}
}
