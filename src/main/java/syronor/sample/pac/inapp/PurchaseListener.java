/*
 * Handles the end of a purchase. On failure it reports the message, and for response 7 it also
 * registers the payment with the server. On success with a network available, it starts a
 * ServerVerifyTask on the purchase's original JSON and signature. With no network, onFailure
 * receives "NOTACCESS" and nothing is verified.
 */
package syronor.sample.pac.inapp;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.inapp.billing.util.IabResult;
import syronor.inapp.billing.util.OnPurchaseFinishedListener;
import syronor.inapp.billing.util.Purchase;

final class PurchaseListener implements OnPurchaseFinishedListener {
    final syronorBillingV3Act activity;
    
    PurchaseListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("V3Act", "Purchase finished: " + result + ", purchase: " + purchase);
        
        if (result.isFailure()) {
            Log.d("V3Act", "Purchase failed. Calling errorAct");
            activity.onFailure(result.getMessage());
            
            // Response 7 is handled after the failure is reported. The payload comes from
            // activity.purchases, so this relies on the inventory loaded by InventoryListener
            // holding a purchase for itemId.
            if (result.getResponse() == 7) { // already owned
                String url = "https://games.example/app/item/paymentreg.php";
                activity.accessHttpPost(url, activity.uid, activity.itemId,
                        activity.buildPayload(activity.purchases.getPurchase(activity.itemId).getDeveloperPayload()));
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                activity.onFailure("NOTACCESS");
            } else {
            	// The Purchase object is handed to the task alongside the key, JSON and signature,
            	// so the task can consume or provision it after verification.
            	activity.verifyTask = new ServerVerifyTask(this, activity.context, activity.publicKey, purchase.getOriginalJson(), purchase.getSignature(), purchase);
                activity.verifyTask.execute(new String[] { "start" });
            }
        }
    }
}
