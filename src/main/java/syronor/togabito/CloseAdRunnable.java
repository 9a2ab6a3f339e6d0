/*
 * Destroys the activity's current ad loader and clears the field, so loader has to be set when
 * this runs.
 */
package syronor.togabito;

final class CloseAdRunnable implements Runnable {
	private NovelGameActivity activity;
	
	CloseAdRunnable(NovelGameActivity a) {
		activity = a;
	}
	
	@Override
	public final void run() {
		activity.loader.destroy();
		activity.loader = null;
	}
}
