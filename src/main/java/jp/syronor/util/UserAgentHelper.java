/*
 * Builds a WebView on the given activity and reads its user agent string, which must happen on the
 * UI thread; a null activity does nothing.
 */
package jp.syronor.util;

import android.app.Activity;
import android.webkit.WebView;

public final class UserAgentHelper {

    /**
     * コンストラクタ
     * @param activity Activity
     */
    public UserAgentHelper(Activity activity){
        if(activity != null){
            WebView w = new WebView(activity);
            w.getSettings().getUserAgentString();
        }
    }
}
