/*
 * Continues the billing flow once setup ends. On success it queries inventory with the activity's
 * InventoryListener. On failure it reports the message and returns, so no query is made.
 */
package syronor.sample.pac.inapp;

import android.util.Log;

import syronor.inapp.billing.util.IabResult;
import syronor.inapp.billing.util.OnSetupFinishedListener;

final class SetupListener implements OnSetupFinishedListener {
    private syronorBillingV3Act activity;
    
    SetupListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }
    
    public final void onSetupFinished(IabResult result) {
        Log.d("V3Act", "Setup finished.");
        
        if (!result.isSuccess()) {
            activity.onFailure(result.getMessage());
            return;
        }
        activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
    }
}
