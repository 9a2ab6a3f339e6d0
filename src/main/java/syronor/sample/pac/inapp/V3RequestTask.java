/*
 * An HTTP task whose response string is passed unchanged to the V3 billing activity's onResponse.
 */
package syronor.sample.pac.inapp;

import android.content.Context;

import syronor.sample.pac.net.HttpTask;

final class V3RequestTask extends HttpTask {

    private syronorBillingV3Act activity;
    
    V3RequestTask(syronorBillingV3Act activity, Context context, String url, boolean ssl){
        super(context, url, true);
    	this.activity = activity;
    }
    
    @Override
    public void onResult(String result) {
        activity.onResponse(result);
    }
}
