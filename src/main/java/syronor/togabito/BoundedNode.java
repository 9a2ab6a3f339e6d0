package syronor.togabito;

public class BoundedNode extends TexturedSprite {
	public boolean xValid = true, yValid = true;
	public int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE,
			maxY = Integer.MIN_VALUE;

	public BoundedNode(int x, int y, Texture t, int z) {
		super(x, y, t, z);
	}

	public void setOffset(double x, double y) {
	}
}
