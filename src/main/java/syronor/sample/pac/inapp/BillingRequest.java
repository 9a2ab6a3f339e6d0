/*
 * Base class for requests to the market billing service. A subclass builds a Bundle with
 * makeRequestBundle, sends it through the static marketService it shares with every other request,
 * and reports the outcome through BillingCallbackDispatcher. bindAndRun tries to run the request
 * at once. If there is no connection, or the call throws RemoteException, it starts a bind and
 * parks itself in the static pendingRequest for onServiceConnected to run. The default onFailure
 * clears the shared connection so the next attempt binds again.
 */
package syronor.sample.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

abstract class BillingRequest {
    private syronorBillingService service;
    
    BillingRequest(syronorBillingService service) {
        this.service = service;
    }
    
    /**
     * Every request carries the method name, API version 1 and this app's package name, and
     * subclasses add their own keys afterwards; service.getPackageName needs the service's base
     * context to be attached.
     */
    protected final Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }
    
    protected static ResponseCode getResponseCode(Bundle bundle) {
        return ResponseCode.fromCode(bundle.getInt("RESPONSE_CODE"));
    }
    
    protected static boolean isResultOk(Bundle response) {
        int responseCode = response.getInt("RESPONSE_CODE");
        // The comparison is against the enum ordinal, so ResponseCode's declaration order has to
        // match the numeric codes the service sends.
        return responseCode == ResponseCode.RESULT_OK.ordinal();
    }
    
    /**
     * Returns true once doRequest has finished without a RemoteException; the request ID that
     * doRequest returns is discarded here.
     */
    public final boolean tryExecute() {
        if (syronorBillingService.marketService != null) {
            try {
                doRequest();
                return true;
            } catch (RemoteException e) {
                onFailure();
            }
        }
        return false;
    }
    
    protected abstract long doRequest() throws RemoteException;
    
    protected void onFailure() {
        syronorBillingService.marketService = null;
    }
    
    /**
     * There is a single pending slot, so a second bindAndRun made before the connection arrives
     * replaces the request waiting in pendingRequest.
     */
    public final boolean bindAndRun() {
        if (!tryExecute()) {
            if (service.bindMarketService()) {
                syronorBillingService.pendingRequest = this;
            } else {
            	return false;
            }
        }
        return true;
    }
}
