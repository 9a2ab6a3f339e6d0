package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Google Play's in-app billing service, version 3: the calls the app makes across the binder.
 */
public interface IInAppBillingService extends IInterface {
	/** 0 when the given API version and item type are supported. */
	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** RESPONSE_CODE, and on 0 a BUY_INTENT PendingIntent that runs the purchase screen. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	/** RESPONSE_CODE and the owned items: INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException;

	/** 0 when the purchase with this token was owned and is consumed. */
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
