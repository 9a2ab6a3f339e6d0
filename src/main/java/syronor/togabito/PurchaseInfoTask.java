/*
 * Routes BillingV3Checker callbacks to NovelGameActivity. Received items and errors go to its
 * static handlers. Finishing without an update shows a "no update" message and dismisses the
 * activity's progress dialog. Each override then calls the superclass version after its own work.
 */
package syronor.togabito;

import android.app.Activity;

import syronor.sample.billing.BillingV3Checker;

final class PurchaseInfoTask extends BillingV3Checker {

	private NovelGameActivity activity;

	PurchaseInfoTask(NovelGameActivity a, Activity parent, String url) {
		super(parent, url);
		activity = a;
	}

	@Override
	public final void onFinished() {
		NovelGameActivity.showMessage("購入情報に更新はありません");
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		super.onFinished();
	}
	
	@Override
	public final void onItemsReceived(int cnt, String[] items, String continue_key, String[] json_items) {
		NovelGameActivity.handlePurchaseSuccess(activity, cnt, items, continue_key, json_items);
		super.onItemsReceived(cnt, items, continue_key, json_items);
	}
	@Override
	public final void onError(String result) {
		NovelGameActivity.handlePurchaseError(activity, result);
		super.onError(result);
	}
}
