/*
 * Runnable that prepares the title menu. It first detaches any close tab, then either builds the
 * splash overlay or resets the menu straight away. The overlay is a full-screen image, a 200 by 80
 * tap area at (620, 280) and a blinking sprite. Each is stored on the scene so its other code can
 * reach them.
 */
package syronor.togabito.scene;

import syronor.togabito.TextureCache;

final class SplashSetup implements Runnable {
    private final boolean showSplash;
    TitleMenuScene scene;

    SplashSetup(TitleMenuScene parent, boolean showSplash) {
        this.scene = parent;
        this.showSplash = showSplash;
    }

    @Override
    public final void run() {
        if (this.scene.closeTab != null) {
            this.scene.closeTab.detach();
            // Nulling the field stops LayoutUpdater from moving a tab that is already detached.
            this.scene.closeTab = null;
        }

        if (this.showSplash) {
            this.scene.adSplash = new SplashButton(this, 0.0D, 0.0D, TextureCache.loadImageWithExtension("adsplash", "jpg"), 60);
            this.scene.addChild(this.scene.adSplash);
            this.scene.adSplash.visible = true;
            // No texture is given, so this button is only the tappable area sized just below.
            this.scene.adBanner = new MailMagazineButton(this, 620.0D, 280.0D, null, 100);
            this.scene.adBanner.width = 200;
            this.scene.adBanner.height = 80;
            this.scene.addChild(this.scene.adBanner);
            this.scene.adBlinker = new BlinkingButton(this, 910.0D, 590.0D, TextureCache.loadImage("a01"), 101);
            this.scene.addChild(this.scene.adBlinker);
        } else {
            this.scene.resetMenu();
        }

    }
}
