/*
 * Forwards the body of an HTTP response to the activity's onResponse. The onStart argument is
 * ignored, and false is always passed to HttpTask.
 */
package syronor.sample.pac.inapp;

import android.content.Context;

import syronor.sample.pac.net.HttpTask;

final class ItemFetchTask extends HttpTask {
    
    private syronorBillingV3Act activity;

    ItemFetchTask(syronorBillingV3Act activity, Context context, String url, boolean onStart) {
        super(context, url, false);
        this.activity = activity;
    }

    @Override
    public final void onResult(String result) {
        activity.onResponse(result);
    }
}
