package syronor.sample.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.sample.pac.inapp.BillingPrefs;
import syronor.sample.pac.inapp.syronorBillingAct;
import syronor.sample.pac.net.HttpTask;

public class PaymentChecker {

	private Activity activity;
	private boolean busy;
	private String itemId = "";
	private String packageName;
	private HttpTask checkTask;
	private String itemIds;

	// обновлений нет
	public void onFinished() {
	}

	// получены данные об элементах
	public void onItemsReceived(int points, String[] items, String item1, String[] items2) {
	}

	// ошибка
	public void onError(String error) {
	}

	// обрабатываем ответ сервера
	public void onResult(int points, String item1, String item2) {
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
	public void checkPayment() {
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
			// проверяем наличие новых объектов покупок
			checkTask = new PaymentCheckTask(this, activity, url, false);
			checkTask.execute("start");
			// UUID пуст - сразу запускаем окно покупки
		} else {
			busy = false;
			launchBillingActivity();
		}
	}

	// начинаем платеж с кодом itemId
	public void startBilling(String itemId) {
		this.itemId = itemId;
		checkPayment();
	}

	// запускаем активити для покупок
	public void launchBillingActivity() {
		Intent intent = new Intent(activity.getApplicationContext(), syronorBillingAct.class);
		intent.putExtra("SYRONOR_ITEM_ID", itemId);
		activity.startActivityForResult(intent, 0);
	}

	// парсим код ответа, -1 при ошибке
	public int parseCode(String res) {
		try {
			return Integer.parseInt(res);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	// вызываем коллбек об ошибке
	public void failWith(String error) {
		busy = true;
		onError(error);
	}

	public PaymentChecker(Activity activity, String itemIds) {
		super();
		this.activity = activity;
		busy = true;
		this.itemIds = itemIds;
		packageName = this.activity.getPackageName();
	}
	
}
