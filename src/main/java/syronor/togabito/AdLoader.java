package syronor.togabito;

import android.app.Activity;

import syronor.advert.AdPopup;

final class AdLoader extends AdPopup {
	private final Runnable onSuccess;
	private final Runnable onFailure;
	
	AdLoader(StartAdRunnable r, Activity a, String lang, Runnable onScs, Runnable onErr) {
		super(a, lang);
		onSuccess = onScs;
		onFailure = onErr;
	}
	
	@Override
	public final void onLoadFailed() {
		onSuccess.run();
		super.onLoadFailed();
	}
	
	@Override
	public final void onHeightReady(int h) {
		NovelGameActivity.state = h;
		onFailure.run();
		super.onHeightReady(h);
	}
}
