/*
 * An HTTP task for the payment registration request. Its response text goes straight to the
 * billing activity's onServiceResponse, which reads it according to the activity's current state.
 */
package syronor.sample.pac.inapp;

import android.content.Context;

import syronor.sample.pac.net.HttpTask;

final class PaymentRegistrationTask extends HttpTask {

    private syronorBillingAct activity;
    
    PaymentRegistrationTask(syronorBillingAct activity, Context context, String url, boolean ssl){
        super(context, url, true);
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        activity.onServiceResponse(result);
    }
}
