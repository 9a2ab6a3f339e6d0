package syronor.togabito;

import android.content.DialogInterface;

/**
 * Closes the dialog without doing anything else; the click handler and the constructor ignore
 * their arguments.
 */
final class WebsiteCancelClickListener implements DialogInterface.OnClickListener {
	WebsiteCancelClickListener(NovelGameActivity cmActivity) {
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
