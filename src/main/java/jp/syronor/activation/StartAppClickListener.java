/*
 * A click hands the stored CActivation to the static CActivation.startApplication; the dialog and
 * the button index are not used.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

/**
 * <div lang="ja">
 * ダイアログのボタン押下時の処理
 * </div>
 */
final class StartAppClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;
	
	StartAppClickListener(CActivation activation) {
		this.activation = activation;
	}
	
    public final void onClick(DialogInterface dialog, int which) {
    	CActivation.startApplication(activation);
    }
}
