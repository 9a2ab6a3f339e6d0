/*
 * Untextured options button that holds a fixed value. On release it calls setSlotValue to set the
 * slot named by its slot field to that value; slot starts at 0 until its creator assigns it.
 */
package syronor.togabito.scene;

import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class SlotButton extends TexturedSprite {
    private OptionsScene scene;
    int slot;
    private final int value;

    SlotButton(OptionsScene s, double x, double y, Texture texture, int z,
            int value) {
        super(x, y, null, 50);

        this.scene = s;
        this.value = value;
    }

    @Override
    public final void onRelease() {
        this.scene.setSlotValue(this.slot, this.value);
        super.onRelease();
    }
}
