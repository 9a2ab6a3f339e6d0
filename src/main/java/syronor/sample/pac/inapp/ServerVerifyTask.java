/*
 * Finishes a purchase after verification. If the result is 1 and the item list marks the SKU as
 * owned, it consumes the purchase through the activity's consumeListener, which then provisions
 * it. Any other verified purchase is provisioned right here. Any other result reports
 * "BILLINGERROR_VERIFICATION_FAILED".
 */
package syronor.sample.pac.inapp;

import android.content.Context;
import android.util.Log;

import syronor.inapp.billing.util.Purchase;
import syronor.inapp.billing.util.ServerVerifier;

final class ServerVerifyTask extends ServerVerifier {
	
	private PurchaseListener purchaseListener;
	private final Purchase purchase;
	
    ServerVerifyTask(PurchaseListener l, Context context, String k, String data, String signature, Purchase p) {
    	super(context, k, data, signature);
        purchaseListener = l;
        purchase = p;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
    	// The result is unboxed as a Long, and only the value 1 counts as verified.
    	if ((Long)result == 1) {
            Log.i("SyronorServerVerifier", "OK");
            
            // Consumption needs all three conditions: a non-empty item list, the SKU present in
            // it, and the SKU marked owned. If any one is missing, the else branch provisions
            // directly.
            if ((! purchaseListener.activity.inventory.isEmpty()) && purchaseListener.activity.inventory.containsItem(purchase.getSku()) && purchaseListener.activity.inventory.isOwned(purchase.getSku())) {
            	purchaseListener.activity.billingHelper.consumeAsync(purchase, purchaseListener.activity.consumeListener);
            } else {
                purchaseListener.activity.prefs.setFlag(false);
                purchaseListener.activity.prefs.saveData(purchase.getSku(), purchaseListener.activity.buildPayload(purchase.getDeveloperPayload()), "");
                Log.d("V3Act", "Purchase successful.");
                purchaseListener.activity.accessInfo();
            }
            
    	} else {
            Log.i("SyronorServerVerifier", "NOT OK");
            purchaseListener.activity.onFailure("BILLINGERROR_VERIFICATION_FAILED");
    	}
    }
}
