/*
 * Asks the billing service whether billing is supported and passes the yes-or-no answer to
 * BillingCallbackDispatcher.dispatchSupportChecked.
 */
package syronor.sample.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckSupportedRequest extends BillingRequest {

    CheckSupportedRequest(syronorBillingService notification) {
        super(notification);
    }

	@Override
	protected long doRequest() throws RemoteException{
		Bundle requestBundle = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = syronorBillingService.marketService.a(requestBundle);
        boolean billingSupported = isResultOk(response);
        BillingCallbackDispatcher.dispatchSupportChecked(billingSupported);
        // This method produces no request ID, so NOT_SET is returned.
        return BillingDefaults.NOT_SET;
	}

}
