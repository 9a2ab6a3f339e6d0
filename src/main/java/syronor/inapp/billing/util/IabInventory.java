/*
 * Holds the purchases that queryPurchases found owned and verified, keyed by SKU in the order they
 * were added; callers look them up by SKU or copy out the SKU list.
 */
package syronor.inapp.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The purchases the billing service reported owned, whose signatures checked out. */
public final class IabInventory {

	private final LinkedHashMap<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// A second purchase with the same SKU replaces the first and keeps its place in the order.
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public ArrayList<String> getAllOwnedSkus() {
		// A new list each call, so callers can change it without touching the inventory.
		return new ArrayList<String>(purchases.keySet());
	}
}
