/*
 * Receives the three billing broadcasts and forwards each one, with its extras copied, to
 * syronorBillingService through startService; the receiver does no processing itself.
 * IN_APP_NOTIFY becomes the service's own GET_PURCHASE_INFORMATION action, while
 * PURCHASE_STATE_CHANGED and RESPONSE_CODE are resent under the same action names. Any other
 * action is ignored.
 */
package syronor.sample.pac.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class syronorBillingReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		
		String action = intent.getAction();
		logDebug("onReceive");
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)){
			logDebug("NOTIFY");
			String notifyId = intent.getStringExtra("notification_id");
			logDebug(notifyId);
			// setClass makes the intent explicit so that it reaches only syronorBillingService,
			// and the notification ID travels under the same extra key.
			Intent purchaseInfoIntent = new Intent("syronor.buy.pace.GET_PURCHASE_INFORMATION");
				purchaseInfoIntent.setClass(context, syronorBillingService.class);
				purchaseInfoIntent.putExtra("notification_id", notifyId);
				context.startService(purchaseInfoIntent);
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			logDebug("PURCHASE_STATE_CHANGED");
			logDebug("signedData = " + signedData);
			logDebug("signature" + signature);
			// The signed data and signature are passed along unchanged, because the service hands
			// both to Security.parsePurchases.
			Intent stateChangedIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			stateChangedIntent.setClass(context, syronorBillingService.class);
			stateChangedIntent.putExtra("inapp_signed_data", signedData);
			stateChangedIntent.putExtra("inapp_signature", signature);
			context.startService(stateChangedIntent);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)){
			// When an extra is missing, the ID defaults to -1 and the code to RESULT_ERROR's
			// ordinal, so the service reads a missing code as an error.
			long request_id = intent.getLongExtra("request_id", -1);
			int response_code = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			logDebug("RESPONSE_CODE");
			logDebug("id = " + request_id);
			logDebug("code = " + response_code);
			Intent responseIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
			responseIntent.setClass(context, syronorBillingService.class);
			responseIntent.putExtra("request_id", request_id); 
			responseIntent.putExtra("response_code", response_code);
			context.startService(responseIntent);
		}
	}
	
private void logDebug(String string) {
		Log.i("shopReceive", string);
	}
}
