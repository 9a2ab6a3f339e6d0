/*
 * Does for CActivation what DialogButtonListener does: the button index is ignored and the
 * activity goes to the background.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

// アプリをバックグラウンドへ
final class QuitClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;

	QuitClickListener(CActivation activation) {
		this.activation = activation;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityNavigator.sendToBackground(activation);
	}
}
