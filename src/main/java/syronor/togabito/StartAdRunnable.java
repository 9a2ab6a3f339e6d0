package syronor.togabito;

final class StartAdRunnable implements Runnable {
	private NovelGameActivity activity;
	private final Runnable onSuccess;
	private final Runnable onFailure;
	
	StartAdRunnable(NovelGameActivity a, Runnable onScs, Runnable onErr) {
		activity = a;
		onSuccess = onScs;
		onFailure = onErr;
	}
	
	@Override
	public final void run() {
		activity.loader = new AdLoader(this, activity, "ja", onSuccess, onFailure);
		activity.loader.refreshAd();
	}
}
