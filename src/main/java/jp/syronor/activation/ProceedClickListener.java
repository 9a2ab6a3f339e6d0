/*
 * A click has the stored CActivation reload its settings; the dialog and the button index are
 * ignored.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

// 認証を開始する
final class ProceedClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;

	ProceedClickListener(CActivation activation) {
		this.activation = activation;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activation.loadSettings();
	}
}
