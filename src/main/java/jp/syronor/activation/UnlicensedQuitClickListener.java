/*
 * Dialog button handler that moves the given activity to the background, and does nothing while
 * ActivationManager is not initialized.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class UnlicensedQuitClickListener implements DialogInterface.OnClickListener {
    private GActivation activity;

    UnlicensedQuitClickListener(GActivation activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (ActivationManager.isInitialized()) {
            ActivationManager.navigator.sendToBackground(this.activity);
        }
    }
}
