/*
 * Handles the results of consuming several purchases at once. Each success is provisioned with the
 * same flag and saveData steps as a single consumption, and each failure is reported through
 * onFailure. Afterwards accessInfo runs if anything was provisioned; otherwise the activity
 * advances its state.
 */
package syronor.sample.pac.inapp;

import android.util.Log;

import java.util.List;

import syronor.inapp.billing.util.IabResult;
import syronor.inapp.billing.util.OnConsumeMultiFinishedListener;
import syronor.inapp.billing.util.Purchase;

final class MultiConsumeListener implements OnConsumeMultiFinishedListener {
    private syronorBillingV3Act activity;
    
    MultiConsumeListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }
    
    public final void onConsumeMultiFinished(List purchases, List results) {
        Log.d("V3Act", "Multiple consumption finished.");
        boolean purchased = false;
        
        // purchases and results are read at the same index, so both lists must have the same
        // length and matching order.
        for (int i = 0; i < results.size(); i++) {
            if (((IabResult) results.get(i)).isSuccess()) {
                
                Log.d("V3Act", "Consumption successful. Provisioning.");
                activity.prefs.setFlag(false);
                activity.prefs.saveData(((Purchase) purchases.get(i)).getSku(), activity.buildPayload(((Purchase) purchases.get(i)).getDeveloperPayload()), "");
                Log.d("V3Act", "Purchase successful.");
                purchased = true;
            } else {
                activity.onFailure(((IabResult) results.get(i)).getMessage());
            }
        }
        Log.d("V3Act", "End consumption flow.");
        
        // For results (success, failure), onFailure is called once and then accessInfo runs.
        // advanceState runs only when every result failed or the list was empty.
        if (purchased) {
            activity.accessInfo();
        } else {
            activity.advanceState();
        }
    }
}
