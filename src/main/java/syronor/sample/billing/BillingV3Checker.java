/*
 * Before each purchase, asks the payment server what the user already holds, then either opens the
 * V3 billing activity or reports new data. startBilling stores the item id and calls checkPayment,
 * which needs a network connection and a UUID; the HTTP task's parsed reply comes back to
 * onResult. The busy flag decides whether an unchanged reply opens the purchase screen or reports
 * that nothing was found. Subclasses override the empty callbacks.
 */
package syronor.sample.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.sample.pac.inapp.BillingPrefs;
import syronor.sample.pac.inapp.syronorBillingV3Act;
import syronor.sample.pac.net.HttpTask;

public class BillingV3Checker extends PaymentChecker {

	private Activity activity;
	/**
	 * True before the first check of a purchase cycle. It is set false when the billing activity
	 * opens, and set back to true after replies, errors and finished checks.
	 */
	private boolean busy;
	private String itemId = "";
	private String packageName;
	private HttpTask checkTask;
	private String itemIds;

	// обновлений нет
	@Override
	public void onFinished() {
	}

	// получены данные об элементах
	@Override
	public void onItemsReceived(int points, String[] items, String item1, String[] items2) {
	}

	// ошибка
	@Override
	public void onError(String error) {
	}

	// обрабатываем ответ сервера
	@Override
	public final void onResult(int points, String item1, String item2) {
		Log.i("BillingV3Main","pay result:p-" + Integer.toString(points) + ",item1-" + item1 + ",item2-" + item2);
		// данные не изменились
		if (points == 0 && item1.equals(itemIds) && item2.equals("")){
			if (busy) {
				// первая проверка, запускаем окно покупки
				busy = false;
				launchBillingActivity();
			} else {
				// повторная проверка после покупки
				busy = true;
				onFinished();
			}
		} else {
			// получены данные об элементах
			itemIds = item1;
			String[] items = itemIds.split(",", 0);
			String[] items2 = item2.split(",", 0);
			busy = true;
			onItemsReceived(points, items, item1, items2);
		}
	}

	// проверяем покупки на сервере
	@Override
	public final void checkPayment() {
		// Cancels and drops any earlier check task before a new one may be started.
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
		String id = new BillingPrefs(activity, packageName).getUuid();
		String url =
		"http://android.shop.example/app/item/paymentcheck.php?" +
		"pname=" + packageName + "&u_id=" + id;
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// нет подключения к сети
		if (ni == null || !ni.isConnected()){
			failWith("NOTACCESS");
		} else if (!id.equals("")) {
			Log.i("BillingV3Main","uid is not empty: " + id);
			// проверяем наличие новых объектов покупок
			checkTask = new BillingV3CheckTask(this, activity, url, false);
			checkTask.execute("start");
			// UUID пуст - сразу запускаем окно покупки
		} else {
			Log.i("BillingV3Main","uid is empty");
			busy = false;
			launchBillingActivity();
		}
	}

	// начинаем платеж с кодом itemId
	@Override
	public final void startBilling(String itemId) {
		Log.i("BillingV3Main","start_Billing");
		this.itemId = itemId;
		checkPayment();
	}

	// парсим код ответа, -1 при ошибке
	@Override
	public final int parseCode(String res) {
		try {
			return Integer.parseInt(res);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	// запускаем активити для покупок
	@Override
	public final void launchBillingActivity() {
		Intent intent = new Intent(activity.getApplicationContext(), syronorBillingV3Act.class);
		intent.putExtra("SYRONOR_ITEM_ID", itemId);
		// Request code 0 is the value the test activity's onActivityResult handles.
		activity.startActivityForResult(intent, 0);
	}

	// вызываем коллбек об ошибке
	@Override
	public final void failWith(String error) {
		// Resetting busy makes the next check behave as a first check again.
		busy = true;
		onError(error);
	}

	public BillingV3Checker(Activity activity, String itemIds) {
		super(activity, itemIds);
		this.activity = activity;
		busy = true;
		this.itemIds = itemIds;
		packageName = this.activity.getPackageName();
	}
	
}
