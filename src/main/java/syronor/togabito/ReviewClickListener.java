/*
 * Dialog click handler that, whichever button it is bound to, calls the stored activity's
 * openMarket.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class ReviewClickListener implements DialogInterface.OnClickListener {
	private NovelGameActivity activity;
	ReviewClickListener(NovelGameActivity a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.openMarket();
	}
}
