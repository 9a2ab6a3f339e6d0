/*
 * Dialog button handler for the unlicensed screen: it always sends the error mail through
 * ActivationManager, then moves the given activity to the background only when the manager reports
 * itself initialized.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class UnlicensedMailClickListener implements DialogInterface.OnClickListener {
    private GActivation activity;

    UnlicensedMailClickListener(GActivation activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    	ActivationManager.sendErrorMail();
    	
        if (ActivationManager.isInitialized()) {
            ActivationManager.navigator.sendToBackground(this.activity);
        }
    }
}
