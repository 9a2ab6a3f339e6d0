package syronor.inapp.billing.util;

import java.util.List;

public interface OnConsumeMultiFinishedListener {
	/** results holds one IabResult for each Purchase in purchases, in the same order. */
	void onConsumeMultiFinished(List purchases, List results);
}
