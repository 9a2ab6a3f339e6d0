/*
 * startSetup binds the service, and onServiceConnected stores the interface that every later
 * query, purchase and consume call uses, so those calls belong after a successful setup result. A
 * purchase spans two calls: launchPurchaseFlow keeps the listener and request code, and
 * handleActivityResult, fed from the activity's onActivityResult, matches them, clears them and
 * reports. Inventory and consume calls each run on a new thread and post their listener back
 * through the handler. dispose unbinds and drops the service and any pending purchase.
 */
package syronor.inapp.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStub;

/**
 * In-app billing v3 with Google Play: binds the billing service, lists the owned items whose
 * signature checks out against the app's key, runs the purchase screen and consumes purchases.
 * Service calls that may block run on a worker thread; every listener is called on the UI thread.
 */
public class IabHelper implements ServiceConnection {

	/**
	 * Passed as the API version to every service call and to the support check.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context context;
	private final String publicKey;
	/**
	 * Bound to the looper of the thread that builds the helper; async listeners are posted here,
	 * so building it on the UI thread puts them there.
	 */
	private final Handler handler = new Handler();
	private boolean debugLog;
	private boolean bound;
	private IInAppBillingService service;
	private OnSetupFinishedListener setupListener;
	private OnPurchaseFinishedListener purchaseListener;
	private int purchaseRequestCode;

	public IabHelper(Context context, String publicKey) {
		// The binding is made on the application context, not on the caller's activity.
		this.context = context.getApplicationContext();
		this.publicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d("IabHelper", msg);
		}
	}

	public void startSetup(OnSetupFinishedListener listener) {
		setupListener = listener;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService refuses, onServiceConnected never runs, so the listener hears
		// NOT_SUPPORTED right away instead.
		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			listener.onSetupFinished(new IabResult(IabResult.NOT_SUPPORTED));
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		logDebug("Billing service connected.");
		service = InAppBillingServiceStub.asInterface(binder);
		int response;
		try {
			// Any exception from the check is treated like a refusal.
			response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
		} catch (Exception e) {
			response = IabResult.NOT_SUPPORTED;
		}
		// The setup listener only ever sees 0 or NOT_SUPPORTED; any nonzero service code, e.g. 3,
		// becomes -1, whose message is "BILLINGERROR_NOTSUPPORTED".
		setupListener.onSetupFinished(new IabResult(response == 0 ? 0 : IabResult.NOT_SUPPORTED));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Later calls then throw inside their try blocks and report response 6.
		service = null;
	}

	public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) {
		// getPurchases may block, so it runs off the UI thread and only the listener call is
		// posted back.
		new Thread(() -> {
			IabInventory inventory = new IabInventory();
			IabResult result = queryPurchases(inventory);
			handler.post(() -> listener.onQueryInventoryFinished(result, inventory));
		}).start();
	}

	private IabResult queryPurchases(IabInventory inventory) {
		try {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are paired by index. An entry whose signature fails
				// is logged and skipped, yet the service code is still returned: three owned items
				// with one bad signature give result 0 and an inventory of two.
				for (int i = 0; i < data.size(); i++) {
					if (ServerVerifier.verify(publicKey, data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					} else {
						logDebug("Purchase signature verification FAILED, not adding item: " + data.get(i));
					}
				}
			}
			// A nonzero service code comes back with an empty inventory.
			return new IabResult(response);
		} catch (Exception e) {
			// Any exception, such as a null service or purchase JSON that Purchase cannot parse,
			// becomes code 6, "BILLINGERROR_RESULT_ERROR"; items added before it stay in the
			// inventory.
			return new IabResult(6);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			// Example: code 7 reaches the listener at once as "BILLINGERROR_ITEM_ALREADY_OWNED",
			// and no pending purchase is recorded.
			if (response != 0) {
				listener.onPurchaseFinished(new IabResult(response), null);
				return;
			}
			// Kept only once the buy intent exists, so that handleActivityResult can match the
			// screen's answer to this request.
			purchaseListener = listener;
			purchaseRequestCode = requestCode;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// The answer arrives in the activity's onActivityResult, which has to pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onPurchaseFinished(new IabResult(6), null);
		}
	}

	/** Takes the purchase screen's answer; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, are left for the caller
		// to handle.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the callback, so a second delivery of the same result returns false and
		// the listener runs once.
		purchaseListener = null;
		// A result other than RESULT_OK, or no data, counts as code 1,
		// "BILLINGERROR_USER_CANCELED"; otherwise the RESPONSE_CODE extra is used, with 0 when it
		// is absent.
		int response = resultCode != Activity.RESULT_OK || data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		if (response != 0) {
			listener.onPurchaseFinished(new IabResult(response), null);
			return true;
		}
		Purchase purchase;
		try {
			// Only the JSON is parsed here; the signature is stored on the Purchase as given. Null
			// or unreadable data is reported as VERIFICATION_FAILED.
			purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (Exception e) {
			listener.onPurchaseFinished(new IabResult(IabResult.VERIFICATION_FAILED), null);
			return true;
		}
		listener.onPurchaseFinished(new IabResult(0), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Each consume runs on its own new thread; the listener gets the same purchase object
		// back.
		new Thread(() -> {
			IabResult result = consume(purchase);
			handler.post(() -> listener.onConsumeFinished(purchase, result));
		}).start();
	}

	/**
	 * The purchases are consumed one after another on one thread, and each result is added in list
	 * order, so results line up with purchases.
	 */
	public void consumeAsync(final List purchases, final OnConsumeMultiFinishedListener listener) {
		new Thread(() -> {
			List<IabResult> results = new ArrayList<IabResult>();
			for (Object purchase : purchases) {
				results.add(consume((Purchase) purchase));
			}
			handler.post(() -> listener.onConsumeMultiFinished(purchases, results));
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		try {
			// The service's code is the result as it stands: 0 on success, 8 maps to
			// "BILLINGERROR_ITEM_NOT_OWNED".
			return new IabResult(service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken()));
		} catch (Exception e) {
			return new IabResult(6);
		}
	}

	public void dispose() {
		// Unbinds only after a successful bind, and resets the flag, so a second dispose does
		// nothing more.
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
		// A purchase answer that arrives after this returns false from handleActivityResult.
		purchaseListener = null;
	}
}
