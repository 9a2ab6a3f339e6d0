/*
 * Any button using this listener calls ActivityNavigator.launchCaller with the CActivation it was
 * built with.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

// 呼び出し元に戻る
final class OkClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;

	OkClickListener(CActivation activation) {
		this.activation = activation;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityNavigator.launchCaller(activation);
	}
}
