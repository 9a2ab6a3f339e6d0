/*
 * Dialog button handler that passes every click, whatever the button, to its BillingTestActivity's
 * onFinished.
 */
package syronor.sample.billing;

import android.content.DialogInterface;

final class ShowNextMessageListener implements DialogInterface.OnClickListener {

	private BillingTestActivity owner;

	ShowNextMessageListener(BillingTestActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.onFinished();
	}

}
