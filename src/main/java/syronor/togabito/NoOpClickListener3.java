package syronor.togabito;

import android.content.DialogInterface;

/**
 * Does nothing on click; the dialog still closes through the standard AlertDialog button handling.
 */
final class NoOpClickListener3 implements DialogInterface.OnClickListener {
	NoOpClickListener3(NovelGameActivity cmActivity) {
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
