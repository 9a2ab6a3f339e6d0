/*
 * Holds one navigable sprite and its four direction links, each of which may be a sprite, a
 * FrameAction or null.
 */
package syronor.togabito;

final class NavEntry {

	TexturedSprite target;
	Object up, down, left, right;
	public NavEntry(SceneNavigator navigator, TexturedSprite child, Object up, Object down, Object left, Object right) {
		this.target = child;
		this.up = up;
		this.down = down;
		this.left = left;
		this.right = right;
	}

}
