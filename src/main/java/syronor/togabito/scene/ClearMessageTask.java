/*
 * Runnable that calls handleStatus with an empty string on the shared activity instance, keeping
 * no reference to its TitleScene.
 */
package syronor.togabito.scene;

import syronor.togabito.NovelGameActivity;

final class ClearMessageTask implements Runnable {
    ClearMessageTask(TitleScene parent) {
    }

    @Override
    public final void run() {
        NovelGameActivity.getInstance().handleStatus("");
    }
}
