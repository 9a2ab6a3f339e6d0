package jp.syronor.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The contact form: opens the maker's inquiry page in the browser with the app id and the user
 * key filled in.
 */
public final class InquiryForm {
   public static void open(Activity activity, String appId, String info) {
      Uri uri = Uri.parse("https://www.publisher.example/inquiry/index.php").buildUpon().appendQueryParameter("app_id", appId).appendQueryParameter("info", info).build();
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
   }
}
