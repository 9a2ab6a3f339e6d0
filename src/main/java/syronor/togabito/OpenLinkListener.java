/*
 * Opens a fixed web address in a browser when a dialog button is clicked. The address is assembled
 * piece by piece, and the trailing space is removed by trim() before parsing.
 * FLAG_ACTIVITY_NEW_TASK lets the VIEW intent start its own task.
 */
package syronor.togabito;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkListener implements DialogInterface.OnClickListener {
	private NovelGameActivity activity;

	OpenLinkListener(NovelGameActivity cmActivity) {
		this.activity = cmActivity;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		StringBuilder adUrl = new StringBuilder();
		adUrl.append("http://games.example/link/");
		adUrl.append("title");
		adUrl.append(".php");
		adUrl.append("?");
		adUrl.append("t");
		adUrl.append("=");
		adUrl.append("sp");

		adUrl.append(" ");
		Uri uri = Uri.parse(adUrl.toString().trim());
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.activity.startActivity(intent);
	}
}
