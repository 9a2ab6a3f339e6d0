package syronor.sample.pac.inapp;

import android.content.Context;
import android.util.Log;

import syronor.sample.billing.PaymentChecker;

final class ItemListTask extends PaymentChecker {

	private InventoryListener inventoryListener;

	ItemListTask(InventoryListener l, Context context, String url, boolean onStart) {
		super(context, url, false);
		inventoryListener = l;
	}

	@Override
	public final void onError(String result) {
		Log.i("httpres", "https res: " + result);
		
		inventoryListener.activity.inventory = new Inventory(result);
		if (! inventoryListener.activity.inventory.isEmpty()) {
			syronorBillingV3Act.handleMissingItems(inventoryListener.activity);
			
			if (inventoryListener.activity.state == 2) {
				syronorBillingV3Act.retryBilling(inventoryListener.activity);
			}
		} else {
			inventoryListener.activity.advanceState();
		}
	}
}
