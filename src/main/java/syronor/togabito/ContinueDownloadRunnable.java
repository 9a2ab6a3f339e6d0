/*
 * Runnable that starts the next download through the task's activity, but only while its current
 * index is still below the number of file URLs.
 */
package syronor.togabito;

final class ContinueDownloadRunnable implements Runnable {

	private FileDownloadTask task;

	ContinueDownloadRunnable(FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.activity.currentIndex < task.activity.fileUrls.size()) {
			/*
				 * 次のファイルを読み込む
				 */
			task.activity.downloadNextFile();
		}

	}

}
