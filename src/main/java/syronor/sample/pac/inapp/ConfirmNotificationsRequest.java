/*
 * Sends the given notification IDs in a CONFIRM_NOTIFICATIONS request and reports through
 * dispatchCheckDone whether the service answered RESULT_OK.
 */
package syronor.sample.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest{
	
	private String[] notifyIds;

	public ConfirmNotificationsRequest(syronorBillingService service, String[] notifyIds){
		super(service);
		this.notifyIds = notifyIds;
	}
	
	@Override
	protected final long doRequest() throws RemoteException {
		long requestId = -1L;
		// With no registered callback nothing is sent and -1 is returned, yet tryExecute still
		// counts the run as done.
		if (BillingCallbackDispatcher.hasCallback()){
			Bundle requestBundle = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			requestBundle.putStringArray("NOTIFY_IDS", notifyIds);
			Bundle responseBundle = syronorBillingService.marketService.a(requestBundle);
			int response = responseBundle.getInt("RESPONSE_CODE");
			BillingCallbackDispatcher.dispatchCheckDone(response == ResponseCode.RESULT_OK.ordinal());
			requestId = responseBundle.getLong("REQUEST_ID", BillingDefaults.NOT_SET);
		}
		return requestId;
	}
		
}
