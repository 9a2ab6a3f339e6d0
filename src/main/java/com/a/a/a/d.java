package com.a.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Android Market's billing service (billing v2): every request goes through one call.
 */
public interface d extends IInterface {
	/**
	 * sendBillingRequest: BILLING_REQUEST names the request; the answer holds RESPONSE_CODE and,
	 * as the request needs, REQUEST_ID and PURCHASE_INTENT.
	 */
	public Bundle a(Bundle request) throws RemoteException;
}
