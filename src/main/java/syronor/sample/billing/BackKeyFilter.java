/*
 * Consumes search and back key events on a dialog by returning true, so back cannot cancel it;
 * other keys return false.
 */
package syronor.sample.billing;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFilter implements DialogInterface.OnKeyListener {

	BackKeyFilter(BillingTestActivity owner) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return KeyEvent.KEYCODE_SEARCH == keyCode?true:(KeyEvent.KEYCODE_BACK == keyCode?true:false);
	}

}
