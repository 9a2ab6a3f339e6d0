/*
 * Dialog click listener that calls cancel(true) on the download task it was built with, whichever
 * button was pressed.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private FileDownloadTask task;

	CancelClickListener(FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.cancel(true);
	}

}
