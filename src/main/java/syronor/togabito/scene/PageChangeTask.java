/*
 * Frame action that rebuilds the save/load grid for one page. It detaches the old slot sprites,
 * adds six slots through addSlot, and wires the navigator so arrow keys move within the grid and
 * step off its sides into page turns.
 */
package syronor.togabito.scene;

import java.util.Iterator;
import java.util.Objects;

import syronor.togabito.FrameAction;
import syronor.togabito.SceneView;
import syronor.togabito.Sprite;
import syronor.togabito.TexturedSprite;

final class PageChangeTask extends FrameAction {
    final SaveLoadScene scene;
    private final int page;

    PageChangeTask(SaveLoadScene s, SceneView view, int value, int page) {
        super(view, 0);

        this.scene = s;
        this.page = page;
    }

    @Override
    public final void execute() {
        Iterator itr = this.scene.slotItems.iterator();
        while (itr.hasNext()) {
            Sprite sprite = (Sprite) itr.next();
            sprite.detach();
        }
        this.scene.slotItems.clear();
        // The old page's entries and focus go too, so ENTER does not act on a slot no longer shown.
        this.scene.navigator.clear();

        // The page is set here as well as in onSwipe, so a page tab tap also updates currentPage.
        this.scene.currentPage = this.page;

        // Six slots per page in a 2-column, 3-row grid
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                // The slot number is 2·row + column + page·6. For page 2, row 1, column 1 that
                // gives slot 15, placed at (495, 250).
                this.scene.addSlot((i << 1) + j + this.scene.currentPage * 6,
                        j * 480 + 15, i * 160 + 90);
            }
        }

        int index = 0;

        // The page may hold at most six TexturedSprite items. In the order they were added, slot k
        // of the page lands in entries[k].
        TexturedSprite[] entries = new TexturedSprite[6];

        Iterator itr2 = this.scene.slotItems.iterator();
        while (itr2.hasNext()) {
            Sprite sprite = (Sprite) itr2.next();
            if ((sprite instanceof TexturedSprite)) {
                entries[index] = ((TexturedSprite) sprite);
                index++;
            }
        }

        LeftArrowTask leftTask = new LeftArrowTask(this, (SceneView) Objects
                .requireNonNull(this.scene.state), 0);
        RightArrowTask rightTask = new RightArrowTask(this, (SceneView) Objects
                .requireNonNull(this.scene.state), 0);

        // By grid position, each entry is followed by the slot above, the slot below (wrapping
        // between the top and bottom rows), and its left and right targets. Left of column 0 is
        // rightTask (previous page) and right of column 1 is leftTask (next page).
        this.scene.navigator.addEntry(entries[0], entries[4], entries[2], rightTask,
                entries[1]);
        this.scene.navigator.addEntry(entries[1], entries[5], entries[3], entries[0],
                leftTask);
        this.scene.navigator.addEntry(entries[2], entries[0], entries[4], rightTask,
                entries[3]);
        this.scene.navigator.addEntry(entries[3], entries[1], entries[5], entries[2],
                leftTask);
        this.scene.navigator.addEntry(entries[4], entries[2], entries[0], rightTask,
                entries[5]);
        this.scene.navigator.addEntry(entries[5], entries[3], entries[1], entries[4],
                leftTask);
        this.scene.navigator.setFallback(entries[0]);
    }
}
