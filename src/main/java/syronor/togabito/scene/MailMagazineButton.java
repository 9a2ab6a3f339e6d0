/*
 * Invisible tap area at (620, 280) with depth 100, created by SplashSetup. A tap opens a web page
 * through an ACTION_VIEW intent, with the package name as a query parameter. The title menu is not
 * closed.
 */
package syronor.togabito.scene;

import android.content.Intent;
import android.net.Uri;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class MailMagazineButton extends TexturedSprite {
    private SplashSetup owner;

    MailMagazineButton(SplashSetup parent, double x, double y, Texture texture, int depth) {
        super(620.0D, 280.0D, (Texture)null, 100);
        this.owner = parent;
    }

    @Override
    public final void onTap() {
        TitleMenuScene scene = this.owner.scene;
        Uri uri = Uri.parse("https://www.publisher.example/mailmagazine/smp/index.php?lang=ja&pname=" + NovelGameActivity.getAppContext().getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NovelGameActivity.getAppContext().startActivity(intent);
    }
}
