/*
 * Callback of IabHelper's single-purchase consume, posted through the helper's handler with the
 * purchase and its result.
 */
package syronor.inapp.billing.util;

public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, IabResult result);
}
