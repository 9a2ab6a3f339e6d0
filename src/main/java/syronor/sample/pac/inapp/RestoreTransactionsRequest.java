/*
 * Asks the service to restore past transactions, sending a fresh nonce. Only a non-OK code is
 * reported here, through dispatchPurchaseResult.
 */
package syronor.sample.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class RestoreTransactionsRequest extends BillingRequest{
	
	private long nonce;

	public RestoreTransactionsRequest(syronorBillingService service) {
		super(service);
	}
    
	@Override
	protected long doRequest() throws RemoteException {
        nonce = Security.generateNonce();
        Bundle requestBundle = makeRequestBundle("RESTORE_TRANSACTIONS");
        requestBundle.putLong("NONCE", nonce);
        Bundle response = syronorBillingService.marketService.a(requestBundle);
        ResponseCode code = getResponseCode(response);
        if (!isResultOk(response)){
        	BillingCallbackDispatcher.dispatchPurchaseResult(code);
        }
        return response.getLong("REQUEST_ID", BillingDefaults.NOT_SET);
	}
	
	/**
	 * As in GetPurchaseInfoRequest, a failure removes the nonce instead of clearing marketService.
	 */
	@Override
	protected void onFailure() {
		Security.removeNonce(nonce);
	}
}
