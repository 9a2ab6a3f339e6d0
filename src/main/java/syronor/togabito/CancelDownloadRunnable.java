package syronor.togabito;

final class CancelDownloadRunnable implements Runnable {
	private NovelGameActivity activity;
	
	CancelDownloadRunnable(NovelGameActivity a) {
		activity = a;
	}
	
	@Override
	public final void run() {
		activity.loader.destroy();
		activity.loader = null;
	}
}
