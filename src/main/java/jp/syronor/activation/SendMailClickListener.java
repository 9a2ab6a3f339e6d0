/*
 * The constructor drops its CActivation; a click only calls the static
 * ActivationManager.sendErrorMail.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class SendMailClickListener implements DialogInterface.OnClickListener {
	SendMailClickListener(CActivation activation) {
	}
    public final void onClick(DialogInterface dialog, int which) {
    	ActivationManager.sendErrorMail();
    }
}
