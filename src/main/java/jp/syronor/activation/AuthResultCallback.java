/*
 * All handling is posted to the activity's handler, so it runs on that handler's thread and not on
 * the caller's.
 */
package jp.syronor.activation;

import com.lanretix.market.alml.auth.AuthResultListener;

import java.util.Map;

/**
 * au Market の認証結果を UI スレッドで処理する: 0 は認証済みとして保存し呼び出し元へ、それ以外はコードのダイアログ
 */
final class AuthResultCallback implements AuthResultListener {
	private final AuspActivation activation;

	AuthResultCallback(AuspActivation activation) {
		this.activation = activation;
	}

	/**
	 * errorCode is final so that the Runnable can capture it; extra is not used.
	 */
	public final void onResult(final int errorCode, Map extra) {
		activation.handler.post(new Runnable() {
			public void run() {
				if (errorCode == 0) {
					AuspActivation.markAuthenticated(activation);
					AuspActivation.navigate(activation);
				} else {
					activation.showDialog(errorCode);
				}
			}
		});
	}
}
