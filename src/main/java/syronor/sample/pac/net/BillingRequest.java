package syronor.sample.pac.net;

import android.app.Activity;

/**
 * Fetches the list of items on sale from the game server ("sku=price=points,...") and shows each
 * item's price and points; an empty or ERR answer goes to onError.
 */
public abstract class BillingRequest {

	private final Activity activity;

	public BillingRequest(Activity activity) {
		this.activity = activity;
	}

	public final void start() {
		new HttpTask(activity, "https://games.example/app/item/getitemlist.php?pname="
				+ activity.getPackageName(), false) {
			@Override
			public void onResult(String result) {
				showItems(result);
			}
		}.execute("start");
	}

	private void showItems(String result) {
		if (result.equals("") || result.contains("ERR")) {
			onError(result.equals("") ? "ACCESSERROR" : result);
			return;
		}
		String[] entries = result.split(",");
		String[] items = new String[entries.length];
		int[] price = new int[entries.length];
		int[] points = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] fields = entries[i].split("=");
			items[i] = fields[0];
			price[i] = Integer.parseInt(fields[1]);
			points[i] = Integer.parseInt(fields[2]);
		}
		showItemInfo(entries.length, items, price, points);
	}

	public abstract void showItemInfo(int count, String[] items, int[] price, int[] points);

	public abstract void onError(String error);
}
