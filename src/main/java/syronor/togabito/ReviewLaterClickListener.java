/*
 * Dialog click handler that does nothing when clicked; the activity argument is not stored.
 */
package syronor.togabito;

import android.content.DialogInterface;

final class ReviewLaterClickListener implements DialogInterface.OnClickListener {

	ReviewLaterClickListener(NovelGameActivity a) {}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
