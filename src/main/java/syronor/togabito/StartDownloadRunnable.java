package syronor.togabito;

final class StartDownloadRunnable implements Runnable {
	private NovelGameActivity activity;
	private final Runnable onSuccess;
	private final Runnable onFailure;
	
	StartDownloadRunnable(NovelGameActivity a, Runnable onScs, Runnable onErr) {
		activity = a;
		onSuccess = onScs;
		onFailure = onErr;
	}
	
	@Override
	public final void run() {
		activity.loader = new DownloadTask(this, activity, "ja", onSuccess, onFailure);
		activity.loader.refreshAd();
	}
}
