/*
 * Shows a prepared AlertDialog when run, for example when posted to the UI thread. The activity
 * argument is not kept.
 */
package syronor.togabito;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable {
	private final AlertDialog.Builder dialogBuilder;
	
	ShowDialogRunnable(NovelGameActivity activity, AlertDialog.Builder bd) {
		dialogBuilder = bd;
	}
	
	@Override
	public final void run() {
		dialogBuilder.show();
	}
}
