/*
 * Runs one billing session as a small state machine and finishes with a result string for the
 * caller. It first obtains a UUID from the server when none is stored, then asks the billing
 * service whether the market supports billing. That answer arrives through BillingActCallback via
 * the static dispatcher, and startPayment posts the purchase data for registration. Server replies
 * come back through onServiceResponse, and every exit goes through returnResult.
 */
package syronor.sample.pac.inapp;

import android.app.Activity;
import android.content.Intent;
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

import syronor.sample.billing.BillingTestActivity;
import syronor.sample.pac.net.HttpTask;
import pay.kemco.togabito.R;

public class syronorBillingAct extends Activity {
	
	/**
	 * state picks what advanceState starts and how onServiceResponse reads a reply; in
	 * STATE_FINISH both do nothing.
	 */
	private static final int STATE_CHECK = 0;
	private static final int STATE_INAPPLIST = 1;
	private static final int STATE_PAYINFO = 2;
	private static final int STATE_FINISH = 3;
	
	private HttpTask task;
	
	private String uuid;
	private String packageName;
	private String deviceModel;
	private int state = STATE_CHECK;
	private TimeoutHandler timer;
	
	syronorBillingService billingService;
	private BillingActCallback callback;

	String itemId;
	boolean paused;
	
	/**
	 * Kills the process if any signing signature's character string does not contain the fixed
	 * key; an exception while reading the signatures is only printed.
	 */
	private void checkSignature()
	{
		String signKey = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
		String reSignKey = "";
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			for (Signature sign : signatures)
			{
				reSignKey = sign.toCharsString();
				if (reSignKey.contains(signKey))
				{
					// signature matches
				}
				else
				{
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	private void stopServices(){
		if ( task != null ) { task.stop(); task = null; }
		if ( timer != null ) { timer.cancel(); timer = null; }
		if ( billingService != null ){
			Log.i("syronorBillingService", "end");
			billingService.finishService();
		}
	}
	
	/**
	 * The request, timer and billing service are stopped and the state moves to STATE_FINISH
	 * before finishing, so onServiceResponse and advanceState do nothing for any later reply.
	 */
	private void returnResult(String responCode){
		stopServices();
		state = STATE_FINISH;
		
		Intent intent = new Intent(getApplicationContext(), BillingTestActivity.class);
		intent.putExtra("RESPONS", responCode);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Only STATE_CHECK and STATE_INAPPLIST start work here; nothing is started for STATE_PAYINFO
	 * or STATE_FINISH.
	 */
	private void advanceState() {
		switch (state) {
		case STATE_CHECK:
			String url = "http://api.billing.example/app/item/getuuid.php?"+
					"pname="+packageName+"&dev="+deviceModel;
			Log.i("nextAct", url);
			if ( task != null ) {
				task.stop(); task = null;
			}
			
		    ConnectivityManager connectivityManager =
		        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo =
		        connectivityManager.getActiveNetworkInfo();
		    if ((networkInfo != null) && (networkInfo.isConnected())) {
		    	task = new UuidRequestTask(this, this, url, false);
		    	task.execute("start");
		    } else {
		    	returnResult("NOTACCESS");
			}
		    break;
		case STATE_INAPPLIST:
			billingService.checkMarketSupported();
			break;
		}
	}
	
	public final void onTimeout() {
		// 制限時間内に決済が確定しないと、ビリング実行ステータスをfalseにする
		syronorBillingService.setFlag(false);
		
		// An empty item id means no purchase was requested, so the session ends as NOTPAY rather
		// than TIMEOUT.
		if ( itemId.equals("") ) {
			returnResult("NOTPAY");
		} else {
			// 決済確定処理制限時間切れ
			returnResult("TIMEOUT");
		}
	}
	
	/**
	 * advanceState runs after every reply. A 32-byte UUID moves to STATE_INAPPLIST and so triggers
	 * the market support check, and a reply in STATE_INAPPLIST repeats that check. Any path
	 * through returnResult leaves STATE_FINISH, so the call then does nothing. Any other non-empty
	 * reply is passed back as the result code itself.
	 */
	public final void onServiceResponse(String responce) {
		Log.i("syronorInapp", responce+state);
		switch(state) {
		case STATE_CHECK :
			// uuid
			if( responce.getBytes().length == 32) {
				syronorBillingService.setUid(responce);
				uuid = responce.toString();
				state = STATE_INAPPLIST;
				break;
			} else if( !responce.equals("") && responce != null )  {
				returnResult(responce);
				break;
			} else {
				returnResult("ACCESSERROR");
				break;
			}
			
		case STATE_INAPPLIST :
			// inapplist
			Log.i("syronorInapp", "INAPP");
			break;
			
		case STATE_PAYINFO :
			// payinfo
			Log.i("syronorInapp", "PAYINFO");
			state = STATE_FINISH;
			// Only the exact reply OK clears the stored purchase data and reports RESULT.
			if( responce.equals("OK") ) {
				syronorBillingService.clearPrefs();
				returnResult("RESULT");
				break;
			} else if( !responce.equals("") && responce != null )  {
				returnResult(responce);
				break;
			} else {
				returnResult("ACCESSERROR");
				break;
			}
		}
		advanceState();
	}
	
	/**
	 * Sends the stored UUID, item ids, purchased-item string and package name for registration.
	 * With no stored item ids it returns without changing state. The timer is cancelled but kept,
	 * so onResume can reschedule it.
	 */
	public final void startPayment(){
		String itemIds = syronorBillingService.getItemIds();
		String packages = syronorBillingService.getPurchasedItems();
		
		if ( itemIds.equals("") ) return;
		if ( timer != null ) { timer.cancel(); }
		
		state = STATE_PAYINFO;
		
		String u_id = uuid;
		
		if ( task != null ) {
			task.stop(); task = null;
		}
		
	    ConnectivityManager connectivityManager =
	        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo =
	        connectivityManager.getActiveNetworkInfo();
	    if ((networkInfo == null) || (!networkInfo.isConnected())) {
	      returnResult("NOTACCESS");
	      return;
	    }
	    
    	task = new PaymentRegistrationTask(this, this, "http://api.billing.example/app/item/paymentreg.php", true);
    	Log.i("u_id", u_id);
    	Log.i("item_code", itemIds);
    	Log.i("time", packages);
    	task.addParam("u_id", u_id);
    	task.addParam("item_code", itemIds);
    	task.addParam("time", packages);
    	task.addParam("pname", packageName);
    	task.execute("start");
	}
	
	public final void finishWithResult(String resultCode) {
		returnResult(resultCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.i("syronorInapp", "onCreate");
		super.onCreate(savedInstanceState);
		state = STATE_CHECK;
		paused = false;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.billing);
		
        Intent intent = getIntent();
		itemId = intent.getStringExtra("SYRONOR_ITEM_ID");
		
		packageName = getPackageName();
		String dev = "";
	  	try {
	  		// The model is URL-encoded for the query string; if encoding fails, it is sent as an
	  		// empty string.
	  		dev = URLEncoder.encode(Build.MODEL, "utf-8");
	  	} catch (UnsupportedEncodingException e) {
	  		Log.d("error", ""+e);
	  	}
		deviceModel = dev;
		
		billingService = new syronorBillingService();
		billingService.init(this);
		
		callback = new BillingActCallback(this);
		timer = new TimeoutHandler(this);
		BillingCallbackDispatcher.setCallback(callback);
		
		uuid = syronorBillingService.getUid();
		Log.i("syronorInapp", uuid);
		// The first state depends on stored data. With no UUID the session starts at STATE_CHECK.
		// A UUID without item ids goes to the market check. With both, the activity waits in
		// STATE_PAYINFO, where advanceState starts nothing.
		if ((uuid.equals("")) || (uuid == null)) {
			Log.i("syronorInapp", "not_uuid");
			state = STATE_CHECK;
		} else {
			String itemIds = syronorBillingService.getItemIds();
			if (itemIds.equals("") || (itemIds == null)) {
				state = STATE_INAPPLIST;
			} else {
				state = STATE_PAYINFO;
			}
		}
		
		advanceState();
		checkSignature();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("syronorInapp", "onDestroy");
		super.onDestroy();
		stopServices();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, and every other key is reported as handled.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			return false;
		else return true;
	}
	
	@Override
	protected void onPause() {
		Log.i("syronorInapp", "onPause");
		paused = true;
		super.onPause();
		if ( timer != null ) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Log.i("syronorInapp", "onResume");
		super.onResume();
		if ( timer != null ) {
			// timer is null only after stopServices, so resuming a finished session ends it with
			// SUSPENSION.
			timer.schedule(0L);
		} else {
			returnResult("SUSPENSION");
		}
	}
	
	@Override
	protected void onStart(){
		Log.i("syronorInapp", "onStart");
		super.onStart();
		// The callback is registered again on start and removed on stop, so billing events reach
		// this activity only while it is started.
		BillingCallbackDispatcher.setCallback(callback);
	}
	
	@Override
	protected void onStop() {
		Log.i("syronorInapp", "onStop");
		super.onStop();
		BillingCallbackDispatcher.clearCallback();
	}
	
}
