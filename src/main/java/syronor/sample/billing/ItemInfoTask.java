/*
 * Item-info request bound to the test activity: it turns the item list into one dialog text and
 * routes errors to a toast plus a dialog.
 */
package syronor.sample.billing;

import android.app.Activity;

import syronor.sample.pac.net.BillingRequest;

final class ItemInfoTask extends BillingRequest {

	private BillingTestActivity owner;

	ItemInfoTask(BillingTestActivity owner, Activity activity) {
		super(activity);
		this.owner = owner;
	}

	@Override
	public final void showItemInfo(int count, String[] items, int[] price, int[] points) {
		String info = "";
		// count, not the array lengths, bounds the loop. Points above 0 mark a point item, 0 an
		// unlock item and -1 a multi-purchase item; any other negative value adds nothing.
		for (int i = 0; i < count; i++) {
			if (points[i] > 0) {
				info += items[i] + "は" + price[i] + "円の" + points[i] + "ポイントだよ。 ";
			} else if (points[i] == 0) {
				info += items[i] + "は" + price[i] + "円のアンロックアイテムだよ。 ";
			} else if (points[i] == -1) {
				info += items[i] + "は" + price[i] + "円の複数回購入可能アイテムだす。 ";
			}
		}
		owner.showDialog("成功", "アイテム数は" + count + " " + info);
	}

	// ошибка
	@Override
	public final void onError(String error) {
		owner.onError(error);
		owner.showDialog("エラー", "エラーコード=" + error);
	}

}
