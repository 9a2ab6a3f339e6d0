/*
 * Requests purchase information for notification IDs and attaches a fresh nonce from
 * Security.generateNonce, which is removed again if the call fails.
 */
package syronor.sample.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInfoRequest extends BillingRequest {

	private long nonce;
	private String[] notifyIds;

	public GetPurchaseInfoRequest(syronorBillingService service, String[] notifyIds) {
		super(service);
		this.notifyIds = notifyIds;
	}
	
	@Override
	protected long doRequest() throws RemoteException {
        nonce = Security.generateNonce();
        Bundle requestBundle = makeRequestBundle("GET_PURCHASE_INFORMATION");
        requestBundle.putLong("NONCE", nonce);
        requestBundle.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = syronorBillingService.marketService.a(requestBundle);
        return response.getLong("REQUEST_ID", BillingDefaults.NOT_SET);
	}
	
	/**
	 * Replaces the base onFailure, so a RemoteException here removes the nonce but leaves
	 * marketService set.
	 */
	@Override
	protected void onFailure() {
		Security.removeNonce(nonce);
	}

}
