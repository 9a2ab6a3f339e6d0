/*
 * Invisible tap area at (650, 390) with depth 100 on the TitleScene. A tap starts an ACTION_VIEW
 * intent for a store details URI in a new task, which is required when starting from the
 * application context, and then finishes the scene.
 */
package syronor.togabito.scene;

import android.content.Intent;
import android.net.Uri;

import syronor.togabito.NovelGameActivity;
import syronor.togabito.Texture;
import syronor.togabito.TexturedSprite;

final class StoreLinkButton extends TexturedSprite {
    private TitleScene scene;

    StoreLinkButton(TitleScene parent, double x, double y, Texture texture, int depth) {
        super(650.0D, 390.0D, (Texture)null, 100);
        this.scene = parent;
    }

    @Override
    public final void onTap() {
        TitleScene scene = this.scene;
        Uri uri = Uri.parse("auonemkt://details?id=YOUR_APP_ID");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NovelGameActivity.getAppContext().startActivity(intent);
        scene.finish();
    }
}
