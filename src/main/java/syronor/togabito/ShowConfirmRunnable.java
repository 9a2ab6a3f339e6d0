/*
 * A Runnable that calls show() on the given dialog builder, so whichever thread runs it displays
 * the dialog.
 */
package syronor.togabito;

import android.app.AlertDialog;

final class ShowConfirmRunnable implements Runnable {
	private final AlertDialog.Builder builder;

	ShowConfirmRunnable(NovelGameActivity cmActivity, AlertDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void run() {
		this.builder.show();
	}
}
