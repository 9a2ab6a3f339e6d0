/*
 * Starts the purchase of one item ID. On RESULT_OK the returned PURCHASE_INTENT is launched
 * through BillingCallbackDispatcher, and any other code goes to dispatchPurchaseResult.
 */
package syronor.sample.pac.inapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseRequest extends BillingRequest {
	
	private String itemId;

	public PurchaseRequest(syronorBillingService service, String itemId) {
		super(service);
		this.itemId = itemId;
	}

	@Override
	protected long doRequest() throws RemoteException {
		Bundle requestBundle = makeRequestBundle("REQUEST_PURCHASE");
        requestBundle.putString("ITEM_ID", itemId);
        Bundle response = syronorBillingService.marketService.a(requestBundle);
        long requestId = BillingDefaults.NOT_SET;
        ResponseCode code = getResponseCode(response);
        // When the service answers OK but supplies no PendingIntent, the flow ends with
        // dispatchFinished(false) and NOT_SET is returned.
        if (isResultOk(response)){
        	PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        	if (pendingIntent == null){
        		BillingCallbackDispatcher.dispatchFinished(false);
        	} else {
        		// An empty fill-in Intent is passed to launchIntent along with the service's
        		// PendingIntent.
        		Intent intent = new Intent();
        		BillingCallbackDispatcher.launchIntent(pendingIntent, intent);
        		requestId = response.getLong("REQUEST_ID", BillingDefaults.NOT_SET);
        	}
        } else {
        	BillingCallbackDispatcher.dispatchPurchaseResult(code);
        	requestId = response.getLong("REQUEST_ID", BillingDefaults.NOT_SET);
        }
        return requestId;
	}
	
}
