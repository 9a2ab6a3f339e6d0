/*
 * Connects the app to the market billing service. It binds to the service, keeps the binder in the
 * static marketService that every BillingRequest shares, and runs the request queued while
 * binding. The public entry methods each create a request and call bindAndRun, and
 * onServiceConnected then runs pendingRequest. onStart handles the intents forwarded by
 * syronorBillingReceiver, records new purchases through BillingPrefs and confirms their
 * notifications. Each start ends by unbinding and stopping the service. The static prefs must be
 * created by init or onStart before the static accessors are called.
 */
package syronor.sample.pac.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class syronorBillingService extends Service implements ServiceConnection{
	

	/**
	 * Static so that the static accessors can reach it; it stays null until init runs or a
	 * PURCHASE_STATE_CHANGED start creates it.
	 */
	private static BillingPrefs prefs;
	static BillingRequest pendingRequest = null;
	static com.a.a.a.d marketService;
	
	
	public static String getUid(){
		String uid = prefs.getUuid();
		return uid;
	}
	
	public static void setUid(String uuid){
		prefs.setUuid(uuid);
	}
	
	public static void setFlag(boolean flag){
		prefs.setFlag(flag);
	}
	
	private boolean confirmNotifications(String[] notifyIds){
		logDebug("confirmNotifications");
    	ConfirmNotificationsRequest actionConfirm = new ConfirmNotificationsRequest(this, notifyIds);
    	return actionConfirm.bindAndRun();
	}
	
	public static boolean isFlagSet(){
		boolean isFlag = prefs.prefs.getBoolean("SYRONOR_FALG", false);
		return isFlag;
	}
	
	public static String getItemIds(){
		String item = prefs.getBackup();
		return item;
	}
	
	public static String getPurchasedItems(){
		String day = prefs.getDay();
		return day;
	}
	
	public static String getNotifyIds(){
		String notify = prefs.prefs.getString("SYRONOR_NOTIFY", "");
		return notify;
	}
	
	public static void clearPrefs(){
		prefs.clearBackup();
	}
	
	/**
	 * Binds explicitly to the Play Store package. A true result only means binding has started;
	 * the binder arrives later in onServiceConnected.
	 */
	final boolean bindMarketService(){
		Intent bindServiceIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		bindServiceIntent.setPackage("com.android.vending");
		return bindService(bindServiceIntent, this, BIND_AUTO_CREATE);
	}

	/**
	 * attachBaseContext gives an instance created with new, rather than by the system, a context
	 * for getPackageName and bindService, so this has to run before any request method.
	 */
	public final void init(Context context) {
		attachBaseContext(context);
		String pacName = context.getPackageName();
		prefs = new BillingPrefs(context, pacName);
	}
	
	public final boolean requestPurchase(String itemId) {
		logDebug("requestStart");
		PurchaseRequest action = new PurchaseRequest(this, itemId);
        return action.bindAndRun();
    }
	
	public final boolean checkMarketSupported(){
		logDebug("shop_MarketSuppoted");
		CheckSupportedRequest action = new CheckSupportedRequest(this);
		return action.bindAndRun();
	}
	
	public final boolean restorePurchases(){
		logDebug("historrychack");
		RestoreTransactionsRequest action = new RestoreTransactionsRequest(this);
        return action.bindAndRun();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * unbindService throws IllegalArgumentException when this connection is not bound, so the
	 * exception is ignored and stopSelf still runs.
	 */
	public final void finishService() {
		try {
			logDebug("unbind");
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
		
		stopSelf();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		// The first connection wraps the binder into marketService, and later connections keep the
		// existing one.
		if (marketService == null){
			marketService = com.a.a.a.e.a(service);
		}
		if (pendingRequest != null){
			// If the queued request still fails, another bind starts and pendingRequest stays set
			// for the next connection.
			if (pendingRequest.tryExecute()){
				pendingRequest = null;
			} else {
				bindMarketService();					
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		logDebug("ServiceCut");
		marketService = null;
	}

	private static String twoDigits(int n) {
        // Pads to two digits: 7 gives "07" and 12 gives "12".
        return (n<=9) ? ("0"+n) : (n+"");
    }

	@Override
	public void onStart(Intent intent, int startId){
		String action = intent.getAction();
		if ("syronor.buy.pace.GET_PURCHASE_INFORMATION".equals(action)){
			
			// The receiver forwards a single notification ID, which is wrapped here in a
			// one-element array.
			String[] notifyIds = {
					(intent.getStringExtra("notification_id"))
					};
			
			logDebug("requestPureInfoGet");
			GetPurchaseInfoRequest actionGet = new GetPurchaseInfoRequest(this, notifyIds);
			actionGet.bindAndRun();
			
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)){
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			String oldNotify;
			
			// onStart can run without init having been called, so prefs is created here when it is
			// missing.
			if(prefs == null)
	    	{
	    		String pacName = getPackageName();
	    		prefs = new BillingPrefs(this, pacName);
	    		logTest("pur_pacName", pacName);
	    	}
			
			// A null result from Security.parsePurchases skips both saving and confirming.
			ArrayList<PurchaseRecord> purchases = Security.parsePurchases(this, signedData, signature);
			
			if(purchases != null)
			{
				ArrayList notifyList = new ArrayList();
				logDebug("purchaseStateChanged");
				oldNotify = prefs.getOldNotify();
				for(PurchaseRecord record : purchases){
					if (record.notificationId != null){
						notifyList.add(record.notificationId);
					}
					// Only PURCHASED records whose notification ID is absent from the stored
					// old-notify string are saved. The check is a substring test with indexOf, so
					// a notification seen before is not recorded again.
					if(record.product == PurchaseState.PURCHASED && oldNotify.indexOf(record.notificationId) == -1){
						// The purchase time is written as year-month-day hour:minute:second in the
						// device's time zone. Calendar months start at 0, so month index 2 becomes
						// "03", and hour 9 becomes "09".
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(record.timestamp);
						String date = "";
						int year = (cal.get(Calendar.YEAR));
						int month = ((cal.get(Calendar.MONTH)) + 1);
						int day = (cal.get(Calendar.DATE));
						int hour = (cal.get(Calendar.HOUR_OF_DAY));
						int minute = (cal.get(Calendar.MINUTE));
						int second = (cal.get(Calendar.SECOND));

						date += year + "-";
						date += (twoDigits(month) + "-");
						date += (twoDigits(day) + " ");
						date += (twoDigits(hour) + ":");
						date += (twoDigits(minute) + ":");
						date += (twoDigits(second));

						logTest("shop_Service", "long_date = " + date);
						prefs.saveData(record.orderId, date, record.notificationId);
					}
				}
				// Every notification ID collected, including those that were already stored, is
				// confirmed in one request.
				if (!notifyList.isEmpty()){
					confirmNotifications((String[])notifyList.toArray(new String[notifyList.size()]));
				}
			}
		} else if ("syronor.buy.pace.CONFIRM_NOTIFICATION".equals(action)){
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(notifyIds);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)){
			// A missing code defaults to RESULT_ERROR, and only codes other than OK reach
			// dispatchRestoreResult.
			ResponseCode code = ResponseCode.fromCode(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
			if (code != ResponseCode.RESULT_OK){
				BillingCallbackDispatcher.dispatchRestoreResult(code);
			}
		}
		logDebug("Service");
		// Each start, whatever its action, ends here with unbind and stopSelf.
		finishService();
	}

	private void logDebug(String string) {
		Log.i("syronorBillingService", string);
	}

	private void logTest(String tag, String message) {
			Log.i(tag, message);
		}
}
