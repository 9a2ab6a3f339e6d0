/*
 * The clicked button index is ignored, so every button this listener is attached to calls
 * ActivityNavigator.sendToBackground.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

// 認証失敗ダイアログの OK: アプリをバックグラウンドへ
final class DialogButtonListener implements DialogInterface.OnClickListener {
	private AuspActivation activation;

	DialogButtonListener(AuspActivation activation) {
		this.activation = activation;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityNavigator.sendToBackground(activation);
	}
}
