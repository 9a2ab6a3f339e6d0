/*
 * Callback of IabHelper.startSetup, given code 0 or NOT_SUPPORTED.
 */
package syronor.inapp.billing.util;

public interface OnSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
