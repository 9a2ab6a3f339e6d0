/*
 * Routes billing events to a single static BillingCallback that the billing activity sets and
 * clears with its lifecycle. Each dispatch method, and launchIntent, does nothing when no callback
 * is set, so events that arrive while none is registered are dropped rather than queued.
 */
package syronor.sample.pac.inapp;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingCallbackDispatcher {
	
	private static BillingCallback callback = null;
	
	public static void clearCallback(){
		callback = null;
	}
	
	public static void launchIntent(PendingIntent pendingIntent, Intent intent){
		if ( callback != null )
			callback.launchIntent(pendingIntent, intent);
	}
	
	public static void dispatchPurchaseResult(ResponseCode requestCode){
		if ( callback != null )
			callback.onPurchaseResult(requestCode);
	}
	
	public static void setCallback(BillingCallback billingCallback){
		// This replaces any previous callback, so only the most recent one receives events.
		callback = billingCallback;
	}
	
	public static void dispatchSupportChecked(boolean supported){
		if ( callback != null )
			callback.onSupportChecked(supported);
	}
	
	public static void dispatchRestoreResult(ResponseCode requestCode){
		if ( callback != null )
			callback.onRestoreResult(requestCode);
	}
	
	public static void dispatchFinished(boolean nonce){
		if ( callback != null )
			callback.onFinished();
	}
	
	public static boolean hasCallback(){
		if ( callback != null ) return true;
		else return false;
	}
	
	public static void dispatchCheckDone(boolean doneFlag){
		if ( callback != null )
			callback.onCheckDone(doneFlag);
	}
}
