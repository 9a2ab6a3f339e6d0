/*
 * Shakes each sprite placed in items by setting its draw offset to (5, 5) when the frame counter
 * mod 4 is 0 and to (-5, -5) when it is 2, while odd frames keep the last offset.
 */
package syronor.togabito.support;

import java.util.ArrayList;
import java.util.Iterator;

import syronor.togabito.ActionHandler;
import syronor.togabito.Sprite;

public final class BounceAnimator extends ActionHandler {
	private int frame = 0;
	ArrayList items = new ArrayList();

	@Override
	public final void onFrame() {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			Sprite charc = (Sprite) (iterator.next());
			// Flip the offset every two frames to shake the characters
			if (frame % 4 == 0) {
				charc.drawOffsetX = 5;
				charc.drawOffsetY = 5;
			} else if (frame % 4 == 2) {
				charc.drawOffsetX = -5;
				charc.drawOffsetY = -5;
			}
		}
		frame++;
	}
}
