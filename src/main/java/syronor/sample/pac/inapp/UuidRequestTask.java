/*
 * An HTTP task for the UUID request. The response is handed unchanged to the billing activity's
 * onServiceResponse, which stores it in the check state when it is 32 bytes long.
 */
package syronor.sample.pac.inapp;

import android.content.Context;

import syronor.sample.pac.net.HttpTask;

final class UuidRequestTask extends HttpTask {

    private syronorBillingAct activity;
    
    UuidRequestTask(syronorBillingAct activity, Context context, String url, boolean ssl){
        super(context, url, false);
    	this.activity = activity;
    }
    
    @Override
    public void onResult(String result) {
        activity.onServiceResponse(result);
    }
}
