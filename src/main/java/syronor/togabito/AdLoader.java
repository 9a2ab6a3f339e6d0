/*
 * Ad popup that reports to the game: a failed load runs onNoAd, and a ready height is stored in
 * NovelGameActivity.adHeight before onAdShown runs. Both then pass on to AdPopup's own handling.
 */
package syronor.togabito;

import android.app.Activity;

import syronor.advert.AdPopup;

final class AdLoader extends AdPopup {
	private final Runnable onNoAd;
	private final Runnable onAdShown;
	
	AdLoader(StartAdRunnable r, Activity a, String lang, Runnable onNoAd, Runnable onAdShown) {
		super(a, lang);
		this.onNoAd = onNoAd;
		this.onAdShown = onAdShown;
	}
	
	@Override
	public final void onLoadFailed() {
		onNoAd.run();
		super.onLoadFailed();
	}
	
	@Override
	public final void onHeightReady(int h) {
		NovelGameActivity.adHeight = h;
		onAdShown.run();
		super.onHeightReady(h);
	}
}
