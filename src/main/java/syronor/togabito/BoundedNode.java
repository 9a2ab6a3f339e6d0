/*
 * Textured sprite with per-axis movability flags, position limits and an empty onDragged hook for
 * subclasses to override.
 */
package syronor.togabito;

public class BoundedNode extends TexturedSprite {
	public boolean movableX = true, movableY = true;
	/**
	 * Limits start at the int extremes, so no bound applies until one is set.
	 */
	public int maxX = Integer.MAX_VALUE, minX = Integer.MIN_VALUE, maxY = Integer.MAX_VALUE,
			minY = Integer.MIN_VALUE;

	public BoundedNode(int x, int y, Texture t, int z) {
		super(x, y, t, z);
	}

	public void onDragged(double x, double y) {
	}
}
