package syronor.togabito;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private NovelGameActivity activity;
	RetryClickListener(NovelGameActivity a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.openMarket();
	}
}
