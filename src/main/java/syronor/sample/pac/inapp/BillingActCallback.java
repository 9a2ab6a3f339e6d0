/*
 * Turns billing-service events into the activity's outcome. Failed purchase or restore codes
 * become result strings passed to finishWithResult. A supported market either starts a purchase or
 * falls back to restoring purchases. A finished check is acted on only while the activity is
 * marked paused. The static service flag is set when a purchase request goes out and cleared on
 * user cancellation or a completed check, which blocks a second request while it is set.
 */
package syronor.sample.pac.inapp;

import android.util.Log;

final class BillingActCallback extends BillingCallback {
    
	private syronorBillingAct activity;
	
	public BillingActCallback(syronorBillingAct activity)
	{
	    super(activity);
	    this.activity = activity;
	}
	
	@Override
	public void onFinished() {}
	@Override
	public void onPurchaseResult(ResponseCode result) {
		// RESULT_OK returns without finishing and leaves the activity open for later events; only
		// user cancellation also clears the in-progress flag.
		if (result != ResponseCode.RESULT_OK) {
		    if (result == ResponseCode.RESULT_USER_CANCELED) {
		    	// 購入処理をキャンセルした
		    	activity.finishWithResult("BILLINGERROR_USER_CANCELED");
		    	syronorBillingService.setFlag(false);
		    } else if (result == ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
		    	activity.finishWithResult("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
		    } else if (result == ResponseCode.RESULT_BILLING_UNAVAILABLE) {
		    	activity.finishWithResult("BILLINGERROR_RESULT_BILLING_UNAVAILABLE");
		    } else if (result == ResponseCode.RESULT_ITEM_UNAVAILABLE) {
		    	activity.finishWithResult("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
		    } else if (result == ResponseCode.RESULT_DEVELOPER_ERROR) {
		    	activity.finishWithResult("BILLINGERROR_RESULT_DEVELOPER_ERROR");
		    } else if (result == ResponseCode.RESULT_ERROR) {
		    	activity.finishWithResult("BILLINGERROR_RESULT_ERROR");
		    } else {
		    	activity.finishWithResult("BILLINGERRORNOT_SERVER");
		    }
		}
	}
	@Override
	public void onSupportChecked(boolean supported)
	{
		if (supported) {
			// 課金可だったら購入処理を実行する
			if ((!syronorBillingService.isFlagSet()) && ( !activity.itemId.equals("") && activity.itemId != null )) {
				activity.billingService.requestPurchase(activity.itemId);
		    	syronorBillingService.setFlag(true);
			} else {
				activity.paused = true;
				activity.billingService.restorePurchases();
			}
		} else {
			// 課金不可
			activity.finishWithResult("BILLINGERROR_NOTSUPPORTED");
		}
	}
	@Override
	public void onRestoreResult(ResponseCode result)
	{
		if (result != ResponseCode.RESULT_OK) {
		    if (result == ResponseCode.RESULT_USER_CANCELED) {
		    	// 購入処理をキャンセルした
		    	activity.finishWithResult("BILLINGERROR_USER_CANCELED");
		    	syronorBillingService.setFlag(false);
		    } else {
		    	activity.finishWithResult("BILLINGERRORNOT_SERVER");
		    }
		}
	}
	@Override
	public void onCheckDone(boolean doneFlag)
	{
		// A check result that arrives while paused is false is dropped.
		if ( activity.paused ) {
			if (doneFlag) {
		    	syronorBillingService.setFlag(false);
		    	String nextAct = syronorBillingService.getNotifyIds();
				Log.i("nextAct", nextAct);
			} else {
				activity.finishWithResult("BILLINGERROR_NOTREPUEST");
			}
		}
	}
	
}
