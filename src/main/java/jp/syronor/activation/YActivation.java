/*
 * Checks the Yahoo market license when the screen is created. The SDK object is made for this
 * activity and stored on the shared ActivationManager. The manager's isActivated answer then picks
 * between returning to the caller and a non-cancelable failure dialog.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * Yahoo マーケットの認証: SDK の状態が認証済みなら呼び出し元へ、そうでなければ失敗ダイアログ
 */
public final class YActivation extends Activity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivationManager manager = ActivationManager.getInstance();
		// Set on the manager before the check below runs.
		manager.deliverer = new YSecretDeliver(this);
		if (manager.isActivated()) {
			ActivityNavigator.launchCaller(this);
		} else {
			// onCreateDialog ignores the id, so 0 only serves to show the single failure dialog.
			showDialog(0);
		}
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle("認証失敗")
				.setCancelable(false)
				.setMessage("Yahoo!マーケットで購入が確認できませんでした。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This is the only way out of the dialog, since it is not cancelable.
						ActivityNavigator.sendToBackground(YActivation.this);
					}
				})
				.create();
	}
}
