package jp.syronor.activation;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
    private GActivation activity;

    RetryClickListener2(GActivation activitiy) {
        this.activity = activitiy;
    }

    public final void onClick(DialogInterface dialog2, int which) {
    	ActivationManager.sendErrorMail();
    	
        if (ActivationManager.isInitialized()) {
            ActivationManager.navigator.sendToBackground(this.activity);
        }
    }
}
