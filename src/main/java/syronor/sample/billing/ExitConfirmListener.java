/*
 * Positive button of the exit prompt; ends the whole process through System.exit with status -1.
 */
package syronor.sample.billing;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	ExitConfirmListener(BillingTestActivity owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(-1);
	}

}
