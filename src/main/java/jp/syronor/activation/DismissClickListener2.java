package jp.syronor.activation;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	DismissClickListener2(CActivation activation) {
	}
    public final void onClick(DialogInterface dialog2, int which) {
    	ActivationManager.sendErrorMail();
    }
}
