/*
 * Runnable that builds a new AdLoader for the activity with "ja" and both callbacks, stores it in
 * activity.loader, then calls refreshAd.
 */
package syronor.togabito;

final class StartAdRunnable implements Runnable {
	private NovelGameActivity activity;
	private final Runnable onNoAd;
	private final Runnable onAdShown;
	
	StartAdRunnable(NovelGameActivity a, Runnable onNoAd, Runnable onAdShown) {
		activity = a;
		this.onNoAd = onNoAd;
		this.onAdShown = onAdShown;
	}
	
	@Override
	public final void run() {
		// Each run replaces any loader stored by an earlier run.
		activity.loader = new AdLoader(this, activity, "ja", onNoAd, onAdShown);
		activity.loader.refreshAd();
	}
}
