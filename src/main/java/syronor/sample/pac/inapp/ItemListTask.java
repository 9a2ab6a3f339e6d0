/*
 * Parses the item-list response into an Inventory on the activity. If the list is not empty, it
 * consumes held purchases and, in state 2, also checks unlocked items. If the list is empty, it
 * advances the activity's state instead.
 */
package syronor.sample.pac.inapp;

import android.content.Context;
import android.util.Log;

import syronor.sample.pac.net.HttpTask;

final class ItemListTask extends HttpTask {

	private InventoryListener inventoryListener;

	ItemListTask(InventoryListener inventoryListener, Context context, String url, boolean onStart) {
		super(context, url, false);
		this.inventoryListener = inventoryListener;
	}

	@Override
	public final void onResult(String result) {
		Log.i("httpres", "https res: " + result);
		
		// Replaces any earlier inventory. ServerVerifyTask later reads this object to decide
		// whether to consume a verified purchase.
		inventoryListener.activity.inventory = new Inventory(result);
		if (! inventoryListener.activity.inventory.isEmpty()) {
			inventoryListener.activity.consumePurchases();
			
			if (inventoryListener.activity.state == 2) {
				inventoryListener.activity.checkUnlockedItems();
			}
		} else {
			inventoryListener.activity.advanceState();
		}
	}
}
