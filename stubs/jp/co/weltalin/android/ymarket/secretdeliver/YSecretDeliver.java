package jp.co.weltalin.android.ymarket.secretdeliver;

import android.content.Context;

/**
 * Stand-in for the Yahoo market SDK's secret deliverer: the class through which the market app
 * hands a purchased app its licence secret. No market app hands over a secret here, so for every
 * app it reports NOT_ACTIVATED (a licence check that always refuses).
 */
public final class YSecretDeliver {
	public enum Status { NOT_ACTIVATED, ACTIVATED, SECRET_GETTED }

	public YSecretDeliver(Context context) {
	}

	public Status getStatus() {
		return Status.NOT_ACTIVATED;
	}
}
