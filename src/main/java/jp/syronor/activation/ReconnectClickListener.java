package jp.syronor.activation;

import android.content.DialogInterface;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    private GActivation activity;

    ReconnectClickListener(GActivation activitiy) {
        this.activity = activitiy;
    }

    public final void onClick(DialogInterface dialog2, int which) {
        if (ActivationManager.isInitialized()) {
            ActivationManager.navigator.sendToBackground(this.activity);
        }
    }
}
