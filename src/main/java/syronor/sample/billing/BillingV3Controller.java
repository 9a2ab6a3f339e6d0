/*
 * Binds the V3 checker to the test activity: replies with data go to the activity's
 * onItemsReceived, while errors and the no-update case each produce a toast through onError and a
 * dialog.
 */
package syronor.sample.billing;

import android.app.Activity;

final class BillingV3Controller extends BillingV3Checker {

	private BillingTestActivity owner;

	BillingV3Controller(BillingTestActivity owner, Activity activity, String itemIds) {
		super(activity, itemIds);
		this.owner = owner;
	}

	// обновлений нет
	@Override
	public final void onFinished() {
		owner.onError("追加コンテンツに更新はありません");
		owner.showDialog("購入", "購入データは見つかりませんでした");
	}

	// получены данные об элементах
	@Override
	public final void onItemsReceived(int points, String[] items, String item1, String[] items2) {
		owner.onItemsReceived(points, items, item1, items2);
	}

	// ошибка
	@Override
	public final void onError(String error) {
		owner.onError(error);
		owner.showDialog("エラー", "エラーコード=" + error);
	}

}
