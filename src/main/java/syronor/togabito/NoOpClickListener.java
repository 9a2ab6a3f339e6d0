package syronor.togabito;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	NoOpClickListener(NovelGameActivity a) {}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
