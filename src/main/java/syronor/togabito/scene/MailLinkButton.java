/*
 * Invisible tap area at (620, 280) with depth 100 on the TitleScene. A tap opens a web page
 * through an ACTION_VIEW intent, with the app's package name appended as a query parameter, and
 * then finishes the scene.
 */
package syronor.togabito.scene;

import android.content.Intent;
import android.net.Uri;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class MailLinkButton extends TexturedSprite {
    private TitleScene scene;

    MailLinkButton(TitleScene parent, double x, double y, Texture texture, int depth) {
        super(620.0D, 280.0D, (Texture)null, 100);
        this.scene = parent;
    }

    @Override
    public final void onTap() {
        TitleScene scene = this.scene;
        Uri uri = Uri.parse("https://www.publisher.example/mailmagazine/smp/index.php?lang=ja&pname=" + NovelGameActivity.getAppContext().getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NovelGameActivity.getAppContext().startActivity(intent);
        scene.finish();
    }
}
