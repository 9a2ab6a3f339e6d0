/*
 * Handles the result of consuming one purchase. On success it clears the activity's preference
 * flag, stores the SKU with a payload built from the developer payload, and calls accessInfo. On
 * failure it passes the billing message to onFailure.
 */
package syronor.sample.pac.inapp;

import android.util.Log;

import syronor.inapp.billing.util.IabResult;
import syronor.inapp.billing.util.OnConsumeFinishedListener;
import syronor.inapp.billing.util.Purchase;

final class ConsumeListener implements OnConsumeFinishedListener {
    private syronorBillingV3Act activity;
    
    ConsumeListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }
    
    public final void onConsumeFinished(Purchase purchase, IabResult result) {
        
        Log.d("V3Act", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (result.isSuccess()) {
            
            Log.d("V3Act", "Consumption successful. Provisioning.");
            // These provisioning steps match those in MultiConsumeListener and ServerVerifyTask,
            // so a change to one should be made to all three.
            activity.prefs.setFlag(false);
            activity.prefs.saveData(purchase.getSku(), activity.buildPayload(purchase.getDeveloperPayload()), "");
            Log.d("V3Act", "Purchase successful.");
            activity.accessInfo();
            
        } else {
            activity.onFailure(result.getMessage());
        }
        Log.d("V3Act", "End consumption flow.");
    }
}
