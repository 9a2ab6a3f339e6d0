/*
 * Dialog click listener that kills the current process by its own pid, whatever button was
 * pressed.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

	ExitClickListener(ErrorDialogFragment errorDialogFragment) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
