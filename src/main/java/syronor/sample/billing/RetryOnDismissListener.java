package syronor.sample.billing;

import android.content.DialogInterface;

final class RetryOnDismissListener implements DialogInterface.OnClickListener {

	private BillingTestActivity owner;

	RetryOnDismissListener(BillingTestActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.onFinished();
	}

}
