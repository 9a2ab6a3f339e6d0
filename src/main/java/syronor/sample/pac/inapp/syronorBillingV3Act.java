/*
 * Runs a purchase screen that combines IabHelper with an HTTP exchange with a shop server, driven
 * by the int state field. State 0 fetches a user ID from getuuid, state 1 launches the in-app
 * purchase flow, state 2 posts the item and time to paymentreg, and state 3 is the end. onCreate
 * picks the starting state from the UUID and backed-up item stored in BillingPrefs, then starts
 * IabHelper setup. Server replies arrive in onResponse, which updates state and calls
 * advanceState. finishWithResult cancels the HTTP task and the polling, then returns a result
 * string to the caller.
 */
package syronor.sample.pac.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import syronor.sample.billing.BillingTestActivity;
import syronor.inapp.billing.util.IabHelper;
import syronor.inapp.billing.util.IabInventory;
import syronor.inapp.billing.util.OnConsumeFinishedListener;
import syronor.inapp.billing.util.OnConsumeMultiFinishedListener;
import syronor.inapp.billing.util.OnPurchaseFinishedListener;
import syronor.inapp.billing.util.OnQueryInventoryFinishedListener;
import syronor.inapp.billing.util.Purchase;
import syronor.sample.pac.net.HttpTask;
import pay.kemco.togabito.R;

public class syronorBillingV3Act extends android.support.v4.app.FragmentActivity {
	
	IabHelper billingHelper;
	Purchase iabRequest;
	
	Context context;
	
	String packageName;
	String uid;
	String itemId;
	String publicKey;
	private String deviceModel;
	
	HttpTask requestTask;
	ServerVerifyTask verifyTask;
	private PollingHandler pollingHandler;
	BillingPrefs prefs;
	
	Inventory inventory = null;
	IabInventory purchases = null;
	
	/**
	 * The values mean 0 START, 1 INAPP, 2 PAYINFO and 3 END, as named in onCreate and in the
	 * advanceState logs.
	 */
	int state = 0;
	
	OnQueryInventoryFinishedListener inventoryListener = new InventoryListener(this);
	private OnPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	OnConsumeFinishedListener consumeListener = new ConsumeListener(this);
	OnConsumeMultiFinishedListener multiConsumeListener = new MultiConsumeListener(this);
    
	/**
	 * Pads 0 to 9 with a leading zero, so 5 gives "05" and 10 gives "10".
	 */
	private static String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : (n+"");
    }

    // Consumes the owned consumable items, or moves to the next step when none are owned
    void consumePurchases(){
    	List toConsume = new ArrayList();
    	for (String sku : inventory.getOwnedItems()){
    		logDebug("Consumable SKUs: " + sku);
    		// Only owned SKUs that also have a Purchase in the queried purchases are consumed, and
    		// all of them go in one consumeAsync call.
    		if (purchases.hasPurchase(sku)){
    			logDebug("purchasesToConsume: +\uff11");
    			toConsume.add(purchases.getPurchase(sku));
    		}
    	}
    	logDebug("purchasesToConsume size: " + toConsume.size());
    	if (toConsume.size() > 0){
    		logDebug("consuming!");
    		billingHelper.consumeAsync(toConsume, multiConsumeListener);
    	} else {
    		advanceState();
    	}
    }
	
    /**
     * state is set to 3 before finish, so a later advanceState only logs. The result string
     * reaches the caller in the RESPONS extra.
     */
    private void finishWithResult(String result){
    	cancelTasks();
    	state = 3;
    	Intent resultIntent = new Intent(getApplicationContext(), BillingTestActivity.class);
    	resultIntent.putExtra("RESPONS", result);
    	setResult(Activity.RESULT_OK, resultIntent);
    	finish();
    }

    // Sends every owned item that is missing from the stored item list
    void checkUnlockedItems(){
    	logDebug("Entered checkUnlockedItems");
    	// The stored list is a comma-separated string. An empty string splits into one empty
    	// entry, so in that case every owned SKU is sent.
    	ArrayList<String> storedItems = new ArrayList<>(Arrays.asList(prefs.getDlData().split(",")));
    	for (String sku : (ArrayList<String>) purchases.getAllOwnedSkus()){
    		if (!storedItems.contains(sku)){
    			logDebug("checkUnlockedItems - sending item " + sku);
    			// Each missing SKU starts a new post, and accessHttpPost cancels the task before
    			// it, so with several missing SKUs only the last post keeps running.
    			accessHttpPost("http://shop.example/app/item/paymentreg.php", uid, sku, formatDate(purchases.getPurchase(sku).getPurchaseTime()));
    		}
    	}
    }
    
    // The time paymentreg takes for a purchase that just went through
    final String buildPayload(String developerPayload){
    	return formatDate(System.currentTimeMillis());
    }

    /**
     * Formats millis in the device's default time zone as year-month-day hour:minute:second;
     * Calendar's month is 0-based, which is why 1 is added.
     */
    public final String formatDate(long millis){
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(millis);
    	String date = "";
    	int year =(cal.get(Calendar.YEAR));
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

		logDebug("long_date = " + date);
    	return date;
    }
    
    public final void accessHttpPost(String URL, String user_id, String _item_code, String time){
    	Log.i("TAG", "entering accessHttp_post");
    	// Only one HTTP task runs at a time, so any earlier task is cancelled first.
    	if (requestTask != null){
    		requestTask.cancel();
    		requestTask = null;
    	}
    	ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Without an active network connection nothing is sent, and the screen finishes with
		// NOTACCESS.
		if ((ni != null) && (ni.isConnected())) {
			requestTask = new V3RequestTask(this, this, URL, true);
			logDebug("uid: " + user_id);
			logDebug("item code: " + _item_code);
			logDebug("time: " + time);
			requestTask.addParam("u_id", user_id);
			requestTask.addParam("item_code", _item_code);
			requestTask.addParam("time", time);
			requestTask.addParam("pname", this.packageName);
			requestTask.execute("start");
		} else {
    		finishWithResult("NOTACCESS");
		}
    }
    
	public final void onResponse(String res){
    	logDebug(res + state);
    	switch(state){
    	case 0:
    		// In state 0 a reply of exactly 32 bytes is taken as the UUID, saved, and moves state
    		// to 1. An empty reply finishes with ACCESSERROR, and any other reply is passed back
    		// to the caller as the result.
    		if (res.getBytes().length == 32){
    			uid = res.toString();
    			prefs.setUuid(uid);
    			state = 1;
    		} else if (res.equals("") || res == null){
				finishWithResult("ACCESSERROR");
			} else {
				finishWithResult(res);
			}
    		break;
    	case 2:
    		logDebug("PAYINFO");
    		// state 3 is set before finishing. An OK reply clears the backed-up item, so the next
    		// onCreate finds no backup and starts in INAPP instead of PAYINFO.
    		state = 3;
    		if (res.equals("OK")){
    			prefs.clearBackup();
    			finishWithResult("RESULT");
    		} else if (res.equals("") || res == null){
				finishWithResult("ACCESSERROR");
			} else {
				finishWithResult(res);
			}
    		break;
    	case 1:
    		logDebug("INAPP");
    		break;
    	}
    	// Runs after every reply. After a new UUID it moves from state 1 into the purchase flow or
    	// into PAYINFO. After finishWithResult, state is 3 and it only logs.
    	advanceState();
    }
    
    public final void onFailure(String reason){
    	finishWithResult(reason);
    }

    public final void advanceState() {
    	switch(state){
    	case 0:
    		logDebug("next act: START");
    		// The device model was URL-encoded in onCreate so that it can be placed in this query
    		// string.
    		String URL = "http://shop.example/app/item/getuuid.php?pname=" + packageName + "&dev=" + deviceModel;
    		if (requestTask != null){
    			requestTask.cancel();
    			requestTask = null;
    		}
    		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo ni = cm.getActiveNetworkInfo();
    		if ((ni != null) && (ni.isConnected())) {
    			requestTask = new ItemFetchTask(this, this, URL, false);
    			requestTask.execute("start");
    		} else {
        		finishWithResult("NOTACCESS");
    		}
    		break;
    	case 1:
    		// With no item ID but a known UUID there is nothing to buy, so only the state changes
    		// to 2. Otherwise the flag is set and the purchase flow starts with request code 1001,
    		// whose result comes back through onActivityResult to IabHelper.
    		if (itemId.equals("") && !uid.equals("")){
    			state = 2;
	    		logDebug("next act: PAYINFO");
	    	} else {
	    		logDebug("next act: INAPP");
	    		prefs.setFlag(true);
	    		billingHelper.launchPurchaseFlow(this, itemId, 1001, purchaseListener);
	    	}
    		break;
    	case 2:
    		logDebug("next act: PAYINFO");
    		break;
    	case 3:
    		logDebug("next act: END");
			break;
    	}
    }

    public final void onTimeout() {
    	// The flag is cleared first. The result is NOTPAY when no item was requested and TIMEOUT
    	// otherwise.
    	prefs.setFlag(false);
    	if (itemId.equals("")){
    		finishWithResult("NOTPAY");
    	} else {
    		finishWithResult("TIMEOUT");
    	}
    }
    
    /**
     * Does nothing until a backed-up item exists. Polling is then stopped and state set to 2
     * before the post, so the server's reply is handled as PAYINFO.
     */
    public final void accessInfo(){
    	Log.i("TAG", "entering access_info");
    	String itemCode = prefs.getBackup();
		String time = prefs.getDay();
		Log.i("TAG", "access_info - item code: " + itemCode);
		if (!itemCode.equals("")){
			if (pollingHandler != null){
				pollingHandler.stopPolling();
			}
			state = 2;
			accessHttpPost("http://shop.example/app/item/paymentreg.php", uid, itemCode, time);
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("V3Act", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// IabHelper takes the results that belong to its purchase flow, and any other result goes
		// to the superclass.
		if(!billingHelper.handleActivityResult(requestCode, resultCode, data)){
			//転送先activityの反応
			super.onActivityResult(requestCode, resultCode, data);
		}
		else{
			Log.d("V3Act", "onActivityResult handled by IABUtil.");
		}
	}


	/**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after 
     * previously being shut down then this Bundle contains the data it most 
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.billing);
        packageName = getPackageName();
        prefs = new BillingPrefs(this, packageName);
        String device = "";
        try {
			device = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d("error", "" + e);
		}
        deviceModel = device;
        pollingHandler = new PollingHandler(this);
        
        uid = prefs.getUuid();
    	Log.i("V3Act", uid);
        // No stored UUID means starting from getuuid. A UUID plus a backed-up item means a
        // purchase is still to be reported (PAYINFO). Otherwise the screen goes straight to the
        // purchase flow.
        if (uid.equals("") || uid == null){
        	logDebug("Act - uid is empty");
        	state = 0; //START
        } else {
        	String backup = prefs.getBackup();
        	if (backup.equals("") || backup == null){
        		state = 1; //INAPP
        	} else {
        		state = 2; // PAYINFO
        	}
        }
        
        context = this;
        Intent startIntent = getIntent();
    	// The item to buy comes from the caller's SYRONOR_ITEM_ID extra, and advanceState treats
    	// an empty string as nothing to buy.
    	itemId = startIntent.getStringExtra("SYRONOR_ITEM_ID");
		ApplicationInfo ai = null;
		try {
			ai = this.getPackageManager()
			  .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			finishWithResult("No public key");
			e.printStackTrace();
		}
		Bundle bundle = ai.metaData;
		// The key for IabHelper is read from the application's manifest meta-data under
		// android.publickey.
		publicKey = bundle.getString("android.publickey");
        
		billingHelper = new IabHelper(this, publicKey);
		
		//デバッグログを出力するように設定します。
		billingHelper.enableDebugLogging(true);
		
		//課金のセットアップを行います。
		billingHelper.startSetup(new SetupListener(this));
        
    	
        Log.i("TAG", "http://shop.example/app/item/paymentcheck.php?pname=" + packageName + "&u_id=" + uid);
        verifySignature();
    }
    
    /**
     * Compares each signing certificate's hex string against a fixed fragment and ends the process
     * if any certificate does not contain it. Errors while reading the signatures are only logged.
     */
    private void verifySignature(){
    	String sCertificate = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
		PackageInfo packageInfo;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] sigs = packageInfo.signatures;
			for (Signature sig : sigs) {
				String ss = sig.toCharsString();
				if (ss.contains(sCertificate) == false) {
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onDestroy(){
    	Log.d("V3Act", "On destroy");
    	// IabHelper is disposed before its field is cleared, and the tasks and polling are
    	// cancelled after the superclass call.
    	if (billingHelper != null){
    		billingHelper.dispose();
    	}
    	billingHelper = null;
    	super.onDestroy();
    	cancelTasks();
    	System.gc();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Every key except Back is reported as handled; for Back it returns false without calling
		// the superclass.
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			handled = false;
		}
		return handled;
	}
	
	@Override
	protected void onPause(){
		logDebug("onPause");
		super.onPause();
		if (pollingHandler != null) {
			pollingHandler.stopPolling();
		}
	}
	
	@Override
    protected void onResume(){
		logDebug("onResume");
		super.onResume();
		if (pollingHandler != null){
			// Polling restarts with no delay on every resume and stops in onPause. A null handler,
			// which cancelTasks leaves behind, ends the screen with SUSPENSION.
			pollingHandler.startPolling(0);
		} else {
			finishWithResult("SUSPENSION");
		}
    }
	
	@Override
	protected void onStart(){
		logDebug("onStart");
		super.onStart();
	}
	
	/**
	 * Both fields are nulled after being stopped, so the null checks elsewhere treat them as gone.
	 */
	private void cancelTasks(){
		if (requestTask != null){
			requestTask.cancel();
			requestTask = null;
		}
		if(pollingHandler != null){
			pollingHandler.stopPolling();
			pollingHandler = null;
		}
	}
	
	private void logDebug(String string) {
		Log.i("V3Act", string);
	}
}
