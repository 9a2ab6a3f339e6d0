/*
 * Start-up screen. init shows the logo on white and decides whether an ad splash appears. At
 * update count 30 it pauses music and may post a ClearMessageTask; at 60 it either finishes or
 * adds the splash and its buttons. finish, reached from update or the back, select and menu keys,
 * runs once and moves on to the opening video or the title menu.
 */
package syronor.togabito.scene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import syronor.togabito.SceneView;
import syronor.togabito.NovelGameActivity;
import syronor.togabito.SoundManager;
import syronor.togabito.Sprite;
import syronor.togabito.Stage;
import syronor.togabito.Texture;
import syronor.togabito.TextureCache;
import syronor.togabito.TexturedSprite;
import syronor.togabito.support.SaveData;

public final class TitleScene extends Stage {
    private Sprite logoSprite;
    private TexturedSprite adSplash;
    private TexturedSprite adBanner;
    private boolean showAd;
    private boolean finished;

    public TitleScene(Context context, SceneView gameView) {
        super(context, gameView);
    }

    @Override
    public final void init() {
        Texture logo = TextureCache.loadImage("logo_large");
        // Placed so the logo's centre sits at (480, 320).
        logoSprite = new Sprite(480 - logo.getWidth() / 2, 320 - logo.getHeight() / 2, logo, 50);
        addChild(logoSprite);

        state.setClearColor(1.0F, 1.0F, 1.0F);

        showAd = true;

        // The ad splash is shown on roughly one launch in five
        if (Math.random() > 0.2) {
            showAd = false;
        }

        // When firstCheck is false, showAd is forced true, overriding the random draw.
        if (!SaveData.firstCheck) {
            showAd = true;
        }
        if (NovelGameActivity.getAppContext().getPackageName().contains("ausp")) {
            SaveData.unlockAllEpisodes();
        }
        if (NovelGameActivity.getAppContext().getPackageName().contains("pay")) {
            SaveData.activate = true;
        }
        if (NovelGameActivity.getAppContext().getPackageName().contains("htv")) {
            SaveData.unlockAllEpisodes();
        }

        SaveData.saveSettings();
        super.init();
    }

    @Override
    public final void update() {
        if (updateCount == 30) {
            SoundManager.pauseBgm();
            if (!SaveData.firstCheck && !SaveData.allEpisodesCleared()) {
                NovelGameActivity.post(new ClearMessageTask(this));
            }
        }

        if (!showAd) {
            // Without the splash, finishing waits for count 60 and window focus, rechecked each
            // update, so the logo stays while the window is unfocused.
            if (updateCount >= 60 && state.hasWindowFocus() && !finished) {
                finish();
            }
        } else if (updateCount == 60) {
            adSplash = new ReturnButton(this, 0.0, 0.0, TextureCache.loadImageWithExtension("adsplash", "jpg"), 100);
            addChild(adSplash);

            if (!NovelGameActivity.getAppContext().getPackageName().contains("ausp")) {
                adBanner = new MailLinkButton(this, 620.0, 280.0, null, 100);

                // These link buttons have no texture, so their width and height are set here by
                // hand.
                adBanner.width = 200;
                adBanner.height = 80;

                addChild(adBanner);
            } else {
                adBanner = new StoreLinkButton(this, 650.0, 390.0, null, 100);

                adBanner.width = 300;
                adBanner.height = 110;

                addChild(adBanner);
            }

            addChild(new BlinkingFooterButton(this, 910.0, 590.0, TextureCache.loadImage("a01"), 101));
            // A black clear colour replaces the white set in init.
            state.setClearColor(0.0F, 0.0F, 0.0F);
        }

        super.update();
    }

    @Override
    public final void onBackKey() {
        finish();
        super.onBackKey();
    }

    @Override
    public final void onMenuKey() {
        // The menu key opens the store page only while the splash is up and the scene has not
        // finished.
        if (!finished && showAd) {
            Uri uri = Uri.parse("http://store.example/app/index.php");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // FLAG_ACTIVITY_NEW_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting an activity from the application context rather than an Activity requires
            // the NEW_TASK flag set above.
            NovelGameActivity.getAppContext().startActivity(intent);
            finish();
        }

        super.onMenuKey();
    }

    @Override
    public final void onSelectKey() {
        finish();
        super.onSelectKey();
    }

    final synchronized void finish() {
        // The finished flag, checked inside a synchronized method, makes repeated calls from
        // update and the key handlers act only once.
        if (!finished) {
            finished = true;
            SoundManager.pauseBgm();
            SaveData.loadSettings();
            logoSprite.detach();
            // The splash and banner exist only if the ad branch of update ran, which is why they
            // are null-checked.
            if (adSplash != null) {
                adSplash.detach();
            }
            if (adBanner != null) {
                adBanner.detach();
            }
            if (SaveData.opening) {
                state.playVideo("togabito_vga");
            } else {
                state.changeScene(new TitleMenuScene(context, state));
            }
        }
    }
}
