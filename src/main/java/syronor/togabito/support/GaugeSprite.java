package syronor.togabito.support;

import syronor.togabito.BoundedNode;
import syronor.togabito.Texture;

final class GaugeSprite extends BoundedNode {
	private Gauge gauge;

	GaugeSprite(Gauge gauge, int x, int y, Texture t, int z) {
		super(x, y, t, z);
		this.gauge = gauge;
	}

	@Override
	public final void onDragged(double x, double y) {
		// Reports the handle's relative position to the listener, if it is still alive.
		if (gauge.listener.get() != null) ((ProgressListener) gauge.listener.get())
				.onProgress((this.y - gauge.sprite.height) / (maxY - gauge.sprite.height));
		// Stage.onDrag has already moved and clamped the handle, so this is its new y; the base
		// onDragged does nothing.
		super.onDragged(x, y);
	}
}
