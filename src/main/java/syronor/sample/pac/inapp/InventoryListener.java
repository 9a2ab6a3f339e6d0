/*
 * Receives the inventory of owned purchases after billing setup and stores it on the activity as
 * purchases. It then starts an ItemListTask HTTP request for the item list, keyed by the package
 * name. A failed query or a missing network ends in onFailure, and then no item list is fetched.
 * ItemListTask later reads this listener's activity field to continue the flow.
 */
package syronor.sample.pac.inapp;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.inapp.billing.util.IabInventory;
import syronor.inapp.billing.util.IabResult;
import syronor.inapp.billing.util.OnQueryInventoryFinishedListener;

final class InventoryListener implements OnQueryInventoryFinishedListener {
	final syronorBillingV3Act activity;
	
	InventoryListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	public final void onQueryInventoryFinished(IabResult result, IabInventory inv) {
		Log.d("V3Act", "Query inventory finished.");
		if (result.isFailure()) {
			activity.onFailure(result.getMessage());
			return;
		}

		activity.purchases = inv;
		Log.d("V3Act", "Query inventory was successful.");

		String url = "https://games.example/app/item/getitemlist.php";
		url += "?pname=" + activity.packageName;
		Log.d("V3Act", "Item list at: " + url);
		Log.d("V3Act", "Unlocked data: " + activity.prefs.getDlData());

		// State 2 is chosen only when no item id is set but a uid is. ItemListTask runs
		// checkUnlockedItems for that state.
		if ((activity.itemId.equals("")) && (! activity.uid.equals(""))) {
			activity.state = 2;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so a null result and
		// a disconnected network are both treated as offline.
		if (activeNetInfo == null || ! activeNetInfo.isConnected()) {
			activity.onFailure("NOTACCESS");
		} else {
			activity.requestTask = new ItemListTask(this, activity.context, url, false);
			activity.requestTask.execute(new String[] { "start" });
		}
	}
}
