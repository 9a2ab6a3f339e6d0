package syronor.togabito;

final class ContinueDownloadRunnable implements Runnable {

	private DownloadTask3 task;

	ContinueDownloadRunnable(DownloadTask3 task) {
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
