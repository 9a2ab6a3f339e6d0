/*
 * Negative button of the exit prompt; its click does nothing, leaving only the dialog's default
 * dismissal.
 */
package syronor.sample.billing;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	CancelListener(BillingTestActivity owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
