/*
 * Runnable that sets the vertical position of the title menu's close tab from the display height
 * and NovelGameActivity.adHeight, and does nothing when there is no tab.
 */
package syronor.togabito.scene;

import android.view.WindowManager;

import syronor.togabito.NovelGameActivity;

final class LayoutUpdater implements Runnable {
    private TitleMenuScene scene;

    LayoutUpdater(TitleMenuScene parent) {
        this.scene = parent;
    }

    @Override
    public final void run() {
        // SplashSetup detaches the tab and nulls this field, so the tab may already be gone when
        // this runs.
        if (this.scene.closeTab != null) {
            WindowManager windowManager = (WindowManager)NovelGameActivity.getAppContext().getSystemService("window");
            // The default display's height is in pixels; dividing by it converts adHeight into the
            // 640-unit scene height.
            int height = windowManager.getDefaultDisplay().getHeight();
            // Scales adHeight by 640/height and lifts the tab 90 units. For example, adHeight 100 and
            // height 1280 give 640 - 50 - 90 = 500.
            this.scene.closeTab.y = 640.0D - (double)NovelGameActivity.adHeight * 640.0D / (double)height - 50.0D - 40.0D;
        }

    }
}
