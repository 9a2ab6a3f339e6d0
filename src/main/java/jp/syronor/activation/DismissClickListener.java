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
    	if (ActivationState.navigator != null) ActivationState.navigator.sendToBackground(activation.activity);
    	ActivationState.debugEnabled = false;
    }
}
