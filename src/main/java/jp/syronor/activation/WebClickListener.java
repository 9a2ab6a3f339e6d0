/*
 * Dialog button handler that asks the system, through the CActivation it was given, to view a
 * fixed web address; the dialog and button index are ignored.
 */
package jp.syronor.activation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// メーカーのサイトをブラウザで開く（URLはコードに無いため仮のホスト）
final class WebClickListener implements DialogInterface.OnClickListener {
	private CActivation activation;

	WebClickListener(CActivation activation) {
		this.activation = activation;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The activity only starts the intent; the system picks the app that handles an http
		// address.
		activation.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/")));
	}
}
