/*
 * Dialog button handler that sends the held activation's activity to the background through the
 * shared navigator, if one is set.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

/**
 * <div lang="ja">
 * ダイアログのボタン押下時の処理
 * </div>
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;
	
	DismissClickListener(CActivation activation) {
		this.activation = activation;
	}
	
    public final void onClick(DialogInterface dialog, int which) {
    	if (ActivationManager.navigator != null) ActivationManager.navigator.sendToBackground(activation.activity);
    	// The shared debug flag is cleared even when no navigator is set.
    	ActivationManager.debugEnabled = false;
    }
}
