package syronor.inapp.billing.util;

public interface OnPurchaseFinishedListener {
	/** purchase is null when the result is a failure. */
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
