/*
 * Draws a resizable frame from the nine tiles of the f03 texture. The frame sprite itself shows
 * tiles[4], and onAttach adds eight 20-pixel pieces around it. Tiles 0, 2, 6 and 8 sit at type +
 * 2, and the stretched tiles 1, 3, 5 and 7 sit at type + 1. setX, setY, setVisible and detach
 * forward to those pieces, so they may be called only after onAttach.
 */
package syronor.togabito.support;

import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;

public final class WindowFrame extends Sprite {
	private Sprite frameBottom;
	private Sprite topEdge;
	private Sprite topRightCorner;
	private Sprite bottomLeftCorner;
	private Sprite bottomRightCorner;
	private Sprite leftEdge;
	private Sprite rightEdge;
	private Sprite bottomEdge;
	private Texture[] tiles = TextureCache.loadTiles("f03", 3, 3);

	/**
	 * width and height are in pixels, and rowCount is stored directly as height.
	 */
	public WindowFrame(double x, double y, Texture texture, int type, int width, int rowCount) {
		super(x, y, null, type);
		setFrameRaw(tiles[4]);
		this.width = width;
		height = rowCount;

	}

	/**
	 * Reapplies the onAttach offsets using the current width. Stretch factors stay as onAttach set
	 * them, so changing width after attach moves the pieces without rescaling them.
	 */
	@Override
	public final void setX(double x) {
		this.topEdge.x = x;
		this.topRightCorner.x = this.width + x - 20;
		this.bottomLeftCorner.x = x;
		this.bottomRightCorner.x = this.width + x - 20;
		this.bottomEdge.x = this.width + x - 20;
		this.leftEdge.x = x;
		this.rightEdge.x = x;
		this.frameBottom.x = x;
		super.setX(x);
	}

	@Override
	public final void onAttach(Stage stage) {

		// Example with x 10, y 20, width 200 and height 100: tiles[0] goes at (10, 20), tiles[2]
		// at (190, 20), tiles[6] at (10, 100) and tiles[8] at (190, 100). tiles[1] and tiles[7]
		// stretch 10 times across, and tiles[3] and tiles[5] stretch 5 times down.
		this.topEdge = new Sprite(this.x, this.y, tiles[0], type + 2);
		stage.addChild(this.topEdge);
		this.topRightCorner = new Sprite(this.x + this.width - 20, this.y, tiles[2], type + 2);
		stage.addChild(this.topRightCorner);
		this.bottomLeftCorner = new Sprite(this.x, this.y + this.height - 20, tiles[6], type + 2);
		stage.addChild(this.bottomLeftCorner);
		this.bottomRightCorner = new Sprite(this.x + this.width - 20, this.y + this.height - 20, tiles[8], type + 2);
		stage.addChild(bottomRightCorner);
		this.leftEdge = new Sprite(this.x, this.y, tiles[3], type + 1);
		this.leftEdge.drawScaleY = this.height / 20.0;
		stage.addChild(this.leftEdge);
		this.bottomEdge = new Sprite(this.x + this.width - 20, this.y, tiles[5], type + 1);
		this.bottomEdge.drawScaleY = this.height / 20.0;
		stage.addChild(this.bottomEdge);
		this.rightEdge = new Sprite(this.x, this.y, tiles[1], type + 1);
		this.rightEdge.drawScaleX = this.width / 20.0;

		stage.addChild(this.rightEdge);
		this.frameBottom = new Sprite(this.x, this.y + this.height - 20, tiles[7], type + 1);
		this.frameBottom.drawScaleX = this.width / 20.0;
		stage.addChild(this.frameBottom);
		super.onAttach(stage);
	}

	@Override
	public final void setY(double y) {
		this.topEdge.y = y;
		this.topRightCorner.y = y;
		this.bottomLeftCorner.y = this.height + y - 20;
		this.bottomRightCorner.y = this.height + y - 20;
		this.leftEdge.y = y;
		this.bottomEdge.y = y;
		this.rightEdge.y = y;
		this.frameBottom.y = this.height + y - 20;
		super.setY(y);
	}

	@Override
	public final void setVisible(boolean visible) {
		this.topEdge.visible = visible;
		this.topRightCorner.visible = visible;
		this.bottomLeftCorner.visible = visible;
		this.bottomRightCorner.visible = visible;
		this.leftEdge.visible = visible;
		this.bottomEdge.visible = visible;
		this.rightEdge.visible = visible;
		this.frameBottom.visible = visible;
		super.setVisible(visible);
	}

	@Override
	public final void detach() {
		this.topEdge.detach();
		this.topRightCorner.detach();
		this.bottomLeftCorner.detach();
		this.bottomRightCorner.detach();
		this.leftEdge.detach();
		this.bottomEdge.detach();
		this.rightEdge.detach();
		this.frameBottom.detach();
		super.detach();
	}
}
