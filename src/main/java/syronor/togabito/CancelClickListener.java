package syronor.togabito;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private DownloadTask3 task;

	CancelClickListener(DownloadTask3 task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.cancel(true);
	}

}
