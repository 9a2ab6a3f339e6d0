/*
 * Callback of IabHelper.queryInventoryAsync, posted through the helper's handler once the owned
 * purchases are read.
 */
package syronor.inapp.billing.util;

public interface OnQueryInventoryFinishedListener {
	void onQueryInventoryFinished(IabResult result, IabInventory inventory);
}
